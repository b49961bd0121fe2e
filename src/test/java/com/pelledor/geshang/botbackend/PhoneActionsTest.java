/*
 * Robolectric tests type commands into the main screen and check what the app does on the phone.
 * Dial, alarm, calendar, contact, settings and app-launch actions are checked through the intents
 * recorded in driver.externalIntents. SMS is checked through ShadowSmsManager, and volume, ringer,
 * Bluetooth, Wi-Fi and brightness through the system services. The reply rows read with
 * AppDriver.row are checked as well. Contacts and events come from StandInProviders, and
 * permissions are either granted up front or answered through the driver.
 * SpeechSynthesizer.speakingMillis is static and is reset after each test.
 */
package com.pelledor.geshang.botbackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.pelledor.geshang.storage.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import standin.providers.StandInProviders;
import standin.run.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PhoneActionsTest {
    /**
     * Shared by the shadows, system services and preferences these tests change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;

    @After
    public void close() {
        // The cancel test lengthens speaking to 4000 ms, and the field is static, so it is reset
        // here.
        SpeechSynthesizer.speakingMillis = 0;
        driver.finish();
    }

    private Intent lastIntent() {
        // The most recent intent the app sent to another app. This needs at least one recorded
        // intent, because get(-1) throws on an empty list.
        return driver.externalIntents.get(driver.externalIntents.size() - 1);
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        // The shadow keeps the parameters of the last text message sent, or null after it is
        // cleared.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static long tomorrowAt(int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Local time tomorrow at hour:00:00.000. For example, 15 gives tomorrow at 3 pm, and 0
        // gives tomorrow's midnight.
        return day.getTimeInMillis();
    }

    @Test
    public void callByNameUploadsTheContactsFirstThenDialsOnTheSimOnceTheLineIsSaid() {
        PreferenceStore.putLong("LAST_CONTACT_UPDATE_TIME", 0L);      // the names never reached the recognizer
        driver = AppDriver.launch();
        driver.type("打电话给张三");
        assertEquals(18, AppDriver.row(1).getType());
        assertEquals(20, AppDriver.row(0).getType());
        // Clearing the lexicon makes the later contains check prove that the upload happened after
        // the permission was granted.
        SpeechRecognizer.lexicon = null;

        // Granting the permission lets the contact upload run first and the call follow.
        driver.answerPermission(true);

        assertTrue(SpeechRecognizer.lexicon.contains("张三"));
        assertTrue(PreferenceStore.getLong("LAST_CONTACT_UPDATE_TIME", 0L) > 0);
        Intent call = lastIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("13800138000", call.getDataString());
        // The call is placed on the first call-capable phone account.
        assertEquals(app.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts().get(0),
                call.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void callCandidatesCardDialsTheTappedOne() {
        // The permission is granted up front, so no permission prompt comes between the command
        // and the call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        driver = AppDriver.launch();
        driver.type("打电话给王伟");
        // A name with two numbers produces a card of two candidates, and nothing is dialed until
        // one is tapped.
        assertEquals(2, AppDriver.row(0).getCandidates().size());
        assertTrue(driver.externalIntents.isEmpty());

        driver.tapText("13912345678");

        assertEquals(Intent.ACTION_CALL, lastIntent().getAction());
        assertEquals("13912345678", lastIntent().getDataString());
    }

    @Test
    public void callCandidatesWithDifferentNumbersAreOfferedWhenOnlyTheLastRepeatsTheFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        driver = AppDriver.launch();
        driver.type("打电话给刘洋");

        // This name gives three candidates, and again nothing is dialed on its own.
        assertEquals(3, AppDriver.row(0).getCandidates().size());
        assertTrue(driver.externalIntents.isEmpty());
    }

    @Test
    public void cancelCardStopsTheCallToANumberWhileTheDialingLineIsSaid() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        driver = AppDriver.launch();
        // Speaking now takes four seconds, so the cancel tap lands while the dialing line is still
        // being said.
        SpeechSynthesizer.speakingMillis = 4000;
        driver.type("打电话给13800138000");

        driver.tap("call_cancel_button");
        driver.settle();

        // No call intent was sent, and the reply row says the call was cancelled.
        assertTrue(driver.externalIntents.isEmpty());
        assertEquals("取消拨打", AppDriver.row(0).getText());
    }

    @Test
    public void callHistoryOpensTheCallLog() {
        driver = AppDriver.launch();
        driver.type("打开通话记录");

        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        assertEquals(CallLog.Calls.CONTENT_URI, lastIntent().getData());
    }

    @Test
    public void smsIsAskedForThenConfirmedSentAndTheSentToastShows() throws Exception {
        driver = AppDriver.launch();
        driver.type("发短信给李四说晚上好");
        driver.answerPermission(true);
        // After the permission is granted, the app reads back the recipient, number and text and
        // asks for confirmation.
        assertEquals("李四:13900139000晚上好。是否确认发送？", AppDriver.row(0).getText());

        // An empty input confirms the pending send.
        driver.type("");

        assertEquals("13900139000", lastSms().getDestinationAddress());
        assertEquals("晚上好", lastSms().getText());
        // Firing the sent PendingIntent with RESULT_OK reports success, which shows the success
        // toast.
        lastSms().getSentIntent().send(Activity.RESULT_OK);      // the radio reports it sent
        driver.settle();
        assertEquals("短信发送成功", ShadowToast.getTextOfLatestToast());

        // The next message's report is told once.
        driver.type("发短信给李四说明天见");
        driver.type("");
        // For the second message, firing its report adds exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        lastSms().getSentIntent().send(Activity.RESULT_OK);
        driver.settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void smsCandidatesCardSendsToTheTappedOne() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        driver = AppDriver.launch();
        driver.type("发短信给李娜说明天见");
        assertEquals(18, AppDriver.row(0).getType());

        driver.tapText("13700137000");

        assertEquals("13700137000", lastSms().getDestinationAddress());
        assertEquals("明天见", lastSms().getText());
    }

    @Test
    public void smsAsksForWhatIsMissingAndGivesUpAfterTwoUnclearAnswers() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        driver = AppDriver.launch();
        driver.type("发短信给李四");
        // With a recipient but no text, the app asks for the content. With neither, it asks for
        // both, and an unknown name is reported as not found.
        assertEquals("请问您想发送什么内容？", AppDriver.row(0).getText());
        driver.type("发短信");
        assertEquals("请问您想发送短信给谁，发送什么内容？", AppDriver.row(0).getText());
        driver.type("发短信给钱七说你好");
        assertEquals("很抱歉，未查询到联系人钱七", AppDriver.row(0).getText());

        // Cleared so that assertNull at the end proves the cancelled message was never sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        driver.type("发短信给李四说晚上好");
        // The first unclear answer is only echoed as the user's row. The second one cancels the
        // send.
        driver.type("等一下");
        assertEquals("等一下", AppDriver.row(1).getText());
        driver.type("还是算了");
        assertEquals("选择错误,取消发送", AppDriver.row(0).getText());
        assertNull(lastSms());
    }

    @Test
    public void contactIsAddedOrEditedFoundAndOpenedToDelete() {
        // addContact returns the contact id, which is used to build the contact's URI below.
        long zhao = StandInProviders.addContact("赵六", "13600136000");
        driver = AppDriver.launch();

        // A new name opens the contacts app's insert screen with the name and phone extras.
        driver.type("添加联系人孙八13500135000");
        assertEquals(Intent.ACTION_INSERT, lastIntent().getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, lastIntent().getType());
        assertEquals("孙八", lastIntent().getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13500135000", lastIntent().getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // A name that already exists opens that contact for editing, with the new number in the
        // phone extra.
        driver.type("添加联系人赵六13611111111");
        assertEquals(Intent.ACTION_EDIT, lastIntent().getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + zhao, lastIntent().getDataString());
        assertEquals("13611111111", lastIntent().getStringExtra("phone"));

        // Lookups by name and by number both answer with the name and number, and an unknown name
        // gets a not-found reply.
        driver.type("赵六的电话");
        assertEquals("赵六 13600136000", AppDriver.row(0).getText());
        driver.type("13600136000是谁");
        assertEquals("赵六 13600136000", AppDriver.row(0).getText());
        driver.type("查找联系人钱七");
        assertEquals("未查找到联系人", AppDriver.row(0).getText());

        // A delete command opens the contact's view screen instead of deleting the contact itself.
        driver.type("删除联系人赵六");
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + zhao, lastIntent().getDataString());
    }

    @Test
    public void alarmIsSetWithItsRepeatDayAndAnUnknownDayAddsNone() {
        driver = AppDriver.launch();
        driver.type("每周一早上七点叫我");
        Intent alarm = lastIntent();
        assertEquals(AlarmClock.ACTION_SET_ALARM, alarm.getAction());
        assertEquals(7, alarm.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(0, alarm.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // A weekly Monday alarm carries a list holding only Calendar.MONDAY in EXTRA_DAYS.
        assertEquals(new ArrayList<>(Arrays.asList(Calendar.MONDAY)), alarm.getSerializableExtra(AlarmClock.EXTRA_DAYS));

        driver.type("每个工作日早上七点半叫我");

        assertEquals(30, lastIntent().getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        // The workday phrase sets the half-hour minute but adds no EXTRA_DAYS at all.
        assertFalse(lastIntent().hasExtra(AlarmClock.EXTRA_DAYS));
    }

    @Test
    public void alarmsAreShownDismissedAtTheirTimeAndTimersSet() {
        driver = AppDriver.launch();
        driver.type("查看闹钟");
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, lastIntent().getAction());
        // The alarm is dismissed by searching on time, with the hour set to 7.
        driver.type("取消早上七点的闹钟");
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, lastIntent().getAction());
        assertEquals(AlarmClock.ALARM_SEARCH_MODE_TIME, lastIntent().getStringExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE));
        assertEquals(7, lastIntent().getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        driver.type("倒计时五分钟");
        assertEquals(AlarmClock.ACTION_SET_TIMER, lastIntent().getAction());
        // Five minutes is passed as EXTRA_LENGTH in seconds: 5 × 60 = 300.
        assertEquals(300, lastIntent().getIntExtra(AlarmClock.EXTRA_LENGTH, -1));
    }

    @Test
    public void calendarShowsTheDayInsertsAnEventAndOpensTheOneInTheRange() {
        // The stored meeting runs from 3 pm to 4 pm tomorrow, and addEvent returns its id.
        long meeting = StandInProviders.addEvent("开会", tomorrowAt(15), tomorrowAt(16));
        driver = AppDriver.launch();

        driver.type("明天的日程");
        // Showing a day opens the calendar at that day's midnight in milliseconds.
        assertEquals("content://com.android.calendar/time/" + tomorrowAt(0), lastIntent().getDataString());
        driver.type("明天下午四点提醒我写周报");
        assertEquals(Intent.ACTION_INSERT, lastIntent().getAction());
        assertEquals("写周报", lastIntent().getStringExtra(CalendarContract.Events.TITLE));
        // The reminder is inserted at 4 pm tomorrow, with its title taken from the command.
        assertEquals(tomorrowAt(16), lastIntent().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1));
        driver.type("取消明天下午三点的会议");
        // Cancelling the 3 pm meeting opens the event whose range holds that time, by its id.
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + meeting, lastIntent().getDataString());
    }

    @Test
    public void appIsLaunchedByItsLabelAndAnUnknownNameIsSaid() {
        driver = AppDriver.launch();
        driver.type("打开计算器");
        // The app is found by its label and launched by package.
        assertEquals("com.android.calculator2", lastIntent().getComponent().getPackageName());
        assertEquals("正在为您打开计算器", AppDriver.row(0).getText());

        driver.type("打开微信");

        // An unknown app name sends no intent, so the count is still the single calculator launch.
        assertEquals(1, driver.externalIntents.size());
        assertEquals("微信", AppDriver.row(0).getText());
    }

    @Test
    public void settingsChangeVolumeRingerBluetoothAndWifi() {
        driver = AppDriver.launch();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so one lower command leaves it at 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Bluetooth is turned on first so that the off command has something to change.
        BluetoothAdapter.getDefaultAdapter().enable();

        driver.type("调小音量");
        driver.type("静音");
        driver.type("关闭蓝牙");
        driver.type("关闭wifi");

        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The mute command puts the ringer into vibrate mode.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
        assertEquals("好的，关闭wifi", AppDriver.row(0).getText());
    }

    @Test
    public void brightnessAsksForWriteSettingsThenChanges() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // With WRITE_SETTINGS denied, the first brightness command opens the system screen where
        // this package can be allowed it.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        driver = AppDriver.launch();
        driver.type("调低亮度");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, lastIntent().getAction());
        assertEquals("package:" + app.getPackageName(), lastIntent().getDataString());

        // the user allows it on that screen
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // 100 is used if no brightness has been stored yet. One lower command then takes 35 off.
        int brightness = Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        driver.type("调低亮度");

        assertEquals(brightness - 35, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void settingsScreensOpenAndMobileNetworkAndAirplaneModeAreLeftToTheUser() {
        driver = AppDriver.launch();
        driver.type("蓝牙设置");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, lastIntent().getAction());
        driver.type("网络设置");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, lastIntent().getAction());

        driver.type("关闭移动网络");
        assertTrue(AppDriver.row(0).getText().contains("移动网络"));
        driver.type("打开飞行模式");
        assertTrue(AppDriver.row(0).getText().contains("飞行模式"));
        // Only the two settings screens sent intents. The mobile network and airplane mode
        // commands only answer with a reply row.
        assertEquals(2, driver.externalIntents.size());
    }
}
