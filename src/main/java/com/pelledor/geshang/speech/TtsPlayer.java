/*
 * Wraps the Baidu SpeechSynthesizer in a lazily built singleton that speaks text and reports the
 * end either through a one-shot Callback or through LockSingleton events. Flags travel in the
 * utterance id passed to speak and are read back in the listener callbacks. ID_HAS_TODO runs
 * pendingCallback, ID_SEND_EVENT posts lock on and off, and ID_DISABLE_WAKEUP turns voice input
 * off while certain phrases play. Text over 1024 GBK bytes is split at character boundaries, and
 * only the last piece carries the callback or event. When speech ends or fails, a paused
 * PlaybackController is resumed if the app's flags allow it.
 */
package com.pelledor.geshang.speech;

import android.Manifest;
import android.media.AudioManager;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.LockSingleton;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.PermissionHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.storage.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TtsPlayer implements SpeechSynthesizerListener {
    /**
     * Set by getInstance and reinitialize; release and destroy set it to null, so the next
     * getInstance builds a new synthesizer.
     */
    private static TtsPlayer instance;
    private SpeechSynthesizer synthesizer;
    /**
     * Holds one callback at a time: a later speak call replaces it, and the listener clears it
     * once it has run.
     */
    private Callback pendingCallback;
    /**
     * Set by onSpeechStart and cleared on finish, error, stop and release; stop and release do
     * nothing while it is false.
     */
    private boolean isPlaying;

    /**
     * offline selects MIX mode rather than ONLINE for initTts.
     */
    private TtsPlayer(boolean offline){
        // 复制 TTS 资源
        Thread copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The four assets are copied into AppConfig.ttsResourceDir only after the storage
                // permission is granted. On denial, only an error is logged, and the offline model
                // files may be absent.
                PermissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        FileUtils.copyAsset("bd_etts_text.dat", AppConfig.ttsResourceDir, false);
                        FileUtils.copyAsset("bd_etts_speech_female.dat", AppConfig.ttsResourceDir, false);
                        FileUtils.copyAsset("bd_etts_speech_female_en.dat", AppConfig.ttsResourceDir, false);
                        FileUtils.copyAsset("bd_etts_text_en.dat", AppConfig.ttsResourceDir, false);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        AppLog.logError("WRITE_EXTERNAL_STORAGE denied, unable to copy baidu tts files!");
                    }
                });
            }
        });
        copyThread.start();

        // 创建语音合成库实例
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(AppConfig.appContext);
        synthesizer.setSpeechSynthesizerListener(this);
        synthesizer.setAppId("YOUR_APP_ID");
        synthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        synthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        synthesizer.setParam(SpeechSynthesizer.PARAM_AUDIO_RATE, SpeechSynthesizer.AUDIO_BITRATE_OPUS_18K);
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, AppConfig.ttsMode);
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0"); // 发音人
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5"); // 语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5"); // 音调
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "5"); // 音量
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOCODER_OPTIM_LEVEL, "0"); // 声码器处理强度
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, AppConfig.ttsResourceDir + "bd_etts_text.dat");
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, AppConfig.ttsResourceDir + "bd_etts_speech_female.dat");

        // 等资源复制完，离线资源齐备后再初始化实例
        try {
            copyThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 初始化实例，离线时用离在线混合模式
        synthesizer.initTts(offline ? TtsMode.MIX : TtsMode.ONLINE);

        // 加载离线英语资源
        synthesizer.loadEnglishModel(AppConfig.ttsResourceDir + "bd_etts_text_en.dat", AppConfig.ttsResourceDir + "bd_etts_speech_female_en.dat");
    }

    /**
     * Builds the instance on first use; the offline choice comes from SpeechHelper only at that
     * moment.
     */
    public static TtsPlayer getInstance() {
        if (instance == null)
            instance = new TtsPlayer(SpeechHelper.isOffline());
        return instance;
    }

    /**
     * Switches between online and mixed mode: the old synthesizer is freed before a new one is
     * built with the given mode.
     */
    public static void reinitialize(boolean offline){
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
        instance = new TtsPlayer(offline);
    }

    private void speakWithCallback(String text, Callback callback) {
        // Both empty text and an active recognizer return without running the callback, so a
        // caller waiting for onDone gets nothing.
        if (text == null || text.equals("")) {
            EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：合成内容不能为空"));
            return;
        }
        if(OfflineSpeechRecognizer.getInstance().isListening()){
            AppLog.logError("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }
        // 不进行合成，直接回调
        if (AppConfig.isConfigLoaded) {
            pendingCallback = callback;
            pendingCallback.onDone();
            return;
        }
        try {
            byte[] bytes = text.getBytes("GBK");
            if (bytes.length > 1024) {
                // There is one fewer chunk than the number of 1024-byte blocks started. For 2500
                // bytes, (2500 - 1) / 1024 = 2 chunks, each ending at the last character boundary
                // within 1024 bytes, and the rest becomes the tail.
                byte[][] chunks = new byte[(bytes.length - 1) / 1024][];
                int j = 0;
                for (int i = 0; i < chunks.length; i++) {
                    // gbkCharEnd keeps a two-byte character whole, so a chunk may be 1023 bytes,
                    // and the next chunk starts exactly where this one ended.
                    chunks[i] = Arrays.copyOfRange(bytes, j, gbkCharEnd(bytes, j, j + 1024));
                    j += chunks[i].length;
                }
                byte[] tail = Arrays.copyOfRange(bytes, j, bytes.length);
                // Leading chunks go through speakAndNotify without an event, so they neither run
                // the callback nor post lock events.
                for (byte[] chunk:chunks)
                    speakAndNotify(new String(chunk, "GBK"), false);
                // The tail goes back through speak, which stores the callback so that it runs when
                // the last piece finishes.
                speak(new String(tail, "GBK"), callback);
                AppLog.logWarn("语音合成文本过长，自动分割为%s个子串朗读！ original text: %s...", chunks.length + 1, text.substring(0, 51));
            } else {
                pendingCallback = callback;
                String utteranceId = "ID_HAS_TODO";
                // Utterances containing these phrases also carry ID_DISABLE_WAKEUP, so
                // onSpeechStart sets isVoiceEnabled to false while they play.
                if (text.contains("你好太低") || text.contains("泰迪宝贝") ||
                        text.contains("停止") || text.contains("醒醒太低"))
                    utteranceId += "ID_DISABLE_WAKEUP";
                int result = synthesizer.speak(text, utteranceId);
                // A negative return means the synthesizer rejected the request; the error is
                // logged and shown as a notice.
                if (result < 0) {
                    AppLog.logError("语音合成出错：errorCode=%s", result);
                    EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：errorCode=" + result));
                    // 合成未开始，不会有 onSpeechFinish：直接回调
                    pendingCallback = null;
                    callback.onDone();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLog.logError("语音合成出错：系统不支持GBK编码！！！");
            EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：系统不支持GBK编码！！！"));
        }
    }

    /** 从 from 起不超过 limit 的最后一个GBK字符边界（首字节不小于0x80的字符占两字节），分段时不拆开汉字 */
    private static int gbkCharEnd(byte[] bytes, int from, int limit) {
        int end = from;
        // Each step adds the width of the character at end, as long as it still fits. For bytes
        // 0x41, 0xC4, 0xE3 with from 0 and limit 2, end moves to 1 and stops there, because the
        // two-byte character would reach 3.
        while (end + ((bytes[end] & 0xFF) < 0x80 ? 1 : 2) <= limit)
            end += (bytes[end] & 0xFF) < 0x80 ? 1 : 2;
        return end;
    }

    private void speakInternal(String text, boolean sendEvent) {
        if (text == null || text.equals("")) {
            EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：合成内容不能为空"));
            return;
        }
        if(OfflineSpeechRecognizer.getInstance().isListening()){
            AppLog.logError("SpeechRecognizer is listening, speech canceled. text: %s", text);
            return;
        }
        // 不进行合成，必要时恢复播放
        if (AppConfig.isConfigLoaded) {
            // Unlike the callback path, paused playback is resumed here directly, and this check
            // does not look at isSpeaking.
            if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted)
                PlaybackController.play();
            return;
        }
        try {
            byte[] bytes = text.getBytes("GBK");
            if (bytes.length > 1024) {
                byte[][] chunks = new byte[(bytes.length - 1) / 1024][];
                int j = 0;
                for (int i = 0; i < chunks.length; i++) {
                    chunks[i] = Arrays.copyOfRange(bytes, j, gbkCharEnd(bytes, j, j + 1024));
                    j += chunks[i].length;
                }
                byte[] tail = Arrays.copyOfRange(bytes, j, bytes.length);
                for (byte[] chunk:chunks)
                    speakAndNotify(new String(chunk, "GBK"), false);
                // Only the tail carries sendEvent, so the whole text posts a single lock on/off
                // pair.
                speakAndNotify(new String(tail, "GBK"), sendEvent);
                AppLog.logWarn("语音合成文本过长，自动分割为%s个子串朗读！ original text: %s...", chunks.length + 1, text.substring(0, 51));
            } else {
                // An empty id carries no flags, so when it finishes the listener only clears the
                // playing state and reports the end to SpeechHelper.
                String utteranceId = sendEvent ? "ID_SEND_EVENT" : "";
                // This phrase list differs from the one in speakWithCallback, so the same text can
                // disable voice input on one path but not on the other.
                if (text.contains("太低太低") || text.contains("泰迪泰迪") ||
                        text.contains("停止") || text.contains("醒醒太低"))
                    utteranceId += "ID_DISABLE_WAKEUP";
                Log.e("-------","调用百度语音合成");
                int result = synthesizer.speak(text, utteranceId);
                // This path has no callback to release, so a rejection is only logged and shown.
                if (result < 0) {
                    AppLog.logError("语音合成出错：errorCode=%s", result);
                    EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：errorCode=" + result));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLog.logError("语音合成出错：系统不支持GBK编码！！！");
            EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：系统不支持GBK编码！！！"));
        }
    }

    public void speak(String content, Callback callback) {
        // The stream is chosen on every call: the voice-call stream during a call, otherwise
        // music.
        synthesizer.setAudioStreamType(SpeechHelper.isInCall() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        speakWithCallback(content, callback);
    }

    public void speakAndNotify(String content, boolean sendEvent) {
        // Makes the same per-call stream choice as speak, then takes the event-based path.
        synthesizer.setAudioStreamType(SpeechHelper.isInCall() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
        speakInternal(content, sendEvent);
    }

    public void release() {
        // Does nothing when no speech is playing. Otherwise it frees the synthesizer and drops the
        // singleton, so the next getInstance builds a new one.
        if (isPlaying) {
            synthesizer.release();
            instance = null;
            isPlaying = false;
            AppConfig.isVoiceEnabled = true;
            if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
                PlaybackController.play();
        }
    }

    /**
     * Interrupts the current speech but keeps the instance. Voice input is re-enabled because an
     * ID_DISABLE_WAKEUP utterance may have turned it off.
     */
    public void stop() {
        if (isPlaying) {
            synthesizer.stop();
            isPlaying = false;
            AppConfig.isVoiceEnabled = true;
            if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
                PlaybackController.play();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Unlike release, this runs whether or not speech is playing, and it also frees custom
     * resources.
     */
    public void destroy() {
        AppConfig.isVoiceEnabled = true;
        synthesizer.freeCustomResource();
        synthesizer.release();
        instance = null;
    }

    public interface Callback {
        void onDone();
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Clears the same state as onSpeechFinish, so a failed utterance does not leave voice
        // input disabled or the lock set.
        isPlaying = false;
        AppConfig.isVoiceEnabled = true;
        if (utteranceId.contains("ID_SEND_EVENT"))
            EventBus.getDefault().post(LockSingleton.obtain(false));
        // 出错后不会有 onSpeechFinish：照样回调
        if (utteranceId.contains("ID_HAS_TODO") && pendingCallback != null) {
            pendingCallback.onDone();
            pendingCallback = null;
        }
        if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
            PlaybackController.play();
        EventBus.getDefault().post(NoticeEvent.obtain("语音合成出错：" + speechError.description));
        AppLog.logError("语音合成出错：%s  errorCode=%s  utteranceId=%s", speechError.description, speechError.code, utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        try {
            // Waits one second on the listener's thread before clearing state, so flags, callbacks
            // and resumed playback all follow the end of speech by that delay.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isPlaying = false;
        AppConfig.isVoiceEnabled = true;
        // ID_DISABLE_WAKEUP is appended to the other flags, so contains still matches them.
        // Neither entry point puts ID_SEND_EVENT and ID_HAS_TODO in the same id.
        if (utteranceId.contains("ID_SEND_EVENT")) {
            EventBus.getDefault().post(LockSingleton.obtain(false));
            if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
                PlaybackController.play();
        } else if (utteranceId.contains("ID_HAS_TODO")){
            if (pendingCallback != null) {
                pendingCallback.onDone();
                pendingCallback = null;
                if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
                    PlaybackController.play();
            } else
                AppLog.logError("No OnSpeechFinish!");
        }
        // While shouldWakeUp is set, SpeechHelper is not told that playback finished.
        if(AppConfig.shouldWakeUp)
            return;
        SpeechHelper.onPlaybackFinished();
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // Marks speech as playing, which stop and release require before they act.
        isPlaying = true;
        if (utteranceId.contains("ID_SEND_EVENT"))
            EventBus.getDefault().post(LockSingleton.obtain(true));
        if (utteranceId.contains("ID_DISABLE_WAKEUP"))
            AppConfig.isVoiceEnabled = false;
    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }
}
