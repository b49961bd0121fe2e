/*
 * Turns SCO audio state broadcasts into calls on one static listener, which any code can set or
 * replace.
 */
package com.pelledor.geshang.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Receives AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED and tells the listener when a Bluetooth
 * headset's audio connects or disconnects.
 */
public class BluetoothScoBroadcastReceiver extends BroadcastReceiver {
    /**
     * The field is static, so every receiver instance reports to the same listener.
     */
    private static ScoStateListener scoStateListener;

    public interface ScoStateListener {
        void onScoConnected();

        void onScoDisconnected();
    }

    public static void setScoStateListener(ScoStateListener listener) {
        scoStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before a listener is set are dropped, not kept.
        if (scoStateListener == null) {
            return;
        }
        // A missing extra reads as the error state and, like the connecting state, matches neither
        // branch, so nothing is called.
        int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            scoStateListener.onScoConnected();
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            scoStateListener.onScoDisconnected();
        }
    }
}
