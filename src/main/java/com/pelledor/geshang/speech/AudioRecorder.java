/*
 * Records 16 kHz mono 16-bit PCM from the microphone on a background thread and plays PCM files
 * back through FilePlayer. startRecording creates and starts the AudioRecord, then RecordingThread
 * reads one buffer at a time. Each buffer is appended to the output file, kept in memory, and used
 * to post a volume level on the EventBus. stopRecording runs under the same object lock as each
 * read; it releases the recorder and nulls the field, and the thread sees this and returns.
 */
package com.pelledor.geshang.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.VolumeChangeEvent;
import com.pelledor.geshang.net.PlaybackController;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import kotlin.io.FilesKt;

public final class AudioRecorder {

    /**
     * Volatile because stopRecording, on another thread, nulls it while the reader thread checks
     * it outside the lock.
     */
    private volatile AudioRecord audioRecord;
    private int bufferSize;
    private volatile boolean recording;
    private int sampleRate = 16000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private File outputFile;
    /**
     * Cleared at the start of each recording, then filled by the reader thread with every buffer
     * it also writes to the file.
     */
    private ArrayList<byte[]> pcmBuffers = new ArrayList<>();

    /**
     * Does nothing unless a recording is active, so a second call, or one made before
     * startRecording, never touches a null recorder.
     */
    public final synchronized void stopRecording() {
        if (this.recording) {
            this.recording = false;
            this.audioRecord.release();
            this.audioRecord = null;
        }
    }

    public final void startRecording(File file) {
        // Set before the reader thread starts, so the thread's check of this flag does not drop
        // the first buffers.
        this.recording = true;
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, this.channelConfig, this.audioFormat, this.bufferSize);
        this.audioRecord.startRecording();
        this.outputFile = file;
        (new RecordingThread()).start();
    }

    public void playFile(final File file) {
        if (AppConfig.isRunning && !PlaybackController.suspended)
            PlaybackController.pause();
        // Playback runs on its own thread, and FilePlayer resumes the paused player when it
        // finishes.
        new Thread(new FilePlayer(file)).start();
    }

    public AudioRecorder() {
        // Twice the platform minimum; for example, a reported minimum of 1280 bytes gives 2560.
        // The same size is used for every read.
        this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat) * 2;
    }

    private final class RecordingThread extends Thread {

        public void run() {
            AudioRecorder.this.pcmBuffers.clear();

            while (true) {
                if (AudioRecorder.this.audioRecord != null) {
                    if (AudioRecorder.this.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        try {
                            byte[] read = new byte[AudioRecorder.this.bufferSize];
                            int readCount;
                            // stopRecording 在别的线程释放录音器：读取时不许释放，释放后不再读取
                            synchronized (AudioRecorder.this) {
                                AudioRecord record = AudioRecorder.this.audioRecord;
                                if (record == null)
                                    continue;
                                readCount = record.read(read, 0, AudioRecorder.this.bufferSize);
                            }
                            // A buffer read while stopRecording was clearing the flag is dropped
                            // instead of being written.
                            if (!AudioRecorder.this.recording)
                                continue;

                            // 计算音量（分贝）并通知
                            long sum = 0L;
                            int length = read.length;
                            int index = 0;

                            while (index < length) {
                                byte b = read[index];
                                sum += (long)(b * b);
                                ++index;
                            }

                            // Mean of the squared byte values over the bytes read, in decibels. A
                            // sum of 1,000,000 over 1000 bytes gives 10 × log10(1000) = 30.
                            double decibels = 10.0D * Math.log10((double)sum / (double)readCount);

                            EventBus.getDefault().post(VolumeChangeEvent.obtain((float)decibels));
                            AudioRecorder.this.pcmBuffers.add(read);
                            // appendBytes adds to the end of the file, so anything already in it
                            // stays in front of the new audio.
                            FilesKt.appendBytes(AudioRecorder.this.outputFile, read);
                            continue;
                        } catch (Exception e) {
                            Log.e("测试", "PCM异常：" + e);
                            continue;
                        }
                    }
                }

                // Reached once the recorder is gone or no longer recording, which ends the thread.
                return;
            }
        }
    }
}
