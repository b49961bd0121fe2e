/*
 * Starts the app once per process: logging first, then the version name, the shared AppConfig
 * state, the message cache, a location request, phone listening and a receiver for Bluetooth
 * headset audio. It joins the event bus so onOperation hears every OperationEvent, and it passes
 * each one to the click tracker, which also sends the counts of earlier runs at startup.
 */
package com.pelledor.geshang;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.pelledor.geshang.bluetooth.BluetoothScoBroadcastReceiver;
import com.pelledor.geshang.model2.OperationEvent;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.ClickStats;
import com.pelledor.geshang.net.LocationHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.storage.MessageCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Collections;

/**
 * The Application class: sets up AppConfig and starts the app's services.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.init();
        try {
            // versionName comes from the manifest; a missing package leaves it as an empty string
            // rather than null.
            AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.appVersion = "";
        }
        AppConfig.init(this);
        MessageCache.init();
        LocationHelper.requestCoarseLocation();
        PlaybackController.startPhoneListening();
        registerReceiver(new BluetoothScoBroadcastReceiver(), new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        EventBus.getDefault().register(this);
        // What earlier runs counted goes to the server now.
        ClickStats.Holder.INSTANCE.getTracker().uploadClickInfo();
    }

    /**
     * Every bot reply is counted in the usage statistics.
     */
    @Subscribe
    public void onOperation(OperationEvent event) {
        // Each event is recorded on its own, as a one-item list.
        ClickStats.Holder.INSTANCE.getTracker().recordEvents(Collections.singletonList(event));
    }
}
