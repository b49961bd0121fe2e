package com.pelledor.geshang.net;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.storage.FileUtils;

import java.io.File;

/**
 * Starts other apps' screens from the app context, and finds installed apps by their label.
 */
public class ActivityLauncher {

    /**
     * Returns false when no installed activity takes the intent, so the caller can say so.
     */
    public static boolean startIntent(Intent intent) {
        // A context that is not an activity needs NEW_TASK to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking first avoids ActivityNotFoundException when nothing handles the intent.
        if (AppConfig.appContext.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        AppConfig.appContext.startActivity(intent);
        return true;
    }

    /**
     * The package of the launchable app whose label is the given one, or null.
     */
    public static String findPackage(String label) {
        PackageManager pm = AppConfig.appContext.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            // The first launcher entry whose label matches, ignoring case, wins. A null label
            // throws.
            if (label.equalsIgnoreCase(String.valueOf(info.loadLabel(pm)))) {
                return info.activityInfo.packageName;
            }
        }
        return null;
    }

    public static boolean launchApp(String packageName) {
        // The result is null for a package that is not installed or has no launch activity, and
        // this then returns false.
        Intent intent = AppConfig.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null && startIntent(intent);
    }

    /**
     * Deletes what the folder holds and keeps the folder.
     */
    public static void clearDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles is null when dir is not a directory or can't be read; then nothing is deleted.
        if (files != null) {
            for (File file : files) {
                FileUtils.delete(file);
            }
        }
    }
}
