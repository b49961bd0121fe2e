// Stand-in for the Baidu TTS SDK's SpeechSynthesizer. It makes no sound and needs no credentials or model
// files: each text passed to speak is recorded in the static list spoken, and its synthesize-start,
// speech-start, progress and finish callbacks are posted to the main thread, one utterance after another.
// stop and release drop the callbacks not yet delivered.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_AUDIO_RATE = "audio_rate";
    public static final String AUDIO_BITRATE_OPUS_18K = "opus_18k";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "mix_mode_default";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_VOCODER_OPTIM_LEVEL = "vocoder_optim_level";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    /** Every text passed to speak, in order. */
    public static final List<String> spoken = new ArrayList<>();

    private static SpeechSynthesizer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    /** Bumped by stop, so callbacks posted before it are dropped. */
    private int generation;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setParam(String key, String value) {
        // Nothing to configure: no voice is rendered.
    }

    public void initTts(TtsMode mode) {
    }

    public void loadEnglishModel(String textModelFile, String speechModelFile) {
    }

    public int speak(final String text, final String utteranceId) {
        spoken.add(text);
        final SpeechSynthesizerListener l = listener;
        // Unlike the Baidu SDK, this stub never calls onSynthesizeDataArrived, onSynthesizeFinish
        // or onError; only these four callbacks arrive, in this order.
        post(() -> l.onSynthesizeStart(utteranceId));
        post(() -> l.onSpeechStart(utteranceId));
        post(() -> l.onSpeechProgressChanged(utteranceId, text.length()));
        post(() -> l.onSpeechFinish(utteranceId));
        return 0;
    }

    public void stop() {
        generation++;
    }

    /** Stops and frees the engine; the next getInstance makes a new one. */
    public void release() {
        stop();
        if (instance == this) {
            instance = null;
        }
    }

    public void freeCustomResource() {
        // No custom resources are ever loaded.
    }

    private void post(final Runnable callback) {
        final int g = generation;
        mainHandler.post(() -> {
            if (g == generation) {
                callback.run();
            }
        });
    }
}
