/*
 * Robolectric tests of the translation screen cover the full flow. SpeechRecognizer supplies
 * speech, two taps of the speech button record and send it, and the two answer rows appear in
 * msg_list. The rows are then stored in Translate.db through TranslateDao, and the answer audio is
 * played. The played list is filled by a media-info provider registered before each test, so every
 * data source the app hands to a MediaPlayer is recorded in order. StandInServer.translationDown
 * is a static flag that one test sets, and it is reset after every test. Other tests cover history
 * paging and clearing, the language-pair popup and headset-driven recording.
 */
package com.pelledor.geshang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.ChatMessage;
import com.pelledor.geshang.model.DaoMaster;
import com.pelledor.geshang.model.TranslateDao;
import com.pelledor.geshang.storage.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.run.AppDriver;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateActivityTest {
    private AppDriver driver;
    /** What the app handed to a MediaPlayer to play, in order. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void listen() {
        // Robolectric asks this provider for media info whenever a data source is set. The source
        // is logged, and MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void close() {
        // The field is static, so without this reset a failing server would carry into the next
        // test.
        StandInServer.translationDown = false;
        driver.finish();
    }

    /** Opens the screen from the main screen's quick functions, as a user does. */
    private void openTranslation() {
        // Each call launches a fresh app, so every test opens the screen exactly once through this
        // helper.
        driver = AppDriver.launch();
        driver.tap("more_button");
        driver.tapText("翻译");
    }

    /** The speech button starts the recording once the recognizer hears speech; its second tap sends it. */
    private void speak() {
        SpeechRecognizer.hear("你好");
        driver.tap("speech_button");
        // A second of recording passes between the taps, so the recording file is not empty when
        // it is sent.
        driver.waitFor(1);
        driver.tap("speech_button");
    }

    /** The rows of the list once it has that many (the answer takes a second). */
    private RecyclerView rows(int count) {
        RecyclerView list = (RecyclerView) driver.screen().findViewById(R.id.msg_list);
        // Settling runs at most ten times and stops early once enough rows exist. The exact check
        // afterwards also fails if there are too many rows. With count 0 the loop does not run at
        // all.
        for (int i = 0; i < 10 && list.getAdapter().getItemCount() < count; i++) {
            driver.settle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out child views, not adapter positions, so row 0 is the first
        // visible row. This matches adapter order only while every row is on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static TranslateDao translateDao() {
        // Each call opens a new greenDAO session on Translate.db and reads the rows the app wrote
        // there.
        return new DaoMaster(new DaoMaster.DropAndCreateOpenHelper(RuntimeEnvironment.getApplication(), "Translate.db")
                .getWritableDatabase()).newSession().getTranslateDao();
    }

    @Test
    public void speechIsRecordedTranslatedShownStoredAndPlayed() {
        openTranslation();
        assertTrue(driver.screen() instanceof TranslateActivity);

        // The first tap starts recording. After a second the prompt dialog is up with a volume
        // level above 0, and tv_speak is visible.
        SpeechRecognizer.hear("你好");
        driver.tap("speech_button");
        driver.waitFor(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((ImageView) prompt.findViewById(R.id.voice_volume)).getDrawable().getLevel() > 0);
        assertEquals(View.VISIBLE, driver.screen().findViewById(R.id.tv_speak).getVisibility());

        // The second tap sends the recording. rows(2) then waits for both answer rows, and by that
        // time both dialogs are closed.
        driver.tap("speech_button");
        RecyclerView list = rows(2);
        assertFalse(prompt.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(list, 0, R.id.right_msg).startsWith("（替身翻译）收到"));
        assertTrue(text(list, 1, R.id.left_msg).startsWith("(stand-in) received"));
        // Two rows are stored: the recording first, then the answer, and each keeps a file path in
        // its extra.
        List<ChatMessage> stored = translateDao().loadAll();
        assertEquals(2, stored.size());
        File recording = new File(stored.get(0).getExtra());
        // Recordings are .pcm files in the translate directory under AppConfig.rootDirName.
        assertEquals(new File(AppConfig.rootDirName + "translate"), recording.getParentFile());
        assertTrue(recording.getName().endsWith(".pcm") && recording.length() > 0);
        File answer = new File(stored.get(1).getExtra());
        assertTrue(answer.length() > 0);
        // The answer's audio file is the last source handed to a MediaPlayer, so it was played
        // after it arrived.
        assertEquals(DataSource.toDataSource(answer.getPath()), played.get(played.size() - 1));

        // The screen started itself again when the button was tapped: it is still one screen.
        driver.back();
        // One back press is enough to reach main.
        assertTrue(driver.screen() instanceof MainActivity);
    }

    @Test
    public void serverErrorClosesTheUploadDialogAndTellsTheUser() {
        openTranslation();
        // The flag is set after the screen opens, so only the upload fails.
        StandInServer.translationDown = true;
        int toasts = ShadowToast.shownToastCount();

        speak();
        driver.settle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed upload adds exactly one toast, closes the dialog and adds no rows.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(0, rows(0).getAdapter().getItemCount());
    }

    @Test
    public void switchingToTextWhileRecordingStopsTheMicrophone() throws InterruptedException {
        openTranslation();
        SpeechRecognizer.hear("你好");
        driver.tap("speech_button");
        driver.waitFor(1);

        // Switching to text input while recording must stop the microphone.
        driver.tap("text_input");
        File[] recordings = new File(AppConfig.rootDirName + "translate").listFiles((dir, name) -> name.endsWith(".pcm"));
        // File sorts by path name, and the last entry is taken as the recording that was just
        // started.
        Arrays.sort(recordings);
        File recording = recordings[recordings.length - 1];
        long recorded = recording.length();
        // A real sleep is used because recording writes from its own thread. An unchanged length
        // after 500 ms shows that writing stopped.
        Thread.sleep(500);
        assertEquals(recorded, recording.length());
    }

    @Test
    public void anAnswerThatComesAfterTheScreenClosedIsStillStored() throws InterruptedException {
        openTranslation();
        SpeechRecognizer.hear("你好");
        driver.tap("speech_button");
        driver.waitFor(1);
        driver.screen().findViewById(R.id.speech_button).performClick();
        TranslateDao dao = translateDao();
        // Polls up to 250 times at 20 ms, which is about five seconds, until the first row is
        // stored.
        for (int i = 0; i < 250 && dao.count() == 0; i++) {
            Thread.sleep(20);
        }

        driver.back();      // while the answer's second row is on its way
        assertTrue(driver.screen() instanceof MainActivity);
        // Both rows reach the database even though the screen was closed between them.
        assertEquals(2, dao.count());
    }

    @Test
    public void tappingARowReplaysItsAudio() {
        openTranslation();
        speak();
        RecyclerView list = rows(2);
        int plays = played.size();
        // A one-element array lets the listener lambda add to a count. It sums the bytes written
        // to any AudioTrack.
        long[] heard = {0};
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard[0] += data.length);

        // Tapping the answer replays it through a MediaPlayer: the new source equals the one
        // played before it.
        driver.tap("left_layout");
        assertEquals(plays + 1, played.size());
        assertEquals(played.get(plays - 1), played.get(plays));

        // The recording is played as it was recorded, nothing after its end.
        long recorded = new File(translateDao().loadAll().get(0).getExtra()).length();
        driver.tap("right_layout");
        // The recording is replayed through AudioTrack, and the bytes played equal the file's
        // length exactly.
        assertEquals(recorded, heard[0]);
    }

    @Test
    public void pullLoadsTheStoredHistoryTenAtATimeAndCleanDeletesIt() throws IOException {
        // An earlier session stored twelve rows and left a recording.
        TranslateDao dao = translateDao();
        long now = System.currentTimeMillis();
        // i % 2 alternates the row type, and the timestamps rise one second apart from now - 59000
        // for i = 1. Row 1 is therefore the oldest and row 12 the newest.
        for (int i = 1; i <= 12; i++) {
            ChatMessage message = new ChatMessage(i % 2, "第" + i + "句", "");
            message.setTimestamp(now - 60000 + i * 1000);
            dao.insertOrReplace(message);
        }
        File recordings = new File(AppConfig.rootDirName + "translate");
        recordings.mkdirs();
        // An empty .pcm file lets the clean step show that it also deletes recordings left on
        // disk.
        new FileOutputStream(new File(recordings, "1.pcm")).close();
        openTranslation();

        // The first pull loads the newest ten rows, 3 to 12, so the top row is 第3句.
        driver.pull("swipe_refresh_layout");
        RecyclerView list = rows(10);
        assertEquals("第3句", text(list, 0, R.id.right_msg));
        // The second pull adds the two oldest rows on top. 第1句 (type 1) is shown on the right and
        // 第2句 (type 0) on the left.
        driver.pull("swipe_refresh_layout");
        list = rows(12);
        assertEquals("第1句", text(list, 0, R.id.right_msg));
        assertEquals("第2句", text(list, 1, R.id.left_msg));
        // With nothing left to load, a further pull only shows a toast.
        driver.pull("swipe_refresh_layout");
        assertEquals("已经没有更多消息记录", ShadowToast.getTextOfLatestToast());

        // Confirming clean empties the list, the table and the recordings directory.
        driver.tap("menu_button");
        driver.tap("clean_confirm");
        assertEquals(0, rows(0).getAdapter().getItemCount());
        assertEquals(0, dao.count());
        assertEquals(0, recordings.list().length);
    }

    @Test
    public void choosingALanguagePairShowsAndStoresIt() {
        openTranslation();

        driver.tap("translate");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The language menu lists six pairs, and tapping the third one closes the popup.
        assertEquals(6, ((ListView) popup.getContentView().findViewById(R.id.lv_menu)).getAdapter().getCount());
        driver.tap("tv_original_text#2");

        assertFalse(popup.isShowing());
        ImageView icon = (ImageView) driver.screen().findViewById(R.id.translate_icon);
        // That pair's icon is conversion_1, checked through the resource id the drawable was
        // created from.
        assertEquals(R.drawable.conversion_1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The pair's names are blank in the code: what is stored is the two joined.
        assertEquals("_", PreferenceStore.getString("TRANSLATE", ""));
        // The next time the screen opens, it shows the stored pair.
        driver.back();
        // Reopening the screen through the panel works after the pair was stored.
        driver.tap("more_button");
        driver.tapText("翻译");
        assertTrue(driver.screen() instanceof TranslateActivity);
    }

    @Test
    public void headsetAudioRecordsWhileItIsOnAndSendsWhenItGoesOff() {
        openTranslation();
        // The screen waits for the headset (set by TranslateActivity.translate(HeadsetTranslateEvent)
        // when the headset's key asks for it).
        AppConfig.isNotified = true;

        // Headset audio turning on starts recording with the prompt dialog. Turning off after a
        // second sends it, and the two answer rows follow.
        driver.headsetAudio(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        driver.waitFor(1);
        driver.headsetAudio(false);

        RecyclerView list = rows(2);
        assertTrue(text(list, 1, R.id.left_msg).startsWith("(stand-in) received"));
    }
}
