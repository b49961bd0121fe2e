// Stand-in for the iFlytek MSC SDK's SpeechRecognizer (microphone plus cloud dictation). Instead of
// recording, each listening session takes the next line queued with hear(String) and reports it as
// dictation JSON; with nothing queued it reports the no-speech error. Lexicon uploads are kept in a field.
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer extends Engine {
    private static final int NO_SPEECH = 10118;
    /** A run of Latin letters or digits is one word; any other character is a word of its own. */
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9]+|.", Pattern.DOTALL);
    private static final Queue<String> heard = new ConcurrentLinkedQueue<>();

    /** The content of the last lexicon uploaded with updateLexicon. */
    public static String lexicon;

    private boolean listening;

    private SpeechRecognizer(InitListener listener) {
        super(listener);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer(listener);
    }

    /** Queues a line for the microphone to hear; each listening session takes one. */
    public static void hear(String text) {
        heard.add(text);
    }

    public void setParameter(String key, String value) {
        // Nothing to configure: every session dictates the heard text the same way.
    }

    public void startListening(final RecognizerListener listener) {
        final int s = nextSession();
        listening = true;
        final String text = heard.poll();
        if (text == null) {
            post(s, () -> {
                listening = false;
                listener.onError(new SpeechError(NO_SPEECH, "您好像没有说话哦"));
            });
            return;
        }
        post(s, listener::onBeginOfSpeech);
        // One volume reading in the SDK's 0 to 30 range instead of a stream of them: three per
        // character, so a 4-character line gives 12.
        post(s, () -> listener.onVolumeChanged(Math.min(30, text.length() * 3), new byte[0]));
        post(s, () -> listener.onResult(new RecognizerResult(dictationJson(text)), true));
        post(s, () -> {
            listening = false;
            listener.onEndOfSpeech();
        });
    }

    /** Stops recording; the result of what was already heard is still delivered. */
    public void stopListening() {
        listening = false;
    }

    /** Stops recording and drops the pending result. */
    public void cancel() {
        nextSession();
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public void destroy() {
        cancel();
    }

    public int updateLexicon(final String name, String content, final LexiconListener listener) {
        lexicon = content;
        post(() -> listener.onLexiconUpdated(name, null));
        return ErrorCode.SUCCESS;
    }

    /** Builds the dictation result {"sn":1,"ls":true,"ws":[{"cw":[{"w":word}]},...]} of the text. */
    private static String dictationJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            Matcher m = WORD.matcher(text);
            while (m.find()) {
                JSONObject cw = new JSONObject().put("w", m.group());
                ws.put(new JSONObject().put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
