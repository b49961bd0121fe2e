package com.pelledor.geshang;

import android.app.Application;
import android.content.pm.PackageManager;

import com.pelledor.geshang.net.AppLog;

/**
 * The Application class: sets up AppConfig and starts the app's services.
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.appContext = this;
        try {
            AppConfig.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.appVersion = "";
        }
        AppLog.init();
    }
}
