/*
 * Wraps a cloud speech recognizer as a lazily created singleton that is also the listener for its
 * own recognition sessions. The constructor sets endpoint detection and the result format, then
 * starts an asynchronous contact-name query whose result is uploaded to the recognizer as a
 * lexicon. startListening passes this object to the SDK, which then calls onBeginOfSpeech,
 * onVolumeChanged, onEndOfSpeech, onResult and onError. Result chunks build up in one shared
 * buffer until the last chunk arrives. Full-width commas and full stops are then stripped and the
 * text is sent to BotMessageHandler. Listening on/off, volume and error notices go out as EventBus
 * events.
 */
package com.pelledor.geshang.speech;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.util.ContactManager;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.botbackend.BotMessageHandler;
import com.pelledor.geshang.model2.ListeningEvent;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.model2.VolumeChangeEvent;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.PermissionHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.ResultTextParser;
import com.pelledor.geshang.net.StartSoundPlayer;
import com.pelledor.geshang.storage.PreferenceStore;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizerManager implements RecognizerListener {
    private SpeechRecognizer recognizer;
    private static SpeechRecognizerManager instance;
    /**
     * Holds text for one session at a time; it is emptied after the last result, on error and on
     * cancel, so text never carries over into the next session.
     */
    private StringBuffer resultBuffer = new StringBuffer();
    /**
     * Both observers have the same two methods and are notified in this order, callback first;
     * either may be null.
     */
    private RecognizerStateCallback callback;
    private RecognizerEventListener listener;

    public interface RecognizerEventListener {
        void onSpeechStart();
        void onSpeechError();
    }

    // 初始化监听
    private InitListener initListener = new InitListener() {
        // The init result code is ignored, so an engine that fails to initialise is not reported
        // here.
        @Override
        public void onInit(int i) {
        }
    };

    public interface RecognizerStateCallback {
        void onSpeechStart();
        void onSpeechError();
    }

    private SpeechRecognizerManager() {
        recognizer = SpeechRecognizer.createRecognizer(AppConfig.appContext, initListener);

        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");
        recognizer.setParameter("asr_ptt","0");
        //设置自动检测前端点
        recognizer.setParameter("vad_enable","1");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "3000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "1000");
        // 设置识别结果字符编码
        recognizer.setParameter("text_encoding", "utf-8");

        recognizer.setParameter("engine_mode", "msc");
        recognizer.setParameter("result_type", "json");
        recognizer.setParameter("cloud_grammar", null);
        recognizer.setParameter("rdn", "3");

        // Each new instance queries contacts again, including the one built by getInstance after
        // destroy().
        uploadContacts();
    }

    public void uploadContacts() {
        ContactManager mgr = ContactManager.createManager(AppConfig.appContext, mContactListener);
        mgr.asyncQueryAllContactsName();
    }

    /**
     * The instance is built on the first call; after destroy() clears it, the next call creates a
     * fresh recognizer.
     */
    public static SpeechRecognizerManager getInstance() {
        if (instance == null) {
            instance = new SpeechRecognizerManager();
        }
        return instance;
    }

    private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
        @Override
        public void onContactQueryFinish(String contactInfos, boolean b) {
            //指定引擎类型
            recognizer.setParameter("engine_type", "cloud");
            recognizer.setParameter("text_encoding", "utf-8");

            // A failed start is only logged, and lexiconListener ignores the outcome of the upload
            // itself.
            int ret = recognizer.updateLexicon("conteact", contactInfos, lexiconListener);
            if (ret != ErrorCode.SUCCESS){
                Log.i("info","上传联系人失败");
            }
        }
    };

    /**
     * 去除标点
     */
    public String removePunctuation(String str){
        // Only the full-width comma and full stop are removed, so "你好，世界。" becomes "你好世界" while
        // ASCII punctuation and question marks stay.
        String regEx="[，。]";//去除的标点符号
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }

    public void setCallback(RecognizerStateCallback callback) {
        this.callback = callback;
    }

    public void setListener(RecognizerEventListener listener) {
        this.listener = listener;
    }

    public void startListening() {
        PermissionHelper.requestPermissionIfDenied(Manifest.permission.RECORD_AUDIO);
        // A call during an active session does nothing, so no second ListeningEvent(true) is
        // posted.
        if (!isListening()) {
            recognizer.startListening(this);
            EventBus.getDefault().post(ListeningEvent.obtain(true));
            AppLog.logDebug("Speech recognition started");
        }
    }

    public void stopListening() {
        if (isListening()) {
            // Unlike cancelListening, stopping lets the SDK still deliver the final chunk to
            // onResult.
            recognizer.stopListening();
        }
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public boolean isListening() {
        return recognizer.isListening();
    }

    public void destroy() {
        // Clearing the singleton makes getInstance build a new recognizer; references already held
        // elsewhere still point at the destroyed one.
        recognizer.destroy();
        instance = null;
    }


    /**
     * 联系人词表上传监听器。
     */
    private LexiconListener lexiconListener = new LexiconListener() {

        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
        }
    };

    public void cancelListening() {
        if (isListening()) {
            recognizer.cancel();
            // No result follows a cancel: the session's partial text is dropped.
            resultBuffer.setLength(0);
            EventBus.getDefault().post(ListeningEvent.obtain(false));
            // Paused media resumes only while the app runs, playback is not suspended, not started
            // and voice wake is off.
            if (AppConfig.isRunning && PlaybackController.isPaused() &&
                    !PlaybackController.suspended && !AppConfig.isStarted
                    && !AppConfig.isVoiceWakeEnabled) {
                PlaybackController.play();
            }
            AppLog.logDebug("Speech recognition canceled");
        }
    }

    @Override
    public void onBeginOfSpeech() {
        // The start sound plays when the engine detects speech begins, not when listening starts.
        StartSoundPlayer.playStartSound();
        if (callback != null) {
            callback.onSpeechStart();
        }
        if (listener != null) {
            listener.onSpeechStart();
        }
    }


    @Override
    public void onEndOfSpeech() {
        // Recording stops at the detected end point; the text still arrives later through
        // onResult. Wake-up is restarted only when shouldWakeUp is false.
        recognizer.stopListening();
        if(AppConfig.shouldWakeUp) {
            return;
        }
        SpeechHelper.restartWakeUp();
    }

    @Override
    public void onError(SpeechError error) {
        String msg = "语音识别出错：" + error.getErrorDescription();

        // For error code 11201 a preference flag and today's day of year are stored, for example
        // 32 on the first of February, and AppConfig.xfNoEnoughDay is set.
        if (error != null && error.getErrorCode() == 11201) {
            PreferenceStore.putBoolean("XF_NO_ENOUGH_LICENSE", true);
            AppConfig.xfNoEnoughDay = true;
            PreferenceStore.putInt("XF_NO_ENOUGH_DAY", Calendar
                    .getInstance().get(Calendar.DAY_OF_YEAR));

        }

        // The session ends without a last result: its partial text is dropped.
        resultBuffer.setLength(0);
        if (callback != null) {
            callback.onSpeechError();
        }
        if (listener != null) {
            listener.onSpeechError();
        }
        // The error text is posted for display, then listening is reported off.
        EventBus.getDefault().post(NoticeEvent.obtain(msg));
        EventBus.getDefault().post(ListeningEvent.obtain(false));
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        // This runs for every chunk, so with shouldWakeUp false wake-up is restarted once per
        // chunk.
        if(!AppConfig.shouldWakeUp) {
            SpeechHelper.restartWakeUp();
        }
        // Partial results accumulate here until the last chunk, where isLast is true.
        resultBuffer.append(ResultTextParser.parse(recognizerResult.getResultString()));
        if (isLast) {
            EventBus.getDefault().post(ListeningEvent.obtain(false));
            AppLog.logDebug("Speech recognition success! raw result: %s", resultBuffer.toString());
            // Media is paused and isLocked set before the text is handed to the bot.
            if (AppConfig.isRunning && !PlaybackController.suspended) {
                PlaybackController.pause();
                AppConfig.isLocked = true;
            }
            // The buffer is cleared after sending, as it is when a session ends in an error or is
            // cancelled.
            BotMessageHandler.sendMessage(removePunctuation(resultBuffer.toString()));
            // 重置缓存
            resultBuffer.delete(0, resultBuffer.length());
        }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] bytes) {
        // Only the volume level is forwarded; the raw audio bytes are dropped.
        EventBus.getDefault().post(VolumeChangeEvent.obtain(volume));
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
}
