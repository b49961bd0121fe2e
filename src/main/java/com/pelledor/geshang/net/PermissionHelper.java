/*
 * Checks and requests Android runtime permissions through the newest entry in
 * AppConfig.activeActivities. requestPermission calls back at once when the permission is already
 * granted. Otherwise it stores the callback in the public callbacks map under a fresh request code
 * and asks the system, so the result for that code can be matched back to its callback.
 * requestPermissionIfDenied asks without a callback, and both methods draw on the same code
 * counter.
 */
package com.pelledor.geshang.net;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.pelledor.geshang.AppConfig;

public class PermissionHelper {
    /**
     * Starts at 1 and is advanced after each system request, so requests made in one process get
     * distinct codes.
     */
    private static int requestCode = 1;
    public static SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    public static void requestPermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(AppConfig.appContext, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            Activity topActivity = null;
            if (AppConfig.activeActivities != null && !AppConfig.activeActivities.isEmpty()) {
                //获取当前activity
                topActivity = AppConfig.activeActivities.get(AppConfig.activeActivities.size() - 1);
            }

            if (topActivity != null) {
                // Stored before asking, so the callback is already registered under this code when
                // the result comes back.
                callbacks.append(requestCode, callback);
                ActivityCompat.requestPermissions(topActivity, new String[]{permission}, requestCode);
                ++requestCode;
            } else {
                // With no activity to show the dialog on, the request fails at once with code 1.
                callback.onDenied(1);
                AppLog.logError("权限请求失败——无可用activity, permission=%s", permission);
            }
        }

    }

    //返回是否具有权限
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(AppConfig.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionIfDenied(String permission) {
        if (ContextCompat.checkSelfPermission(AppConfig.appContext, permission) == PackageManager.PERMISSION_DENIED) {
            Activity topActivity = null;
            if (AppConfig.activeActivities != null && !AppConfig.activeActivities.isEmpty()) {
                topActivity = AppConfig.activeActivities.get(AppConfig.activeActivities.size() - 1);
            }

            if (topActivity != null) {
                ActivityCompat.requestPermissions(topActivity, new String[]{permission}, requestCode);
                // Advanced even though no callback is stored, keeping codes unique across both
                // request methods.
                ++requestCode;
            } else {
                AppLog.logError("权限请求失败——无可用activity, permission=%s", permission);
            }
        }

    }

    public interface PermissionCallback {

        void onGranted();

        void onDenied(int code);
    }
}
