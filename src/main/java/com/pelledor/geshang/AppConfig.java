package com.pelledor.geshang;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.baidu.tts.client.SpeechSynthesizer;
import com.pelledor.geshang.model.Song;
import com.pelledor.geshang.model.Track;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.DensityUtil;
import com.pelledor.geshang.storage.FileUtils;
import com.pelledor.geshang.storage.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's static state, set by App at start and by the screens.
 */
public class AppConfig {
    public static Context appContext;
    /** The live activities in creation order; the last is the top one. */
    public static List<Activity> activeActivities = new ArrayList<>();
    public static int themeStyle = R.style.AppTheme;
    public static String appVersion;
    /** The device id sent to the servers as device_id. */
    public static String deviceSerial;

    /** Server addresses, settings of the app (res/values/settings.xml). */
    public static String mainUrl;
    public static String serviceUrl;
    public static String bluetoothActiveUrl;

    /** Folders under the app's storage, each ending in "/". */
    public static String rootDirName;
    public static String helpDir;
    public static String ttsResourceDir;
    public static String ttsMode = SpeechSynthesizer.MIX_MODE_DEFAULT;

    /** The current city, sent with every message, and the last fix. */
    public static String currentCity = "";
    public static double latitude;
    public static double longitude;
    /** The city a place search suggested. */
    public static String suggestedCity;
    /** The city's adcode, for traffic queries. */
    public static String cityAdcode;

    /** The iFlytek quota is used up for today: speech goes to the Baidu TtsPlayer. */
    public static boolean xfNoEnoughDay;
    public static boolean isTtsReady = true;
    public static boolean isNavigating;
    public static boolean isRunning;
    public static boolean isSpeaking;
    public static boolean isStarted;
    public static boolean isMuted;
    public static boolean isAutoListen;
    public static boolean isLocked;
    public static boolean isRecording;
    public static boolean firstSim = true;
    public static boolean showSwitchServer;
    public static boolean isConfigLoaded;
    public static boolean isVoiceEnabled;
    public static boolean shouldWakeUp;
    public static boolean isVoiceWakeEnabled;
    public static boolean isNotified;
    /** The device is activated. */
    public static boolean isLogEnabled;
    public static boolean isPaused;
    public static boolean isStopped;

    /** The last children's song, music, radio and radio-list replies. */
    public static JSONObject childSongsJson;
    public static JSONObject musicJson;
    public static JSONObject radioJson;
    public static JSONObject radioListJson;
    /** The radio and music playlists. */
    public static List<Track> radioTracks;
    public static List<Song> musicSongs;

    public static int softInputHeight;
    public static int navigationBarHeight;

    public static List<String> tips;
    public static ArrayList<String> helpNames = new ArrayList<>();
    /** Help group -> its items; item -> its example commands. */
    public static Map<String, ArrayList<String>> helpContents = new HashMap<>();
    public static Map<String, ArrayList<String>> helpItemContents = new HashMap<>();
    /** Quick function label -> icon. */
    public static LinkedHashMap<String, Integer> quickFunctionIcons;
    /** Weather text -> icon. */
    public static Map<String, Integer> weatherIcons = new HashMap<>();
    public static FragmentLogger fragmentLogger = new FragmentLogger();

    /**
     * Sets up the state at start: context, device id, folders, settings, the preferences stored by
     * earlier runs, the help data and the quick functions.
     */
    public static void init(Context context) {
        appContext = context;
        deviceSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The path ends in "/", so each subfolder is a plain concatenation, e.g. ".../files/" +
        // "help/".
        rootDirName = context.getFilesDir().getAbsolutePath() + "/";
        helpDir = rootDirName + "help/";
        ttsResourceDir = rootDirName + "tts/";
        // These come from string resources on every start. MainActivity can switch mainUrl at run
        // time, but that choice is not stored.
        mainUrl = context.getString(R.string.bot_url);
        serviceUrl = context.getString(R.string.service_url);
        bluetoothActiveUrl = context.getString(R.string.bluetooth_active_url);

        PreferenceStore.initPrefs();
        // True only when the flag is stored and the stored day-of-year is today's. The default -1
        // never matches, because DAY_OF_YEAR starts at 1.
        xfNoEnoughDay = PreferenceStore.getBoolean("XF_NO_ENOUGH_LICENSE", false)
                && PreferenceStore.getInt("XF_NO_ENOUGH_DAY", -1) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Until the keyboard has been seen once, the quick functions panel takes a height of its own.
        softInputHeight = PreferenceStore.getInt("SOFT_INPUT_HEIGHT", DensityUtil.dpToPx(200));
        // The field's own value is the default, so it stays 0 until a height has been stored.
        navigationBarHeight = PreferenceStore.getInt("NAVIGATION_BAR_HEIGHT", navigationBarHeight);
        // This comes from a separate preferences file. It must be read before initQuickFunctions,
        // which adds the switch-server entry only when it is true.
        showSwitchServer = context.getSharedPreferences("DEBUGMODEL", Context.MODE_PRIVATE).getBoolean("DEBUG", false);

        // Keys are matched as exact strings; a weather text not listed here finds no icon.
        weatherIcons.put("晴", R.drawable.weather_sunny);
        weatherIcons.put("多云", R.drawable.weather_cloudy);
        weatherIcons.put("阴", R.drawable.weather_overcast);
        weatherIcons.put("小雨", R.drawable.weather_rain);
        weatherIcons.put("雪", R.drawable.weather_snow);

        // The help data is read once here and used for both the help lists and the tips.
        JSONObject helpData = readHelpData();
        loadHelp(helpData);
        tips = toList(helpData.optJSONArray("tips"));
        initQuickFunctions();
    }

    /**
     * The help groups, their items and example commands, from the help data.
     */
    private static void loadHelp(JSONObject helpData) {
        // Clearing first keeps a repeated load from adding duplicate entries.
        helpNames.clear();
        helpContents.clear();
        helpItemContents.clear();
        JSONArray groups = helpData.optJSONArray("groups");
        // A missing "groups" array yields no help groups at all.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            ArrayList<String> items = new ArrayList<>();
            JSONArray itemArray = group.optJSONArray("items");
            for (int j = 0; j < itemArray.length(); j++) {
                JSONObject item = itemArray.optJSONObject(j);
                items.add(item.optString("title"));
                // An item title that appears in two groups keeps only the commands of the last one
                // read.
                helpItemContents.put(item.optString("title"), toList(item.optJSONArray("commands")));
            }
            helpNames.add(group.optString("name"));
            // A duplicate group name is listed twice in helpNames, but helpContents keeps only the
            // items of the last one.
            helpContents.put(group.optString("name"), items);
        }
    }

    /**
     * The hint list's tips, from the help.json asset.
     */
    public static void loadTips() {
        // This reads the file again, copying the asset first, exactly as at start.
        tips = toList(readHelpData().optJSONArray("tips"));
    }

    /**
     * The quick function panel's entries, in their order; the switch-server entry only in debug
     * mode.
     */
    public static void initQuickFunctions() {
        // A new LinkedHashMap is built on each call, so its insertion order is the panel order. A
        // label that repeats keeps its first position and takes the last icon.
        quickFunctionIcons = new LinkedHashMap<>();
        quickFunctionIcons.put(appContext.getString(R.string.quick_translate), R.drawable.quick_translate);
        quickFunctionIcons.put(appContext.getString(R.string.quick_help), R.drawable.quick_help);
        quickFunctionIcons.put(appContext.getString(R.string.quick_feedback), R.drawable.quick_feedback);
        quickFunctionIcons.put(appContext.getString(R.string.quick_about), R.drawable.quick_about);
        quickFunctionIcons.put(appContext.getString(R.string.quick_weather), R.drawable.quick_weather);
        quickFunctionIcons.put(appContext.getString(R.string.quick_news), R.drawable.quick_news);
        quickFunctionIcons.put(appContext.getString(R.string.quick_music), R.drawable.quick_music);
        quickFunctionIcons.put(appContext.getString(R.string.quick_food), R.drawable.quick_food);
        if (showSwitchServer) {
            quickFunctionIcons.put(appContext.getString(R.string.quick_switch_server), R.drawable.quick_switch_server);
        }
    }

    /**
     * The help data ships as the help.json asset and is kept in helpDir.
     */
    private static JSONObject readHelpData() {
        // The asset is copied into helpDir, and the copy there is what gets read.
        FileUtils.copyAsset("help.json", helpDir, true);
        String text = FileUtils.readText(helpDir + "help.json");
        try {
            // A file that can't be read gives an empty object, which means no help groups and no
            // tips.
            return new JSONObject(text == null ? "{}" : text);
        } catch (JSONException e) {
            AppLog.logError("Help data can't be read: %s", e.toString());
            return new JSONObject();
        }
    }

    /**
     * A null array gives an empty list. Entries that are not strings are added through optString.
     */
    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
