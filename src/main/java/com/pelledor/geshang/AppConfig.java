package com.pelledor.geshang;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's static state, set by App at start and by the screens.
 */
public class AppConfig {
    public static Context appContext;
    /** The live activities in creation order; the last is the top one. */
    public static List<Activity> activeActivities = new ArrayList<>();
    public static int themeStyle = R.style.AppTheme;
    public static String appVersion;
}
