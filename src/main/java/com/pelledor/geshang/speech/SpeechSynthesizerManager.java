/*
 * Wraps a cloud text-to-speech engine as a lazily created singleton that is also its own synthesis
 * listener. speak and speakOrFallback choose the audio stream by call state and store the text as
 * lastText. Neither method synthesises while the recognizer is listening. Only speak registers a
 * one-shot completion callback. onSpeakBegin and onCompleted bracket each utterance with
 * LockSingleton events and resume paused media. On error code 11201, lastText is spoken again
 * through TtsPlayer. reset and release destroy the engine and clear the singleton.
 */
package com.pelledor.geshang.speech;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.LockSingleton;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.TextUtils2;
import com.pelledor.geshang.storage.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

public class SpeechSynthesizerManager implements SynthesizerListener {

    public interface SpeakCompletionCallback {
        void onFinished();
    }

    /**
     * Set only by speak and cleared once it has run, so it fires at most once; speakOrFallback
     * leaves it unchanged.
     */
    private SpeakCompletionCallback completionCallback;
    private SpeechSynthesizer synthesizer;
    private static SpeechSynthesizerManager instance;
    /**
     * Set in onSpeakBegin and cleared only by stopSpeaking or cancelSpeaking, not by onCompleted.
     */
    private boolean speaking;
    /**
     * Static, so it survives reset() and is the text replayed after error 11201.
     */
    private static  String lastText;//上一句话

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
        }
    };

    private SpeechSynthesizerManager() {
        // 创建合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(AppConfig.appContext, initListener);
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("voice_name", "xiaoqi");
        synthesizer.setParameter("speed", "60");
        synthesizer.setParameter("pitch", "50");
        synthesizer.setParameter("volume", "50");

        // Music is the default stream; both speak methods choose the stream again before each
        // utterance.
        synthesizer.setParameter("stream_type", String.valueOf(AudioManager.STREAM_MUSIC));
        synthesizer.setParameter("request_audio_focus", "true");

        synthesizer.setParameter("rdn", "3");
    }

    public static SpeechSynthesizerManager getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizerManager();
        }
        return instance;
    }
    /**
     * 重置合成器
     */
    public static void reset(boolean needRest) {
        // Any existing engine is destroyed first, and a new one is always built, so unlike
        // release() the singleton is non-null afterwards.
        if(instance != null) {
            instance.release();
            instance = null;
        }
        instance = new SpeechSynthesizerManager();
    }

    public void speak(String text, SpeakCompletionCallback completionCallback) {
        // During a call the voice-call stream is used, so the speech plays on the call audio path.
        if (SpeechHelper.isInCall()) {
            synthesizer.setParameter("stream_type", String.valueOf(AudioManager.STREAM_VOICE_CALL));
        } else {
            synthesizer.setParameter("stream_type", String.valueOf(AudioManager.STREAM_MUSIC));
        }
        // Stored before the listening check, so even a skipped text becomes the replay text.
        lastText = text;
        if (SpeechRecognizerManager.getInstance().isListening()) {
            AppLog.logError("SpeechRecognizer is listening, speech canceled. text: %s", text);
            // In this case the given callback is not called.
            return;
        }

        // Only text containing both "-" and "=", such as "3-1=2", is passed to the converter.
        if (text.contains("-") && text.contains("=")) {
            text = TextUtils2.convertMathSymbols(text);
        }


        // Once config is loaded nothing is synthesised; the callback runs at once on the caller's
        // thread.
        if(AppConfig.isConfigLoaded){
            this.completionCallback = null;
            completionCallback.onFinished();
            return;
        }


        this.completionCallback = completionCallback;
        // isLocked simply follows isStarted for the coming utterance.
        if (AppConfig.isStarted) {
            AppConfig.isLocked = true;
        } else {
            AppConfig.isLocked = false;
        }


        // On a start failure onCompleted never runs, so the caller is notified here.
        int code = synthesizer.startSpeaking(text, this);
        if (code != ErrorCode.SUCCESS) {
            AppLog.logError("语音合成出错：errorCode=%s", code);
            EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：errorCode=" + code));
            this.completionCallback = null;
            completionCallback.onFinished();
        }
    }

    /**
     * 播放指定语句
     * @param text 播放内容
     */
    public void speakOrFallback(String text, boolean needFallback) {

        if (SpeechHelper.isInCall()) {
            synthesizer.setParameter("stream_type", String.valueOf(AudioManager.STREAM_VOICE_CALL));
        } else {
            synthesizer.setParameter("stream_type", String.valueOf(AudioManager.STREAM_MUSIC));
        }
        lastText = text;
        if (SpeechRecognizerManager.getInstance().isListening()) {
            AppLog.logError("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }

        //如果配置加载完成，不合成语音，继续播放已有数据
        if(AppConfig.isConfigLoaded){

            //处于暂停状态时恢复播放
            if (AppConfig.isRunning && PlaybackController.isPaused() &&
                    !PlaybackController.suspended && !AppConfig.isStarted) {
                PlaybackController.play();
            }
            return;
        }
        Log.e("----","使用讯飞语音识别");

        if (text.contains("-") && text.contains("=")) {
            text = TextUtils2.convertMathSymbols(text);
        }

        if (AppConfig.isStarted) {
            AppConfig.isLocked = true;
        } else {
            AppConfig.isLocked = false;
        }
        // No completion callback is involved here; a failed start is only logged and posted as a
        // notice.
        int code = synthesizer.startSpeaking(text, this);
        if (code != ErrorCode.SUCCESS) {
            AppLog.logError("语音合成出错：errorCode=%s", code);
            EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：errorCode=" + code));
        }

    }


    public void stopSpeaking() {
        // Both stop methods act only after onSpeakBegin has set speaking, and they do the same
        // thing.
        if (speaking) {
            synthesizer.stopSpeaking();
            speaking = false;
            AppConfig.isVoiceEnabled = true;
        }
    }

    public void setRdnMode(boolean rdn) {
        if(rdn) {
            // The setting goes to the singleton, not to this object: true gives "0" and false
            // gives "3".
            instance.synthesizer.setParameter("rdn", "0");
        } else {
            instance.synthesizer.setParameter("rdn", "3");
        }
    }

    public void cancelSpeaking() {
        if (speaking) {
            synthesizer.stopSpeaking();
            speaking = false;
            AppConfig.isVoiceEnabled = true;
        }
    }

    public void release() {
        // Clearing the singleton makes getInstance build a fresh engine on its next call.
        AppConfig.isVoiceEnabled = true;
        if (synthesizer != null) {
            synthesizer.destroy();
        }
        instance = null;
    }

    public boolean isSpeaking() {
        return synthesizer.isSpeaking();
    }

    /**
     * 合成回调监听。
     */

    @Override
    public void onSpeakBegin() {
        // This lock is matched by the unlock event at the end of onCompleted.
        EventBus.getDefault().post(LockSingleton.obtain(true));
        speaking = true;
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onBufferProgress(int i, int i1, int i2, String s) {
    }

    @Override
    public void onSpeakProgress(int i, int i1, int i2) {
    }

    @Override
    public void onCompleted(SpeechError error) {
        // After a successful utterance, paused media resumes only when it is not suspended, not
        // started and no other speech is flagged.
        if (error == null) {
            // 播放结束，恢复暂停的播放
            if (AppConfig.isRunning && PlaybackController.isPaused() &&
                    !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking) {
                PlaybackController.play();
            }
        } else if (error != null) {
            String msg = "语音合成出错：" + error.getErrorDescription();
            EventBus.getDefault().post(NoticeEvent.obtain(msg));
        }
        // The stored callback runs once and is cleared before the same resume check is made again.
        if (completionCallback != null) {
            completionCallback.onFinished();
            completionCallback = null;

            // 播放结束，恢复暂停的播放
            if (AppConfig.isRunning && PlaybackController.isPaused() &&
                    !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking) {
                PlaybackController.play();
            }
        }

        // Error 11201 stores the same preference flag and day of year as the recognizer. lastText
        // is then spoken through TtsPlayer with false as its second argument.
        if (error != null && error.getErrorCode() == 11201) {
            Log.e("-----------","讯飞语音的调用次数已经用完,已为您切换到百度语音");
            PreferenceStore.putBoolean("XF_NO_ENOUGH_LICENSE", true);
            AppConfig.xfNoEnoughDay = true;
            PreferenceStore.putInt("XF_NO_ENOUGH_DAY", Calendar
                    .getInstance().get(Calendar.DAY_OF_YEAR));
            TtsPlayer.getInstance().speakAndNotify(lastText,false);

        }
        // The unlock is posted after every completion, whether it succeeded or failed.
        EventBus.getDefault().post(LockSingleton.obtain(false));

    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {
    }
}
