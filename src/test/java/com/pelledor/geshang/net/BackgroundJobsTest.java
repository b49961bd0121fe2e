/*
 * Checks work the app does outside the chat cards. This covers counting replies and clicks into
 * stored action records and uploading them, downloading files, pausing playback for phone calls,
 * device activation, and the debug commands. Counts are read back through eventIds from the
 * UserActionsStore singleton, where the ClickStats tracker's records end up. Tests that involve
 * other threads wait with a sleep, a latch or the driver's settle before asserting.
 */
package com.pelledor.geshang.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.UserActionInfo;
import com.pelledor.geshang.model2.OperationEvent;
import com.pelledor.geshang.speech.SpeechHelper;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.storage.UserActionsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private AppDriver driver;

    @After
    public void close() {
        driver.finish();
    }

    /**
     * Collects the event id of each record getActions returns, keeping duplicates, so a test can
     * check which kinds were counted.
     */
    private static List<Integer> eventIds() {
        List<Integer> ids = new ArrayList<>();
        for (UserActionInfo info : UserActionsStore.UserActionsStoreHolder.INSTANCE.getInstance().getActions()) {
            ids.add(info.getEventId());
        }
        return ids;
    }

    @Test
    public void repliesAndClicksAreCountedPerDayAndTypeAndUploaded() throws Exception {
        driver = AppDriver.launch();
        driver.type("北京天气");
        driver.type("讲个笑话");
        // WEATHER and JOKE services, with no operation of their own
        assertTrue(eventIds().toString(), eventIds().contains(5200) && eventIds().contains(3300));

        ClickStats tracker = ClickStats.Holder.INSTANCE.getTracker();
        tracker.recordClick(77, 1);
        tracker.saveClicks();
        // The click after saveClicks adds to the record already saved rather than creating a
        // second one, so 1 + 1 gives a count of 2.
        tracker.recordClick(77, 1);
        for (UserActionInfo info : UserActionsStore.UserActionsStoreHolder.INSTANCE.getInstance().getActions()) {
            if (info.getEventId() == 77) {
                assertEquals(2, info.getClickNum());
            }
        }

        // Upload finishes off the test thread, so the half-second sleep gives it time before the
        // store is expected to be empty.
        tracker.uploadClickInfo();
        Thread.sleep(500);
        assertTrue(eventIds().isEmpty());
    }

    @Test
    public void twoNewActionsOfOneTypeBeforeTheirInsertAreOneRecordCountedTwice() {
        driver = AppDriver.launch();
        ClickStats tracker = ClickStats.Holder.INSTANCE.getTracker();
        OperationEvent event = new OperationEvent("pause", "CALC");
        // The same event listed twice before any insert becomes one record, id 4917, with count 2,
        // just as the two recordClick calls for id 78 do.
        tracker.recordEvents(Arrays.asList(event, event));
        tracker.recordClick(78, 1);
        tracker.recordClick(78, 1);
        tracker.saveClicks();

        List<String> counts = new ArrayList<>();
        for (UserActionInfo info : UserActionsStore.UserActionsStoreHolder.INSTANCE.getInstance().getActions()) {
            if (info.getEventId() == 4917 || info.getEventId() == 78) {
                counts.add(info.getEventId() + ":" + info.getClickNum());
            }
        }
        // Order matters here: the store returns the 78 record before the 4917 record.
        assertEquals(Arrays.asList("78:2", "4917:2"), counts);
    }

    @Test
    public void aDownloadWhoseFileCannotBeWrittenEndsWithAnError() throws Exception {
        driver = AppDriver.launch();
        // Callbacks may arrive from download threads, hence a thread-safe list and a latch of two,
        // with one count per download whether it completes or fails.
        final List<Integer> errors = new CopyOnWriteArrayList<>();
        final CountDownLatch ended = new CountDownLatch(2);
        HttpHelper.DownloadListener listener = new HttpHelper.DownloadListener() {
            public void onProgress(float v) {
            }

            public void onStart(String fn, long total, String dir) {
            }

            public void onComplete() {
                ended.countDown();
            }

            public void onError(int errCode, String msg) {
                errors.add(errCode);
                ended.countDown();
            }
        };
        // A full disk: every write to /dev/full fails. The "company" file has a fixed name.
        HttpHelper.downloadFile("http://web.stand-in/img/song.png", "/dev/full", listener);
        HttpHelper.downloadFile("http://web.stand-in/img/company.png", "/dev/full", listener);

        // await returns false after ten seconds if either download never ends, which fails the
        // test; both downloads must report error code -2.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(-2, -2), errors);
    }

    @Test
    public void aRingingCallPausesTheMusicSaysWhoCallsAndTheEndOfTheCallResumesIt() throws Exception {
        driver = AppDriver.launch();
        driver.type("播放晴天");
        assertTrue(PlaybackController.isPlaying());

        // The shadow of the controller's TelephonyManager lets the test set call states, and the
        // controller reacts to each one.
        ShadowTelephonyManager phone = shadowOf(PlaybackController.telephonyManager);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        assertTrue(PlaybackController.isPaused());
        // The announcement comes two seconds after the ringing starts.
        Thread.sleep(2500);
        // settle after the sleep runs the announcement, which repeats the caller's contact name
        // twice.
        driver.settle();
        assertEquals("张三给您来电话了,张三给您来电话了", AppDriver.lastSpoken());

        // Answering the call keeps playback paused; only the return to idle resumes it.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
        assertFalse(PlaybackController.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "13800138000");
        assertTrue(PlaybackController.isPlaying());
    }

    @Test
    public void activationWithAPairedDeviceIsRefusedAndShowsTheServersMessage() {
        driver = AppDriver.launch();
        // Opens activation, enters a serial and picks a paired device. The device's name lands in
        // SpeechHelper.name, the refusal toast quotes the serial, and logging stays off.
        driver.tap("active_button");
        driver.enter("serial_code", "ABC123");
        driver.tap("ll_item");

        assertEquals("车载蓝牙", SpeechHelper.name);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ABC123"));
        assertFalse(AppConfig.isLogEnabled);
    }

    @Test
    public void debugCommandsAddAndRemoveTheSwitchServerEntry() {
        driver = AppDriver.launch();
        String entry = RuntimeEnvironment.getApplication().getString(R.string.quick_switch_server);
        // The command writes DEBUG as true into the DEBUGMODEL preferences and adds the
        // switch-server entry to the quick-function map.
        driver.type("#*showdebug*#");
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("DEBUGMODEL", Context.MODE_PRIVATE)
                .getBoolean("DEBUG", false));
        assertTrue(AppConfig.quickFunctionIcons.containsKey(entry));
        // The panel shows the new entry from the next start of the main screen.
        driver.back();
        // A new launch builds the panel again, so the added entry can be tapped.
        driver = AppDriver.launch();

        driver.tap("more_button");
        driver.tapText(entry);
        // Tapping the entry points mainUrl at the test server's URL. The next query's newest row
        // is then type 1, a plain text reply.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bot_url_test), AppConfig.mainUrl);
        driver.type("讲个笑话");
        assertEquals(1, MessageCache.getMessages().get(MessageCache.getMessages().size() - 1).getType());

        driver.type("#*hidedebug*#");
        assertFalse(AppConfig.quickFunctionIcons.containsKey(entry));
    }
}
