/*
 * Host side of a run and of the tests, not part of the app: the Application Robolectric starts.
 * Before the app's own start it sets up what the phone and the network give the app here: the
 * server stand-in, the stand-in providers, the device position, the location permission a user
 * granted in an earlier session, media that Robolectric's MediaPlayer can play, a microphone, a
 * paired Bluetooth device, the phone's own apps and SIM, and its Android id.
 */
package standin.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Binder;
import android.provider.AlarmClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.android.internal.telephony.ISms;
import com.pelledor.geshang.App;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;

import standin.providers.StandInProviders;
import standin.server.StandInServer;

public class HostApp extends App {
    /** The device position of a run unless the run sets amap.fix itself. */
    public static final String DEFAULT_FIX = "39.9087,116.3975,北京市,010,110101,北京市东城区东长安街";
    private static StandInServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = StandInServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (System.getProperty("amap.fix") == null) {
            System.setProperty("amap.fix", DEFAULT_FIX);
        }
        StandInProviders.register(this);
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        connectMicrophone();
        pairBluetoothDevice();
        installPhoneApps();
        // Every phone has an Android id; Robolectric's settings start without one.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a9e21b4d678");
        super.onCreate();
    }

    /**
     * The microphone of Robolectric's AudioRecord hears a user who speaks: a steady tone, handed out
     * as fast as a real microphone records it (16 kHz, 16-bit mono: 32 bytes a millisecond).
     */
    private static void connectMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    audioData[i] = (byte) value;
                    audioData[i + 1] = (byte) (value >> 8);
                }
                try {
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
    }

    /** The phone is paired with one Bluetooth device, a car kit. */
    private static void pairBluetoothDevice() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("车载蓝牙");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /**
     * The phone's own apps, as the activities that answer the intents a phone answers (each row: the
     * activity, its label, the data it takes — "scheme:", "scheme://authority", a MIME type, or null
     * for none — and its actions), and one SIM to call and send on. The app's call data is the bare
     * number (the literal before it is blank in its code), so the dialer takes data without a scheme
     * too.
     */
    private void installPhoneApps() {
        String[][] answers = {
                {"com.android.dialer/.DialtactsActivity", "电话", "tel:", Intent.ACTION_CALL},
                {"com.android.dialer/.DialtactsActivity", "电话", "", Intent.ACTION_CALL},
                {"com.android.dialer/.DialtactsActivity", "电话", "content://call_log", Intent.ACTION_VIEW},
                {"com.android.deskclock/.HandleApiCalls", "时钟", null, AlarmClock.ACTION_SET_ALARM,
                        AlarmClock.ACTION_SHOW_ALARMS, AlarmClock.ACTION_DISMISS_ALARM, AlarmClock.ACTION_SET_TIMER},
                {"com.android.calendar/.AllInOneActivity", "日历", "content://com.android.calendar",
                        Intent.ACTION_VIEW, Intent.ACTION_INSERT},
                {"com.android.contacts/.ContactsActivity", "联系人", "content://com.android.contacts",
                        Intent.ACTION_VIEW, Intent.ACTION_EDIT},
                {"com.android.contacts/.ContactsActivity", "联系人", ContactsContract.Contacts.CONTENT_TYPE, Intent.ACTION_INSERT},
                {"com.android.settings/.Settings", "设置", "package:", Settings.ACTION_MANAGE_WRITE_SETTINGS},
                {"com.android.settings/.Settings", "设置", null, Settings.ACTION_SOUND_SETTINGS,
                        Settings.ACTION_DISPLAY_SETTINGS, Settings.ACTION_BLUETOOTH_SETTINGS,
                        Settings.ACTION_WIFI_SETTINGS, Settings.ACTION_WIRELESS_SETTINGS},
                {"com.android.calculator2/.Calculator", "计算器", null, Intent.ACTION_MAIN},
        };
        ShadowPackageManager packages = shadowOf(getPackageManager());
        for (String[] answer : answers) {
            ActivityInfo activity = new ActivityInfo();
            ComponentName name = ComponentName.unflattenFromString(answer[0]);
            activity.packageName = name.getPackageName();
            activity.name = name.getClassName();
            activity.nonLocalizedLabel = answer[1];
            packages.addOrUpdateActivity(activity);
            IntentFilter filter = new IntentFilter();
            for (int i = 3; i < answer.length; i++) {
                filter.addAction(answer[i]);
            }
            filter.addCategory(answer[3].equals(Intent.ACTION_MAIN) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
            if (answer[2] != null && answer[2].matches("[^:]+/[^:]+")) {
                try {
                    filter.addDataType(answer[2]);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new IllegalArgumentException(e);
                }
            } else if (answer[2] != null) {
                Uri data = Uri.parse(answer[2]);
                filter.addDataScheme(data.getScheme() == null ? "" : data.getScheme());
                if (data.getAuthority() != null) {
                    filter.addDataAuthority(data.getAuthority(), null);
                }
            }
            packages.addIntentFilterForActivity(name, filter);
        }
        PhoneAccountHandle sim = new PhoneAccountHandle(new ComponentName("com.android.phone",
                "com.android.services.telephony.TelephonyConnectionService"), "1");
        getSystemService(TelecomManager.class).registerPhoneAccount(PhoneAccount.builder(sim, "SIM 1")
                .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER | PhoneAccount.CAPABILITY_SIM_SUBSCRIPTION)
                .setIsEnabled(true).build());
        // The SIM's SMS service, which SmsManager asks how to send (on subscription 1, in plain GSM
        // format); Robolectric has none, and its ShadowSmsManager records what is sent.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null));
    }
}
