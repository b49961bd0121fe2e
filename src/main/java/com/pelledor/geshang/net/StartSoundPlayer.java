/*
 * Plays a short start cue from a raw resource through a new SoundPool, routed to the voice-call
 * stream when Bluetooth audio is active and to the music stream otherwise.
 */
package com.pelledor.geshang.net;

import android.media.AudioManager;
import android.media.SoundPool;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.speech.SpeechHelper;

public class StartSoundPlayer {
    /** The last call's pool, released by the next call. */
    private static SoundPool soundPool;

    public static void playStartSound() {
        // Releasing first cuts off a cue still loading or playing, so only one pool exists at a
        // time.
        if (soundPool != null) {
            soundPool.release();
        }
        if (SpeechHelper.isBluetoothAudio()) {
            soundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 0);
            soundPool.load(AppConfig.appContext, R.raw.bdspeech_recognition_start_bluetooth, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // ID 1 is the single sample loaded into this new pool; it plays at full volume
                    // on both channels, without looping, at normal rate, and the load status is
                    // not checked.
                    soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
                }
            });
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundPool.load(AppConfig.appContext, R.raw.bdspeech_recognition_start_bluetooth, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(1, 1.0F, 1.0F, 0, 0, 1.0F);
                }
            });
        }
    }
}
