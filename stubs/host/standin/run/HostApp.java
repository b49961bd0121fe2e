/*
 * Host side of a run and of the tests, not part of the app: the Application Robolectric starts.
 * Before the app's own start it sets up what the phone and the network give the app here: the
 * server stand-in, the stand-in providers, the device position, the location permission a user
 * granted in an earlier session, media that Robolectric's MediaPlayer can play, a paired
 * Bluetooth device and the phone's own apps that answer the app's intents.
 */
package standin.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelledor.geshang.App;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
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
        pairBluetoothDevice();
        installPhoneApps(this);
        super.onCreate();
    }

    /** The phone is paired with one Bluetooth device, a car kit. */
    private static void pairBluetoothDevice() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("车载蓝牙");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }

    /** The phone's own apps that answer the app's intents: the dialer takes calls and dialling. */
    static void installPhoneApps(Application app) {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addAction(Intent.ACTION_DIAL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, calls);
    }
}
