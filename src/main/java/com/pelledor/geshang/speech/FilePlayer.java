/*
 * Plays a raw 16 kHz mono 16-bit PCM file through a streaming AudioTrack on the music stream, one
 * minimum-size buffer at a time. When the file is done, or cannot be opened, it resumes the shared
 * PlaybackController if the app's flags allow it.
 */
package com.pelledor.geshang.speech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.net.PlaybackController;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FilePlayer implements Runnable {
    final File file;

    public final void run() {
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, nothing plays, but paused playback is still resumed
            // under the same flag checks used after a normal end.
            if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
                PlaybackController.play();
            return;
        }

        int sampleRate = 16000;
        int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
        byte buffer[] = new byte[minBufferSize];
        audioTrack.play();

        while (true) {
            int bytesRead = 0;
            try {
                bytesRead = 0;
                // Fills the buffer byte by byte until it is full or no more bytes are available
                // without blocking.
                while (dis.available() > 0 && bytesRead < buffer.length) {
                    buffer[bytesRead] = dis.readByte();
                    bytesRead += 1;
                }

            } catch (IOException e) {
                e.printStackTrace();
                if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking)
                    PlaybackController.play();
            }
            audioTrack.write(buffer, 0, bytesRead);
            // A short buffer marks the end of the file. With a 1280-byte minimum, a 3000-byte file
            // plays 1280, 1280, then 440 bytes and stops; a file whose length is an exact multiple
            // ends with an empty write.
            if (bytesRead != minBufferSize) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                audioTrack.stop();
                audioTrack.release();
                // Unlike the other resume checks, this one also requires the TTS to be ready.
                if (AppConfig.isRunning && PlaybackController.isPaused() && !PlaybackController.suspended && !AppConfig.isStarted && !AppConfig.isSpeaking && AppConfig.isTtsReady)
                    PlaybackController.play();
                return;
            }
        }

    }

    FilePlayer(final File file) {
        this.file = file;
    }
}
