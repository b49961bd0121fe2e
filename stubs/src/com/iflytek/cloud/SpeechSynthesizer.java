// Stand-in for the iFlytek MSC SDK's SpeechSynthesizer. It makes no sound: each text it is asked to speak
// is recorded in the static list spoken, and the begin, progress and completion callbacks are posted to
// the main thread, the completion after speakingMillis. A new text or stopSpeaking ends the one being
// spoken without its completion. While startCode is set to an error code, startSpeaking starts nothing.
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer extends Engine {
    /** Every text passed to startSpeaking, in order. */
    public static final List<String> spoken = new ArrayList<>();
    /** How long saying a text takes on the main looper's clock; 0, the default, says it at once. */
    public static long speakingMillis;
    /** The code startSpeaking returns; any other than ErrorCode.SUCCESS, e.g. an engine that failed to start, says nothing. */
    public static int startCode = ErrorCode.SUCCESS;

    private boolean speaking;

    private SpeechSynthesizer(InitListener listener) {
        super(listener);
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(listener);
    }

    public void setParameter(String key, String value) {
        // Nothing to configure: no voice is rendered.
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (startCode != ErrorCode.SUCCESS) {
            return startCode;
        }
        final int s = nextSession();
        spoken.add(text);
        speaking = true;
        // Unlike the iFlytek SDK, this stub never calls onBufferProgress, and progress is reported
        // only once, at 100 percent.
        post(s, listener::onSpeakBegin);
        post(s, () -> listener.onSpeakProgress(100, 0, text.length()));
        post(s, speakingMillis, () -> {
            speaking = false;
            listener.onCompleted(null);
        });
        return ErrorCode.SUCCESS;
    }

    public void stopSpeaking() {
        nextSession();
        speaking = false;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void destroy() {
        stopSpeaking();
    }
}
