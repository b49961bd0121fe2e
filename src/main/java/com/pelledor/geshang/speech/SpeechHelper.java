package com.pelledor.geshang.speech;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.net.AppLog;

/**
 * The audio state the speech parts check (calls, Bluetooth headsets, network), and the Bluetooth
 * device the app is paired with for activation.
 */
public class SpeechHelper {
    /** The chosen Bluetooth device, sent with the activation request. */
    public static String address;
    public static String name;
    /** The device that was activated. */
    public static String savedName;
    /**
     * These are kept apart from name and address, so choosing another device leaves the activated
     * one as it was.
     */
    public static String savedAddress;

    private static AudioManager audioManager() {
        return (AudioManager) AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isInCall() {
        return audioManager().getMode() == AudioManager.MODE_IN_CALL;
    }

    public static boolean isBluetoothAudio() {
        // True for either media (A2DP) or call (SCO) Bluetooth audio.
        return audioManager().isBluetoothA2dpOn() || audioManager().isBluetoothScoOn();
    }

    public static boolean isScoConnected() {
        // True for SCO only; A2DP media audio does not count here.
        return audioManager().isBluetoothScoOn();
    }

    public static boolean isHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter, and this then returns false.
        return adapter != null
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public static boolean isRecognitionActive() {
        return SpeechRecognizerManager.getInstance().isListening();
    }

    public static void stopRecognition() {
        SpeechRecognizerManager.getInstance().stopListening();
    }

    /**
     * Stops the reply being spoken, on the engine in use.
     */
    public static void stopSpeech() {
        // xfNoEnoughDay picks the engine: TtsPlayer when set, otherwise the synthesizer manager.
        if (AppConfig.xfNoEnoughDay) {
            TtsPlayer.getInstance().stop();
        } else {
            SpeechSynthesizerManager.getInstance().stopSpeaking();
        }
    }

    public static boolean isOffline() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no network, and null counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    /**
     * Called when a recognition or a spoken reply has ended. The app has no wake-up word engine
     * (nothing starts an offline recognition), so this only records it.
     */
    public static void restartWakeUp() {
        AppLog.logDebug("Wake-up restart, voice wake %s", AppConfig.isVoiceWakeEnabled);
    }

    public static void onPlaybackFinished() {
        // Ending playback is handled like an ended recognition.
        restartWakeUp();
    }
}
