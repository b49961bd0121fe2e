/*
 * Plays one current track on a shared static MediaPlayer and steps through whichever playlist
 * AppConfig holds, with radio tracks taking precedence over music songs. One-off URLs play on a
 * second player, which pauses the main one. preparePlayback builds the player for a new URL and
 * starts it when it is ready, unless speech output or recognition is busy. play, pause, stop and
 * release then act on that player, while a progress thread posts the current URL on the EventBus
 * every 300 ms. A phone-state listener pauses for calls, announces the caller and resumes when the
 * call ends.
 */
package com.pelledor.geshang.net;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.model2.LabelHolder;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.model2.PlayMusicEvent;
import com.pelledor.geshang.model.Record;
import com.pelledor.geshang.model.Song;
import com.pelledor.geshang.model.Track;
import com.pelledor.geshang.speech.OfflineSpeechRecognizer;
import com.pelledor.geshang.speech.SpeechHelper;
import com.pelledor.geshang.speech.SpeechRecognizerManager;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All state is static, so there is one main player and one URL player per process.
 */
public class PlaybackController {

    /**
     * 控制MediaPlayer的暂停恢复
     */
    public static boolean suspended = false;
    /**
     * URL loaded in player, or empty when nothing is loaded. preparePlayback compares against it
     * to skip reloading, and playNext and playPrevious search the playlist for it.
     */
    private static String currentUrl = "";
    private static MediaPlayer player;
    private static MediaPlayer urlPlayer;

    /**
     * Set by pause and by the prepared listener when speech is busy, and cleared only by play. The
     * call-idle branch and the URL player's completion resume playback only while it is true.
     */
    private static boolean paused;
    /**
     * Set by the error listener so that the onCompletion MediaPlayer sends after an unhandled
     * error does not advance the playlist; play clears it.
     */
    private static boolean hasError;
    private static boolean urlPrepared;
    /**
     * Null when no progress updates run; startProgressThread and stopProgressThread keep at most
     * one thread alive.
     */
    private static Thread progressThread;
    /**
     * Obtained when the class is initialised, so AppConfig.appContext must be set before this
     * class is first used.
     */
    static TelephonyManager telephonyManager = (TelephonyManager) AppConfig.appContext.getSystemService(Context.TELEPHONY_SERVICE);


    public static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Ringing: the track is paused and the caller is announced by contact name, or as an
            // unknown caller when no name is found.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                // Marks a call in progress; the URL player's completion checks it before resuming
                // the main track.
                AppConfig.isStarted = true;
                PlaybackController.pause();
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    String name = CallerMatcher.findNameByNumber(phoneNumber);
                    announceIncomingCall(name);
                }

                // A null number is announced as unknown, but an empty string gets no announcement
                // at all.
                if (phoneNumber == null) {
                    announceIncomingCall(null);
                    return;
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                AppConfig.isStarted = true;
                PlaybackController.pause();
                // Clearing isStopped lets the idle branch resume the track once the call ends.
                AppConfig.isStopped = false;
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.e("", "");
                // Idle: any announcement is stopped, and the track resumes only when it is paused,
                // not suspended, and neither isStopped nor isNotified is set.
                SpeechHelper.stopSpeech();
                AppConfig.isStarted = false;
                if (!suspended) {
                    if (isPaused()
                            && !AppConfig.isStopped
                            && !AppConfig.isNotified) {
                        // xfNoEnoughDay selects between the TtsPlayer and SpeechSynthesizerManager
                        // engines; the same switch appears in announceIncomingCall, speakDelayed
                        // and the prepared listener.
                        if (AppConfig.xfNoEnoughDay) {
                            TtsPlayer.getInstance().stop();
                        } else {
                            SpeechSynthesizerManager.getInstance().stopSpeaking();
                        }

                        AppConfig.isRunning = true;
                        PlaybackController.play();
                    }
                }
            }
        }
    };

    /**
     * Attached in play. When a track ends normally it moves to the next playlist entry, but it
     * does nothing for a completion that follows an error.
     */
    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.e("", "onCompletion");
            if (!hasError) {
                stopProgressThread();
                playNext();

            }
        }
    };

    /**
     * 查找本地歌曲：按文件名和歌手匹配，并过滤掉过小或过短的音频文件
     *
     * @param context 上下文
     * @param name    歌名
     * @param singer  歌手，可为空
     * @return 匹配到的歌曲
     */
    public static List<Record> findSongs(Context context, String name, String singer) {
        // Never null: an empty list comes back when the query matches nothing, and every exception
        // is caught by the outer handler.
        List<Record> recordList = new ArrayList<>();
        Cursor cursor = null;
        try {

            // Rows come newest first, ordered by DATE_ADDED descending.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            "",
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.SIZE

                    },
                    null,
                    null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC"
            );
            if (cursor != null && cursor.getCount() > 0) {
                recordList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Record record = new Record();
                    record.typeCode = cursor.getInt(cursor.getColumnIndex(""));
                    record.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    record.subtitle = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                    // Record fields are reused here: status holds the MediaStore duration,
                    // updatedAt the size in bytes, extra the artist, and later summary the file
                    // path.
                    record.status = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    record.updatedAt = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                    record.extra = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    // Matching uses the display file name, not the title; with a singer given, the
                    // artist must also contain it and a null artist never matches. Both tests are
                    // case-sensitive substring checks.
                    if (singer == null ? record.subtitle.contains(name) :
                            (record.subtitle.contains(name) && record.extra != null && record.extra.contains(singer))){
                        // The fixed 100000 ms is 1 min 40 s, which always passes the length test,
                        // so here only a size above 1048576 bytes decides.
                        if (isValidSong(100000, record.updatedAt)) { //小于等于1M的文件将被过滤掉
                            record.summary = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            // The real length is measured by preparing a throwaway player
                            // synchronously on the calling thread, one for each matching file, and
                            // the player is released whether or not preparing succeeds.
                            MediaPlayer mediaPlayer = new MediaPlayer();
                            int duration;
                            try {
                                mediaPlayer.setDataSource(record.summary);
                                mediaPlayer.prepare();
                                duration = mediaPlayer.getDuration();
                            } catch (Exception e) {
                                duration = 0; // 无法读取的文件同样被过滤掉
                            } finally {
                                mediaPlayer.release();
                            }
                            if (duration < 30000) { //小于30000ms的文件将被过滤掉
                                continue;
                            }
                            recordList.add(record);
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return recordList;
    }

    public static void startPhoneListening() {
        listenPhoneState();
    }


    /**
     * Seeking also restarts playback, but paused is left unchanged and the progress thread is not
     * started. player must not be null.
     */
    public static void seekPlayback(int progress) {
        player.seekTo(progress);
        player.start();
    }

    /**
     * 播放文字
     */
    public static void announceIncomingCall(String name) {
        String msg;
        // Any speech output or recognition already running on the selected engine is stopped so
        // the announcement is not mixed with it. The offline recognizer is stopped, while the
        // other engine's recognizer is cancelled. The message repeats the sentence twice in one
        // string and is spoken two seconds later.
        if (AppConfig.xfNoEnoughDay) {
            if (TtsPlayer.getInstance().isPlaying()) {
                TtsPlayer.getInstance().stop();
            }
            //如果正在识别则停止
            if (OfflineSpeechRecognizer.getInstance().isListening()) {
                OfflineSpeechRecognizer.getInstance().stopListening();
            }
            if (name == null) {
                msg = "陌生来电,陌生来电";
            } else {
                msg = name + "给您来电话了," + name + "给您来电话了";
            }

        } else {
            SpeechSynthesizerManager synthesizerManager = SpeechSynthesizerManager.getInstance();
            if (synthesizerManager.isSpeaking()) {
                synthesizerManager.stopSpeaking();
            }

            SpeechRecognizerManager recognizerManager = SpeechRecognizerManager.getInstance();
            if (recognizerManager.isListening()) {
                recognizerManager.cancelListening();
            }
            if (name == null) {
                msg = "陌生来电,陌生来电";
            } else {
                msg = name + "给您来电话了," + name + "给您来电话了";
            }
        }
        speakDelayed(msg);
    }

    /**
     * 过滤音频文件
     */
    public static boolean isValidSong(int duration, long size) {
        // duration is in ms and size in bytes. After modulo 60, the length passes when minute > 0
        // or second > 30; for example, 45000 ms gives 0 min 45 s and passes, while 30000 ms gives
        // 30 s and fails. A passing length then also needs a size above 1048576 bytes.
        if (duration > 0) {
            if (size <= 0) {
                return false;
            } else {
                int second = duration / 1000;
                int minute = second / 60;
                second %= 60;
                minute %= 60;
                if (minute > 0 || second > 30) {

                    return size > 1024 * 1024;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 检测电话是否在进行
     */
    public static void listenPhoneState() {
        // startPhoneListening does the same; call-state changes then reach phoneStateListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public static boolean isCurrentUrl(String playbackUrl) {
        // playbackUrl must not be null; an empty string matches only while nothing is loaded.
        if (playbackUrl.equals(currentUrl)) {
            return true;
        }
        return false;
    }

    public static void playPrevious() {
        // When radioTracks is non-null it is the active list, otherwise musicSongs is. The entry
        // before currentUrl is prepared and a PlayMusicEvent describing it is posted. If
        // currentUrl is not in the list, nothing happens.
        if (AppConfig.radioTracks == null) {
            if (AppConfig.musicSongs != null) {
                for (int i = 0; i < AppConfig.musicSongs.size(); i++) {
                    if (AppConfig.musicSongs.get(i).getUrl().equals(currentUrl)) {
                        // Index 0 wraps to the last entry; with 5 songs it moves to index 4.
                        if (i == 0) {
                            Song music = AppConfig.musicSongs.get(AppConfig.musicSongs.size() - 1);
                            preparePlayback(music.getUrl());
                            EventBus.getDefault().post(new PlayMusicEvent(music.getUrl(),
                                    music.getArtist(),
                                    music.getSongName(),
                                    music.getAlbumIcon()));
                            return;
                        }

                        Song music = AppConfig.musicSongs.get(i - 1);
                        preparePlayback(music.getUrl());
                        EventBus.getDefault().post(new PlayMusicEvent(music.getUrl(),
                                music.getArtist(),
                                music.getSongName(),
                                music.getAlbumIcon()));
                        return;

                    }
                }
            }
        } else {
            for (int i = 0; i < AppConfig.radioTracks.size(); i++) {
                if (AppConfig.radioTracks.get(i).getPlayUrl().equals(currentUrl)) {
                    if (i == 0) {
                        Track track = AppConfig.radioTracks.get(AppConfig.radioTracks.size() - 1);
                        preparePlayback(track.getPlayUrl());
                        // Radio tracks have no artist, and the title joins album title and track
                        // title with no separator.
                        EventBus.getDefault().post(new PlayMusicEvent(track.getPlayUrl(),
                                "",
                                track.getAlbumTitle() + "" + track.getTrackTitle(),
                                track.getCoverUrl()));
                        return;
                    }

                    Track track = AppConfig.radioTracks.get(i - 1);
                    preparePlayback(track.getPlayUrl());
                    EventBus.getDefault().post(new PlayMusicEvent(track.getPlayUrl(),
                            "",
                            track.getAlbumTitle() + "" + track.getTrackTitle(),
                            track.getCoverUrl()));
                    return;
                }
            }
        }
    }

    public static void speakDelayed(final String text) {
        // Each call creates its own Timer, so speech starts on that timer's thread 2000 ms later
        // rather than on the caller's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (AppConfig.xfNoEnoughDay) {
                    TtsPlayer.getInstance().speakAndNotify(text, false);
                } else {
                    SpeechSynthesizerManager.getInstance().speakOrFallback(text, false);
                }

            }
        }, 2000);
    }

    public static void playNext() {
        // Mirrors playPrevious, moving to the entry after currentUrl; completionListener calls it
        // when a track ends.
        if (AppConfig.radioTracks == null) {
            if (AppConfig.musicSongs != null) {
                for (int i = 0; i < AppConfig.musicSongs.size(); i++) {
                    if (AppConfig.musicSongs.get(i).getUrl().equals(currentUrl)) {
                        // The last index wraps to the first; with 5 songs, i = 4 moves to index 0.
                        if (i >= AppConfig.musicSongs.size() - 1) {
                            Song music = AppConfig.musicSongs.get(0);
                            preparePlayback(music.getUrl());
                            EventBus.getDefault().post(new PlayMusicEvent(music.getUrl(),
                                    music.getArtist(),
                                    music.getSongName(),
                                    music.getAlbumIcon()));
                            return;
                        }

                        Song music = AppConfig.musicSongs.get(i + 1);
                        preparePlayback(music.getUrl());
                        EventBus.getDefault().post(new PlayMusicEvent(music.getUrl(),
                                music.getArtist(),
                                music.getSongName(),
                                music.getAlbumIcon()));
                        return;

                    }
                }
            }
        } else {
            for (int i = 0; i < AppConfig.radioTracks.size(); i++) {
                if (AppConfig.radioTracks.get(i).getPlayUrl().equals(currentUrl)) {
                    if (i >= AppConfig.radioTracks.size() - 1) {
                        Track track = AppConfig.radioTracks.get(0);
                        preparePlayback(track.getPlayUrl());
                        EventBus.getDefault().post(new PlayMusicEvent(track.getPlayUrl(),
                                "",
                                track.getAlbumTitle() + "" + track.getTrackTitle(),
                                track.getCoverUrl()));
                        return;
                    }

                    Track track = AppConfig.radioTracks.get(i + 1);
                    preparePlayback(track.getPlayUrl());
                    EventBus.getDefault().post(new PlayMusicEvent(track.getPlayUrl(),
                            "",
                            track.getAlbumTitle() + "" + track.getTrackTitle(),
                            track.getCoverUrl()));
                    return;
                }
            }
        }
    }

    /**
     * Plays url once on urlPlayer and pauses the main track first when it is running and not
     * suspended. When the clip ends, or its source cannot be set, the main track resumes if it is
     * paused and no suspension, call or speech blocks it.
     */
    public static void playUrlAsync(String url) {
        if (AppConfig.isRunning && !suspended) {
            PlaybackController.pause();
        }

        // A previous clip player is released and replaced, which cuts off a clip that is still
        // playing.
        if (urlPlayer == null) {
            urlPlayer = new MediaPlayer();
        } else {
            urlPlayer.release();
            urlPlayer = new MediaPlayer();
        }

        // The voice-call stream is used only when Bluetooth audio and an SCO link are both up;
        // preparePlayback checks Bluetooth alone.
        if (SpeechHelper.isBluetoothAudio() &&
                SpeechHelper.isScoConnected()) {
            urlPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            urlPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        try {
            urlPlayer.setDataSource(url);
            urlPlayer.prepareAsync();

            urlPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    urlPrepared = true;
                    // Checked again at prepare time, because the main track may have started while
                    // the clip was loading.
                    if (isPlaying()) {
                        PlaybackController.pause();
                    }

                    mediaPlayer.start();
                }
            });

            urlPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    urlPrepared = false;
                    urlPlayer.release();
                    // The same conditions as the IOException path, so the main track resumes only
                    // when nothing else has a claim on the audio.
                    if (AppConfig.isRunning && isPaused()
                            && !suspended && !AppConfig.isStarted
                            && !AppConfig.isSpeaking) {
                        PlaybackController.play();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (AppConfig.isRunning && isPaused()
                    && !suspended && !AppConfig.isStarted
                    && !AppConfig.isSpeaking) {
                PlaybackController.play();
            }
        }
    }

    /**
     * Starts or resumes the main player, re-attaches the completion listener, and clears paused
     * and hasError. Without a player it does nothing.
     */
    public static void play() {
        Log.e("", "play");
        if (player != null) {
            player.start();
            paused = false;
            player.setOnCompletionListener(completionListener);
            hasError = false;
        }
        if (player != null && player.isPlaying()) {
            // Runs only if the start actually took effect: speech is stopped unless
            // AppConfig.shouldWakeUp is set, and progress updates begin.
            if (!AppConfig.shouldWakeUp) {
                SpeechHelper.stopSpeech();
            }
            startProgressThread();
        }
    }

    /**
     * Returns true without touching the player when url is already current, so the loaded track is
     * not restarted. Otherwise the old player is released and a new one is prepared
     * asynchronously, with playback starting in the prepared callback. It returns false only when
     * setting the source throws IOException.
     */
    public static boolean preparePlayback(String url) {
        if (!currentUrl.equals(url)) {
            release();
            // Set before preparing, so playlist navigation and isCurrentUrl see the new track
            // while it is still loading.
            currentUrl = url;
            player = new MediaPlayer();
            try {
                AppConfig.isStopped = false;
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        hasError = true;
                        Log.e("", "what:" + what + "extra: " + extra);
                        // -110 equals MediaPlayer.MEDIA_ERROR_TIMED_OUT. The player is stopped,
                        // and returning true marks the error handled, so no onCompletion follows.
                        if (extra == -110) {
                            EventBus.getDefault().post(NoticeEvent.obtain("播放出错，网络连接超时"));
                            stop();
                            return true;
                        } else if (url.contains("http")) {
                            HttpHelper.get(url, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    EventBus.getDefault().post(NoticeEvent.obtain("播放出错，网络文件错误"));
                                    // The player is the main thread's: it is stopped there.
                                    new Handler(Looper.getMainLooper()).post(PlaybackController::stop);
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    if (response.code() != 200) {
                                        EventBus.getDefault().post(NoticeEvent.obtain("播放出错，网络文件错误"));
                                        new Handler(Looper.getMainLooper()).post(PlaybackController::stop);
                                    }
                                }
                            });
                        }
                        return false;
                    }
                });

                player.setDataSource(AppConfig.appContext, Uri.parse(url));
                // Only the Bluetooth check decides the stream here; the SCO link is not consulted.
                if (SpeechHelper.isBluetoothAudio()) {
                    player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL); // 蓝牙
                } else {
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // When the player is ready, it starts only if the selected engine is
                        // neither speaking nor listening; otherwise paused is set so a later
                        // resume path can start it.
                        if (AppConfig.xfNoEnoughDay) {
                            if (TtsPlayer.getInstance().isPlaying() || OfflineSpeechRecognizer.getInstance().isListening()) {
                                paused = true;
                            } else {
                                play();
                            }
                        } else {
                            SpeechSynthesizerManager synthesizerManager = SpeechSynthesizerManager.getInstance();
                            boolean isSpeaking = synthesizerManager.isSpeaking();

                            SpeechRecognizerManager recognizerManager = SpeechRecognizerManager.getInstance();
                            boolean isListening = recognizerManager.isListening();
                            if (isSpeaking || isListening) {
                                paused = true;
                            } else {
                                play();
                            }
                        }
                    }
                });
                // Set as soon as setup succeeds, before the track is prepared; release clears it.
                AppConfig.isRunning = true;
                return true;
            } catch (IOException e) {
                AppLog.logError("Wrong music url! url: %s", url);
                // Releasing clears currentUrl, so a later call with the same url tries again
                // instead of returning true.
                release();
                return false;
            }
        } else {
            return true;
        }
    }

    public static boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public static boolean isPlayingUrl(String url) {
        // True only for the current URL while the main player is actually playing.
        return url.equals(currentUrl) && player != null ? player.isPlaying() : false;
    }

    public static int getDurationOf(String url) {
        // Returns -1 for any other URL; for the current URL, player must exist.
        return url.equals(currentUrl) ? player.getDuration() : -1;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static int getPositionOf(String url) {
        // Returns 0 for other URLs and in place of a negative position reported by the player.
        return url.equals(currentUrl) ? (player.getCurrentPosition() < 0 ? 0 : player.getCurrentPosition()) : 0;
    }

    /**
     * The player is fully released, so currentUrl becomes empty and preparing the same URL again
     * reloads it; paused keeps its value.
     */
    public static void stop() {
        if (player != null) {
            player.stop();
            stopProgressThread();
            release();
        }

    }

    public static void pause() {
        if (player != null) {
            player.pause();
            paused = true;
        }

        // Progress updates stop even when there is no player.
        stopProgressThread();
    }

    /**
     * Restarts from position 0; unlike play, it leaves paused, hasError and the completion
     * listener as they are.
     */
    public static void replay() {
        if (player != null) {
            player.seekTo(0);
            player.start();
            if (player.isPlaying()) {
                if (!AppConfig.shouldWakeUp) {
                    SpeechHelper.stopSpeech();
                }
                startProgressThread();
            }
        }

    }

    /**
     * Can be called repeatedly: with no player, only the progress thread is stopped. Resetting
     * currentUrl to empty forces the next preparePlayback to rebuild the player.
     */
    public static void release() {
        stopProgressThread();
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            AppConfig.isRunning = false;
            player = null;
            currentUrl = "";
        }

    }

    private static void startProgressThread() {
        // A second call while a thread is running does nothing, so there is never more than one
        // progress thread.
        if (progressThread == null) {
            progressThread = new PlaybackController.ProgressThread();
            progressThread.start();
        }

    }

    private static void stopProgressThread() {
        if (progressThread != null) {
            // The thread ends at its current or next sleep. The field is cleared at once, so a new
            // thread may start before the old one has exited.
            progressThread.interrupt();
            progressThread = null;
        }

    }

    private static class ProgressThread extends Thread {
        @Override
        public void run() {
            AppLog.logWarn("Song progress: starting updating");

            while (true) {
                // Each event is built from the current URL only, once every 300 ms, until the
                // thread is interrupted.
                EventBus.getDefault().post(new LabelHolder(PlaybackController.currentUrl));

                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    // One final post on interrupt reports the state after updates stop.
                    EventBus.getDefault().post(new LabelHolder(PlaybackController.currentUrl));
                    AppLog.logWarn("Song progress: stop updating");
                    return;
                }
            }
        }
    }


}
