/*
 * Turns one user utterance into a JSON request to the bot backend and turns the bot's JSON reply
 * into chat bubbles, device actions and media playback. sendMessage first screens the input (a
 * pending SMS confirmation, two debug commands, navigation cancel words), then echoes it and posts
 * it through HttpHelper; a successful response body goes to handleServerResponse.
 * handleServerResponse stops current speech, reads the reply's type, text and data, and switches
 * on the type to add Reply objects to MessageCache, start activities, post EventBus events or
 * start playback, often deferring the action until the spoken text has finished. Static fields
 * hold dialogue state across calls: the SMS draft and its confirm flag, a retry counter, and the
 * last text_read values that later speech callbacks read. The nested SystemActions class wraps the
 * Android intents and system services (alarms, calendar, contacts, calls, SMS, audio, brightness,
 * Bluetooth, Wi-Fi) that the dispatcher calls.
 */
package com.pelledor.geshang.botbackend;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.traffic.RoadTrafficQuery;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.storage.PreferenceStore;
import com.pelledor.geshang.activity.MapLocationActivity;
import com.pelledor.geshang.activity.MapNavigationActivity;
import com.pelledor.geshang.activity.TrafficActivity;
import com.pelledor.geshang.activity.WebActivity;
import com.pelledor.geshang.model2.ContactsNotUploadedEvent;
import com.pelledor.geshang.model2.NaviCancelEvent;
import com.pelledor.geshang.model2.NaviRestartEvent;
import com.pelledor.geshang.model2.NoticeEvent;
import com.pelledor.geshang.model2.OperationEvent;
import com.pelledor.geshang.model2.PlayMusicEvent;
import com.pelledor.geshang.model2.TextHolder;
import com.pelledor.geshang.net.ActivityLauncher;
import com.pelledor.geshang.net.AppLog;
import com.pelledor.geshang.net.CallerMatcher;
import com.pelledor.geshang.net.DateUtils;
import com.pelledor.geshang.net.HttpHelper;
import com.pelledor.geshang.net.LocationHelper;
import com.pelledor.geshang.net.NetworkUtils;
import com.pelledor.geshang.net.PermissionHelper;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.net.TextUtils2;
import com.pelledor.geshang.model.CallItem;
import com.pelledor.geshang.model.NearByItem;
import com.pelledor.geshang.model.Record;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.model.RestaurantItem;
import com.pelledor.geshang.speech.OfflineSpeechRecognizer;
import com.pelledor.geshang.speech.SpeechRecognizerManager;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.SpeechSynthesizerManager.SpeakCompletionCallback;
import com.pelledor.geshang.speech.TtsPlayer;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share one dialogue state, including code that runs later
 * inside network, search, permission and speech callbacks. A caller changing behaviour here must
 * keep in mind that the fields below are read and written from those callbacks as well as from the
 * direct call path.
 */
public class BotMessageHandler {

    /**
     * Entry point for one user utterance. It returns without contacting the server when the SMS
     * confirmation mode takes the input, when one of the two debug commands matches, or when a
     * cancel word matches during navigation. Otherwise the text is echoed as a user-side bubble
     * (Reply type -1) and posted to AppConfig.mainUrl; the answer is handled in the callback, not
     * in the return value, so callers get nothing back from this method.
     */
    public static void sendMessage(String chatmessage) {
        // While awaitingSmsConfirm is set, every input is treated as the answer to the pending
        // send question that the message case asked, and it never reaches the server or the checks
        // further down.
        if (awaitingSmsConfirm){
            // The answer is echoed as a user-side bubble before it is evaluated, so it appears in
            // the chat whichever branch runs.
            MessageCache.addMessage(new Reply(-1, chatmessage));
            // Both the online and the offline recognizer are stopped, whichever one happens to be
            // listening, because the answer has already been captured and the exchange is about to
            // end or re-prompt.
            if (SpeechRecognizerManager.getInstance().isListening())
                SpeechRecognizerManager.getInstance().stopListening();
            if (OfflineSpeechRecognizer.getInstance().isListening())
                OfflineSpeechRecognizer.getInstance().stopListening();
            // First word list confirms. The flag is cleared before sending, so that if sending
            // raises or another input arrives, it is not treated as a second confirmation of the
            // same draft.
            if (chatmessage.equals("") ||
                    chatmessage.equals("")||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ) {
                awaitingSmsConfirm = false;
                // Sends the draft that the message case stored in smsName, smsNumber and
                // smsContent when the SEND_SMS permission was granted; those fields are not
                // cleared afterwards.
                SystemActions.sendSms(smsName, smsNumber, smsContent);
                MessageCache.addMessage(new Reply(1, "" + smsName + " " + smsNumber + ""
                        + smsContent + ""), true, true, true);
            }else if (chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("")) {
                // Second word list declines: a reply is shown and confirmation mode ends without
                // anything being sent; retryCount is left as it is.
                MessageCache.addMessage(new Reply(1, ""));
                awaitingSmsConfirm=false;
            }else{
                // Any other answer counts as a failed attempt. retryCount starts at 1, so with the
                // >= 2 test the user gets one re-prompt: the first unknown answer raises it from 1
                // to 2 and asks again, the second unknown answer cancels the send and puts it back
                // to 1. A confirm or decline does not reset it, so a 2 left over from an earlier
                // exchange makes the first unknown answer of the next exchange cancel at once.
                if (retryCount >= 2) {
                    MessageCache.addMessage(new Reply(1, "\u9009\u62e9\u9519\u8bef,\u53d6\u6d88\u53d1\u9001"));
                    retryCount = 1;
                    awaitingSmsConfirm=false;
                    // isTtsReady is set true when the exchange ends here and false while
                    // re-prompting; the same flag is read by the message case to choose between
                    // listing candidates and giving up.
                    AppConfig.isTtsReady=true;
                } else {
                    AppConfig.isTtsReady=false;
                    MessageCache.addMessage(new Reply(1,
                            ""));
                    retryCount++;
                }

            }
            // Returning here keeps confirmation answers away from the debug commands, the
            // navigation cancel check and the server request below.
            return;
        }
        // Two exact-match debug commands are handled locally. Each persists a DEBUG boolean in the
        // DEBUGMODEL preferences, sets AppConfig.showSwitchServer to match and rebuilds the quick
        // functions, then returns without echoing the command or sending it.
        switch (chatmessage) {
            case "#*showdebug*#": {
                SharedPreferences sharedPreferences = AppConfig.appContext.getSharedPreferences("DEBUGMODEL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("DEBUG", true);
                // commit() writes synchronously and blocks until the preference file is written,
                // so the stored flag is in place before the quick functions are rebuilt.
                editor.commit();

                AppConfig.showSwitchServer = true;
                AppConfig.initQuickFunctions();
                MessageCache.addMessage(new Reply(1, "\u5207\u6362\u670d\u52a1\u5668\u529f\u80fd\u5df2\u7ecf\u5f00\u542f"));
                return;
            }
            case "#*hidedebug*#": {
                SharedPreferences sharedPreferences = AppConfig.appContext.getSharedPreferences("DEBUGMODEL", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("DEBUG", false);
                editor.commit();

                AppConfig.showSwitchServer = false;
                AppConfig.initQuickFunctions();
                MessageCache.addMessage(new Reply(1, "\u5207\u6362\u670d\u52a1\u5668\u529f\u80fd\u5df2\u7ecf\u5173\u95ed"));

                return;
            }

        }

        // During navigation a short list of cancel words is matched exactly; a match posts
        // NaviCancelEvent and returns, so the word is neither echoed nor sent to the server. Any
        // other input during navigation goes on to the server as usual.
        if (AppConfig.isNavigating) {
            Log.e("---", "isNavi" + AppConfig.isNavigating);
            if (chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("") ||
                    chatmessage.equals("")){
                EventBus.getDefault().post(new NaviCancelEvent());
                return;
            }
        }
        // Empty input stops here, after the confirmation, debug and navigation checks, so nothing
        // is echoed or posted.
        if (chatmessage == null || chatmessage.equals("")) return;
        MessageCache.addMessage(new Reply(-1, chatmessage));

        // Request body: device serial, the raw message, the current city as location, an app_key
        // and a fixed special_tag of 2. If a put fails, the error is only logged and whatever was
        // already added is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_id", AppConfig.deviceSerial)
                    .put("message", chatmessage)
                    .put("location", AppConfig.currentCity)
                    .put("app_key", "")
                    .put("special_tag",2);
        } catch (JSONException e) {
            AppLog.logError("Exceptions happens when creating JsonObject! Exception: %s", e.toString());
        }

        String json = jsonObject.toString();
        // The result arrives through the Callback. A 2xx response has its body read once and
        // handed to handleServerResponse; a non-2xx status and a transport failure both produce
        // the same network-problem reply and an error log.
        HttpHelper.postJson(AppConfig.mainUrl, json, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // body().string() consumes the stream, which is why the body is kept in a
                    // local string and logged from there after dispatch instead of being read
                    // again.
                    String body = response.body().string();
                    handleServerResponse(body);
                    AppLog.logInfo(body);
                } else {
                    MessageCache.addMessage(new Reply(1,
                            "\u54ce\u5440\uff0c\u5f88\u62b1\u6b49\uff0c\u6211\u7684\u7f51\u7edc\u597d\u50cf\u51fa\u4e86\u70b9\u95ee\u9898"));
                    AppLog.logError("Posting Json message got unsuccessful response! statusCode=", response.code());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                MessageCache.addMessage(new Reply(1,
                        "\u54ce\u5440\uff0c\u5f88\u62b1\u6b49\uff0c\u6211\u7684\u7f51\u7edc\u597d\u50cf\u51fa\u4e86\u70b9\u95ee\u9898"));
                AppLog.logError("Posting Json message failed! Exception: %s", e.toString());
            }
        });
        AppLog.logInfo(json);
    }

    /**
     * Dispatches one bot reply. Speech still playing is stopped first, then the JSON is parsed and
     * the shared fields textRead, textReadExtra and isTtsReady are overwritten before the switch
     * on the reply type runs. Any exception raised inside, such as a JSONException from
     * getJSONObject on a missing key or a NullPointerException when a case reads data but the
     * reply had none, is caught at the end and shown as a generic failure reply.
     */
    public static void handleServerResponse(final String body) {
        // xfNoEnoughDay selects the speech engine: when set, TtsPlayer is used, otherwise
        // SpeechSynthesizerManager. The same flag picks the engine in most speak-then-act branches
        // below, so the stop here matches the engine that would be speaking.
        if (AppConfig.xfNoEnoughDay) {
            if (TtsPlayer.getInstance().isPlaying())
                TtsPlayer.getInstance().stop();
        } else {
            if (SpeechSynthesizerManager.getInstance().isSpeaking())
                SpeechSynthesizerManager.getInstance().stopSpeaking();
        }
        try {
            JSONObject json = new JSONObject(body);
            // result_code defaults to -1 when absent, so a reply without it skips the whole
            // service switch and lands in the generic error branch.
            final int resultCode = json.optInt("result_code", -1);
            // Two different top-level fields are read: type drives the dispatch switch, while
            // service is used only for the OperationEvent posted next.
            final String service = json.optString("type", "error");
            String replyService = json.optString("service", "error");
            // The OperationEvent is posted for every reply that parses, before result_code is
            // checked, so subscribers also see replies that end in the error branch.
            EventBus.getDefault().post(new OperationEvent(json.optString("operation", "unknown"),replyService));
            // textRead and textReadExtra are static. Each reply overwrites them, and several
            // speech callbacks below read the field when speech ends, not when the callback was
            // created; a newer reply parsed before speech finishes therefore changes the text a
            // pending callback puts in its card.
            textRead = json.optString("text_read", "\u5f88\u62b1\u6b49\uff0c\u6211\u597d\u50cf\u77ed\u8def\u4e86\u4e00\u4e0b");
            textReadExtra = json.optString("text_read_1", "\u5f88\u62b1\u6b49\uff0c\u6211\u597d\u50cf\u77ed\u8def\u4e86\u4e00\u4e0b");
            final JSONObject data = json.optJSONObject("data");
            // is_dialog_end defaults to true when missing. The message case reads this value later
            // to decide whether to list SMS candidates or report that none matched.
            AppConfig.isTtsReady = json.optBoolean("is_dialog_end", true);
            // operation is read from data, not from the top level, and is unknown when data is
            // missing. The map, call, contact, alarm, schedule and dialogue cases switch on it.
            String operation = data == null ? "unknown" : data.optString("operation", "unknown");

            // Rdn mode on the synthesizer is turned on only for weather replies, and for chat
            // replies when SpeechSynthesizerManager is the active engine; every other reply turns
            // it off, so the setting never carries over from a previous reply.
            if (service.equals("weather") || (service.equals("chat") && !AppConfig.xfNoEnoughDay))
                SpeechSynthesizerManager.getInstance().setRdnMode(true);
            else
                SpeechSynthesizerManager.getInstance().setRdnMode(false);

            if (resultCode == 1) {
                switch (service) {
                    case "chat": {
                        MessageCache.addMessage(new Reply(1, textRead));
                        break;
                    }
                    case "weather": {
                        // Weather: a missing or empty weather_list gives an error reply. One entry
                        // gives a single type 11 card with the text. With several entries the
                        // first card carries textRead with flags true, true, true and the rest get
                        // an empty text and flags false, true, false, false. For example, a
                        // three-day list yields one card with text and two without.
                        JSONArray weather = data.optJSONArray("weather_list");

                        if (weather == null || weather.length() == 0) {
                            MessageCache.addMessage(new Reply(1,
                                    "\u5f88\u62b1\u6b49\uff0c\u5929\u6c14\u67e5\u8be2\u670d\u52a1\u51fa\u9519\u4e86"));
                            AppLog.logError("Service error: \"weather\"");
                        } else {
                            // The spoken text is rewritten by convertWeatherRange before it goes
                            // into the first card, so the stored textRead changes too.
                            textRead = TextUtils2.convertWeatherRange(textRead);
                            if (weather.length() == 1)
                                MessageCache.addMessage(new Reply(11, textRead, weather.getJSONObject(0)));
                            else {
                                MessageCache.addMessage(new Reply(11, textRead, weather.getJSONObject(0)),
                                        true, true, true);
                                // The loop starts at 1 because entry 0 was already added together
                                // with the text.
                                for (int i = 1; i < weather.length(); i++) {
                                    MessageCache.addMessage(new Reply(11, "", weather.getJSONObject(i)),
                                            false, true, false, false);
                                }
                            }
                        }
                        break;
                    }
                    case "finance": {
                        // Finance: data.length() counts keys, so any non-empty data object passes.
                        // A non-empty textRead is shown first as a plain bubble, then a type 14
                        // card holding the whole data object; empty data gives an error reply.
                        if (data.length() > 0) {
                            if (textRead != null && !textRead.equals("")) {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                            }
                            MessageCache.addMessage(new Reply(14, textRead, data), true, true, false, false);
                        } else {
                            MessageCache.addMessage(new Reply(1,
                                    "\u5f88\u62b1\u6b49\uff0c\u91d1\u878d\u670d\u52a1\u51fa\u9519\u4e86"));
                            AppLog.logError("Service error: \"finance\"");
                        }
                        break;
                    }
                    case "news": {
                        // News: the presence and size of news_list are only checked; the card
                        // itself receives the whole data object, not just the list.
                        JSONArray news = data.optJSONArray("news_list");
                        if (news == null || news.length() == 0) {
                            MessageCache.addMessage(new Reply(1,
                                    "\u5f88\u62b1\u6b49\uff0c\u65b0\u95fb\u670d\u52a1\u51fa\u9519\u4e86"));
                            AppLog.logError("Service error: \"news\"");
                        } else {
                            MessageCache.addMessage(new Reply(13, textRead, data), true, true, true);
                        }
                        break;
                    }
                    case "restaurant": {
                        // Restaurant search runs asynchronously in LocationHelper, so this case
                        // ends before any result arrives. Results become one Reply built from the
                        // RestaurantItem list; in onError, errorCode -3 selects one message and
                        // every other code a second one, and the code is logged.
                        final String keyword = data.optString("keyword", null);
                        final String location = data.optString("", null);
                        final String city = data.optString("city", null);
                        LocationHelper.searchFoodNearby(keyword, location, city,
                                new LocationHelper.NearbyResultCallback() {
                                    @Override
                                    public void onResult(List<RestaurantItem> items) {
                                        MessageCache.addMessage(new Reply(items));
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        MessageCache.addMessage(errorCode == -3 ?
                                                new Reply(1, "\u5f88\u62b1\u6b49\uff0c\u5f53\u524d\u57ce\u5e02\u65e0\u6cd5\u67e5\u8be2\u5230\u8be5\u5730\u70b9") :
                                                new Reply(1, "\u5f88\u62b1\u6b49\uff0c\u9910\u9986\u67e5\u8be2\u670d\u52a1\u51fa\u9519\u4e86"));
                                        AppLog.logError("", errorCode);
                                    }
                                });
                        break;
                    }
                    case "nearBy": {
                        // Nearby search is limited to AppConfig.currentCity. The keyword is passed
                        // into the Reply together with the NearByItem list; errors are handled the
                        // same way as for restaurants, with -3 getting its own message.
                        final String keyword = data.optString("", null);
                        final String location = AppConfig.currentCity;
                        LocationHelper.searchPoi(keyword, location, new LocationHelper.PoiResultCallback() {
                            @Override
                            public void onResult(List<NearByItem> items) {
                                MessageCache.addMessage(new Reply(items,keyword));
                            }

                            @Override
                            public void onError(int errorCode) {
                                MessageCache.addMessage(errorCode == -3 ?
                                        new Reply(1, "\u5f88\u62b1\u6b49\uff0c\u5f53\u524d\u57ce\u5e02\u65e0\u6cd5\u67e5\u8be2\u5230\u8be5\u5730\u70b9") :
                                        new Reply(1, "\u5f88\u62b1\u6b49\uff0c\u9644\u8fd1\u67e5\u8be2\u670d\u52a1\u51fa\u9519\u4e86"));
                                AppLog.logError("", errorCode);
                            }
                        });
                        break;
                    }
                    case "child": {
                        // slots is read with getJSONObject, so a reply of this type without slots
                        // throws and ends in the catch-all failure reply. With data present, only
                        // the first song drives playback and the announcement; the whole list is
                        // rebuilt into AppConfig.childSongsJson. Without data, textRead is shown
                        // as plain text.
                        JSONObject slots = json.getJSONObject("slots");
                        if (data != null) {
                            JSONArray songList = data.getJSONArray("song_list");
                            String musicUrl = songList.getJSONObject(0).optString("musicUrl");
                            String songWriter = songList.getJSONObject(0).optString("artist");
                            String songTitle = songList.getJSONObject(0).optString("songName");
                            String songImage = songList.getJSONObject(0).optString("albumIcon");
                            JSONArray songArray = new JSONArray();
                            for (int i = 0; i < songList.length(); i++) {
                                JSONObject song = new JSONObject();
                                // Each entry is copied with only four fields. Artist values that
                                // are empty or contain unknown are replaced, so placeholder artist
                                // names do not reach the song card.
                                song.put("artist", songList.getJSONObject(i).optString("artist").equals("") ||
                                        songList.getJSONObject(i).optString("artist") == null ||
                                        songList.getJSONObject(i).optString("artist").contains("unknown") ?
                                        "" : songList.getJSONObject(i).optString("artist"));
                                song.put("musicUrl", songList.getJSONObject(i).optString("musicUrl"));
                                song.put("songName", songList.getJSONObject(i).optString("songName"));
                                song.put("albumIcon", songList.getJSONObject(i).optString("albumIcon"));
                                songArray.put(song);
                            }
                            JSONObject songListJson = new JSONObject();
                            songListJson.put("song_list", songArray);
                            // Stored in AppConfig rather than a local so the speech callback
                            // below, which runs later, reads the list from there; a newer reply
                            // that replaces it before speech ends changes what the card shows.
                            AppConfig.childSongsJson = songListJson;
                            // The announcement combines a fixed prefix, the album slot and the
                            // first song title; it is final because the speech callbacks capture
                            // it.
                            final String playingText = "\u5373\u5c06\u4e3a\u60a8\u64ad\u653e" + slots.optString("album") + "" + songTitle;
                            // The type 23 card, the PlayMusicEvent and the start of playback all
                            // wait until the announcement has been spoken, so audio begins after
                            // the speech rather than over it. A paused player is released first so
                            // preparePlayback starts from a fresh player.
                            if (AppConfig.xfNoEnoughDay) {
                                TtsPlayer.getInstance().speak(playingText, new TtsPlayer.Callback() {
                                    @Override
                                    public void onDone() {
                                        MessageCache.addMessage(new Reply(23,
                                                        playingText, AppConfig.childSongsJson),
                                                true, true, false, false);
                                        EventBus.getDefault().post(new PlayMusicEvent(musicUrl,
                                                songWriter, songTitle, songImage, false));
                                        if (PlaybackController.isPaused()) {
                                            PlaybackController.release();
                                        }
                                        PlaybackController.preparePlayback(musicUrl);
                                    }
                                });
                            } else {
                                SpeechSynthesizerManager.getInstance().speak(playingText, new SpeakCompletionCallback() {
                                    @Override
                                    public void onFinished() {
                                        MessageCache.addMessage(new Reply(23,
                                                        playingText, AppConfig.childSongsJson),
                                                true, true, false, false);
                                        EventBus.getDefault().post(new PlayMusicEvent(musicUrl,
                                                songWriter, songTitle, songImage, false));
                                        if (PlaybackController.isPaused()) {
                                            PlaybackController.release();
                                        }
                                        PlaybackController.preparePlayback(musicUrl);
                                    }
                                });
                            }
                        } else {
                            MessageCache.addMessage(new Reply(1, textRead));
                        }
                        break;
                    }
                    case "music": {
                        // Music has two sources. When the slots name a song, local tracks are
                        // searched with PlaybackController.findSongs, filtered by the first artist
                        // if one is given. Only when that search finds nothing does control fall
                        // through to the server's song_list in data.
                        JSONObject slots = json.getJSONObject("slots");
                        if (!slots.optString("song", "").equals("")) {
                            final List<Record> songs;
                            JSONArray artistsJson = slots.optJSONArray("artist");
                            if (artistsJson != null && artistsJson.length() >= 1) {
                                String artists = artistsJson.get(0).toString();
                                songs = PlaybackController.findSongs(AppConfig.appContext, slots.optString("song", ""), artists);
                            } else {
                                songs = PlaybackController.findSongs(AppConfig.appContext, slots.optString("song", ""), null);
                            }
                            JSONArray songArray = new JSONArray();
                            // The break that ends this case sits inside this if, so an empty local
                            // result leaves the block and continues to the data branch below
                            // instead of ending the case.
                            if (songs.size() >= 1) {
                                for (int i = 0; i < songs.size(); i++) {
                                    JSONObject song = new JSONObject();
                                    // Record fields map onto the song JSON: extra becomes the
                                    // artist (blanked when empty or containing unknown), summary
                                    // the play URL and title the song name; local tracks get no
                                    // album icon.
                                    song.put("artist", songs.get(i).extra == null ||
                                            songs.get(i).extra.equals("") ||
                                            (songs.get(i).extra).contains("unknown") ?
                                            "" : songs.get(i).extra);
                                    song.put("musicUrl", songs.get(i).summary);
                                    song.put("songName", songs.get(i).title);
                                    song.put("albumIcon", "");
                                    songArray.put(song);
                                }
                                JSONObject songListJson = new JSONObject();
                                songListJson.put("song_list", songArray);
                                AppConfig.musicJson = songListJson;
                                JSONObject jsonObject = songArray.getJSONObject(0);
                                final String musicUrl = jsonObject.optString("musicUrl", "");
                                final String songWriter = jsonObject.optString("artist", "");
                                final String songTitle = jsonObject.optString("songName", "");
                                final String songImage = jsonObject.optString("albumIcon", "");
                                // text_read is added after songListJson was stored in
                                // AppConfig.musicJson; since both names refer to the same object,
                                // musicJson gets the key too.
                                songListJson.put("text_read", "\u5373\u5c06\u4e3a\u60a8\u64ad\u653e" + songWriter + "" + songTitle);
                                final String playingText = "\u5373\u5c06\u4e3a\u60a8\u64ad\u653e" + songWriter + "" + songTitle;
                                if (AppConfig.xfNoEnoughDay) {
                                    TtsPlayer.getInstance().speak(playingText, new TtsPlayer.Callback() {
                                        @Override
                                        public void onDone() {
                                            MessageCache.addMessage(new Reply(12,
                                                            playingText, AppConfig.musicJson),
                                                    true, true, false, false);
                                            // The final event argument is true whenever more than
                                            // one local match was found and false for exactly one.
                                            EventBus.getDefault().post(new PlayMusicEvent(musicUrl,
                                                    songWriter, songTitle, songImage, songs.size() != 1));
                                            if (PlaybackController.isPaused()) {
                                                PlaybackController.release();
                                            }
                                            PlaybackController.preparePlayback(musicUrl);
                                        }
                                    });
                                } else {
                                    SpeechSynthesizerManager.getInstance().speak(playingText, new SpeakCompletionCallback() {
                                        @Override
                                        public void onFinished() {
                                            MessageCache.addMessage(new Reply(12,
                                                            playingText, AppConfig.musicJson),
                                                    true, true, false, false);
                                            EventBus.getDefault().post(new PlayMusicEvent(musicUrl,
                                                    songWriter, songTitle, songImage, songs.size() != 1));

                                            if (PlaybackController.isPaused()) {
                                                PlaybackController.release();
                                            }
                                            PlaybackController.preparePlayback(musicUrl);
                                        }
                                    });
                                }
                                break;
                            }
                        }

                        // Server playlist: data is stored whole in AppConfig.musicJson, and only
                        // the first entry is checked. An empty musicUrl gives the not-found reply
                        // without speaking; otherwise textRead is spoken and the card, event and
                        // playback follow in the completion callback.
                        if (data != null) {
                            JSONArray songList = data.optJSONArray("song_list");
                            if (songList != null && songList.length() >= 1) {
                                try {
                                    AppConfig.musicJson = data;
                                    final JSONObject jsonObject = songList.getJSONObject(0);
                                    final String musicUrl = jsonObject.optString("musicUrl", "");

                                    if (musicUrl.equals("")) {
                                        MessageCache.addMessage(new Reply(1,
                                                "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u9996\u6b4c\u66f2\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
                                    } else {
                                        if (AppConfig.xfNoEnoughDay) {
                                            TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                                @Override
                                                public void onDone() {
                                                    MessageCache.addMessage(new Reply(12,
                                                                    textRead, data),
                                                            true, true, false, false);
                                                    // Missing artist, song name or album icon fall back
                                                    // to fixed placeholder strings in the event rather
                                                    // than failing.
                                                    EventBus.getDefault().post(new PlayMusicEvent(musicUrl, jsonObject.optString("artist", "unknown"),
                                                            jsonObject.optString("songName", "unknown"), jsonObject.optString("albumIcon", "unkown"), true));
                                                    PlaybackController.preparePlayback(musicUrl);
                                                }
                                            });
                                        } else {

                                            SpeechSynthesizerManager.getInstance().speak(textRead, new SpeakCompletionCallback() {
                                                @Override
                                                public void onFinished() {
                                                    MessageCache.addMessage(new Reply(12,
                                                                    textRead, data),
                                                            true, true, false, false);
                                                    EventBus.getDefault().post(new PlayMusicEvent(musicUrl, jsonObject.optString("artist", "unknown"),
                                                            jsonObject.optString("songName", "unknown"), jsonObject.optString("albumIcon", "unkown"), true));
                                                    PlaybackController.preparePlayback(musicUrl);
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u9996\u6b4c\u66f2\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
                            }
                        } else {
                            MessageCache.addMessage(new Reply(1,
                                    "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u9996\u6b4c\u66f2\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
                        }
                        break;

                    }
                    // Radio-style replies require data with a tracks array, otherwise a not-found
                    // reply is shown. The data is kept in AppConfig.radioJson. One path plays
                    // immediately without a spoken prelude; the other adds the type 19 card with a
                    // completion callback so playRadio runs only after textRead has been spoken by
                    // the active engine.
                    case "": {
                        if (data != null && data.optJSONArray("tracks") != null) {
                            AppConfig.radioJson = data;
                            if (textRead.equals("")) {
                                JSONArray tracks = data.optJSONArray("tracks");
                                // tracks cannot be null here because the enclosing check already
                                // required it, so the else-if on play_url_64 only runs when the
                                // array is empty.
                                if (tracks != null && tracks.length() >= 1) {
                                    try {
                                        JSONObject track = tracks.getJSONObject(0);
                                        if (!track.optString("play_url_64", "").equals("")) {
                                            // The card is added only when the first track has a
                                            // play_url_64; a track without one gives the not-found
                                            // reply and nothing plays.
                                            MessageCache.addMessage(new Reply(19, textRead, data), true, true, false, false);
                                            EventBus.getDefault().post(new PlayMusicEvent(track.optString("play_url_64", ""), "",
                                                    "" + track.optString("album_title", "unknown") + ""
                                                            + track.optString("track_title", "unknown"),
                                                    track.optString("cover_url_large", "unkown"), true));
                                            PlaybackController.preparePlayback(track.optString("play_url_64", ""));
                                        } else {
                                            MessageCache.addMessage(new Reply(1,
                                                    "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u4e2a\u8282\u76ee\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (!data.optString("play_url_64", "").equals("")) {
                                    MessageCache.addMessage(new Reply(19, textRead, data), true, true, false, false);
                                    // This event uses the four-argument PlayMusicEvent
                                    // constructor, unlike the track path, which passes true as a
                                    // fifth argument.
                                    EventBus.getDefault().post(new PlayMusicEvent(data.optString("play_url_64", ""), "",
                                            "" + data.optString("album_title", "unknown") + ""
                                                    + data.optString("track_title", "unknown"),
                                            data.optString("cover_url_large", "unkown")));
                                    PlaybackController.preparePlayback(data.optString("play_url_64", ""));
                                } else {
                                    MessageCache.addMessage(new Reply(1,
                                            "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u4e2a\u8282\u76ee\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
                                }
                            } else if (AppConfig.xfNoEnoughDay) {
                                MessageCache.addMessage(new Reply(19, textRead, data), new TtsPlayer.Callback() {
                                    @Override
                                    public void onDone() {
                                        playRadio(data);
                                    }
                                });
                            } else {
                                MessageCache.addMessage(new Reply(19, textRead, data), new SpeakCompletionCallback() {
                                    @Override
                                    public void onFinished() {
                                        playRadio(data);
                                    }
                                });
                            }
                        } else {
                            MessageCache.addMessage(new Reply(1,
                                    "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u4e2a\u8282\u76ee\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
                        }
                        break;
                    }
                    case "cookbook": {
                        // Cookbook: without a keyword, textRead is shown and a web page opens
                        // directly, using data's url or a built-in default. With a keyword, the
                        // keyword itself is posted as the request body to that url, and on success
                        // the response body string is handed to WebActivity with false as the
                        // third argument instead of a URL with true.
                        final String keyword = data.optString("keyword", null);
                        if (TextUtils2.isNullOrEmpty(keyword)) {
                            String url = data.optString("url", "https://m.meishij.net/html5/");
                            MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                            WebActivity.start(AppConfig.appContext, url, true);
                        } else {
                            HttpHelper.postJson(data.optString("url", "https://m.meishij.net/html5/search.php"),
                                    keyword, new Callback() {
                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            if (response.isSuccessful()) {
                                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                                WebActivity.start(AppConfig.appContext, response.body().string(), false);
                                            } else {
                                                MessageCache.addMessage(new Reply(1,
                                                        "\u5f88\u62b1\u6b49\uff0c\u6253\u5f00\u7f51\u9875\u51fa\u9519\u4e86"));
                                                AppLog.logError("Service error: \"cookbook\"\uff08network failure\uff09 statusCode=", response.code());
                                            }
                                            // The response is closed on both status branches; the
                                            // failure callback has no response to close.
                                            response.close();
                                        }

                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            MessageCache.addMessage(new Reply(1,
                                                    "\u5f88\u62b1\u6b49\uff0c\u6253\u5f00\u7f51\u9875\u51fa\u9519\u4e86"));
                                            AppLog.logError("Service error: \"cookbook\"\uff08network failure\uff09");
                                        }
                                    });
                        }
                        break;
                    }
                    case "map": {
                        // Map replies switch on data's operation; unknown operations get a
                        // map-service error reply.
                        switch (operation) {
                            case "TRAFFIC_CONDITION":
                                final String road = data.optString("road", "");
                                // A traffic query needs a city adcode. When none is cached, the
                                // device is located so that a later request finds the code, and a
                                // reply is shown now; the current request is not retried when the
                                // location arrives.
                                if (AppConfig.cityAdcode != null) {
                                    TrafficSearch.OnTrafficSearchListener listener = new TrafficSearch.OnTrafficSearchListener() {
                                        @Override
                                        public void onRoadTrafficSearched(TrafficStatusResult result, int errorCode) {
                                            // Only errorCode 1000 is treated as success. The
                                            // description is shown, and the road name plus the
                                            // latitude and longitude of the first coordinate of
                                            // the first road go to TrafficActivity as a
                                            // three-string extra.
                                            if (errorCode == 1000) {
                                                MessageCache.addMessage(new Reply(1, result.getDescription()));
                                                Intent intent = new Intent(AppConfig.appContext, TrafficActivity.class);
                                                intent.putExtra("data", new String[]{
                                                        road,
                                                        String.valueOf(result.getRoads().get(0).getCoordinates().get(0).getLatitude()),
                                                        String.valueOf(result.getRoads().get(0).getCoordinates().get(0).getLongitude())});
                                                ActivityLauncher.startIntent(intent);
                                            } else {
                                                MessageCache.addMessage(new Reply(1,
                                                        "\u62b1\u6b49\uff0c\u6682\u65f6\u67e5\u8be2\u4e0d\u5230\u8be5\u9053\u8def\u7684\u8def\u51b5\u7684\u4fe1\u606f"));
                                            }
                                        }
                                    };
                                    TrafficSearch trafficSearch = new TrafficSearch(AppConfig.appContext);
                                    trafficSearch.setTrafficSearchListener(listener);
                                    RoadTrafficQuery query = new RoadTrafficQuery(road, AppConfig.cityAdcode, 5);
                                    trafficSearch.loadTrafficByRoadAsyn(query);
                                } else {
                                    LocationHelper.locate(new AMapLocationListener() {
                                        @Override
                                        public void onLocationChanged(AMapLocation aMapLocation) {
                                            // The adcode is cut to its first four characters and
                                            // padded with two zeros, so the code is stored at city
                                            // level: for example 123456 becomes 123400.
                                            AppConfig.cityAdcode = aMapLocation.getAdCode().substring(0, 4) + "00";
                                        }
                                    });
                                    MessageCache.addMessage(new Reply(1, ""));
                                }
                                break;
                            case "position": {
                                // An empty keyword is passed on as null; a non-empty one first
                                // shows textRead. The map screen opens in both cases.
                                String keyword = data.optString("");
                                String city = data.optString("city");
                                if (TextUtils2.isNullOrEmpty(keyword)) {
                                    keyword = null;
                                } else {
                                    MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                }
                                MapLocationActivity.startForPosition(AppConfig.appContext, keyword, city);
                                break;
                            }
                            case "navigation": {
                                // Music that is playing is paused before any navigation prompt is
                                // spoken.
                                if (AppConfig.isRunning && PlaybackController.isPlaying()) {
                                    PlaybackController.pause();
                                }
                                final String toAddress = data.optString("");
                                final String toCity = data.optString("to_city");
                                final String fromAddress = data.optString("from", null);
                                final String fromCity = data.optString("from_city");
                                // Three routes: a city-to-city request without a destination
                                // address, a request with a destination address or city, or an
                                // error reply. Each valid route shows textRead without speaking it
                                // through MessageCache, sets isSpeaking, speaks it with TtsPlayer
                                // whatever xfNoEnoughDay says, and only in onDone either starts
                                // navigation or, if already navigating, posts NaviRestartEvent
                                // with the new endpoints.
                                if ((TextUtils2.isNullOrEmpty(toAddress) && !TextUtils2.isNullOrEmpty(toCity)
                                        && !TextUtils2.isNullOrEmpty(fromCity))) {
                                    if (TextUtils2.isNullOrEmpty(fromAddress)) {
                                        MessageCache.addMessage(new Reply(1, textRead), true, true, true, false);
                                        AppConfig.isSpeaking = true;
                                        TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                            @Override
                                            public void onDone() {
                                                if (AppConfig.isNavigating) {
                                                    EventBus.getDefault().post(new NaviRestartEvent(fromAddress, fromCity, toAddress, toCity));
                                                } else {
                                                    AppConfig.isNavigating = true;
                                                    // Without a from address, fromCity fills both origin
                                                    // arguments and toCity both destination arguments.
                                                    MapNavigationActivity.startNavigationByAddress(AppConfig.appContext, fromCity, fromCity, toCity, toCity);
                                                }

                                            }
                                        });
                                    } else {
                                        MessageCache.addMessage(new Reply(1, textRead), true, true, true, false);
                                        AppConfig.isSpeaking = true;
                                        TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                            @Override
                                            public void onDone() {
                                                if (AppConfig.isNavigating) {
                                                    EventBus.getDefault().post(new NaviRestartEvent(fromAddress, fromCity, toAddress, toCity));
                                                } else {
                                                    AppConfig.isNavigating = true;
                                                    MapNavigationActivity.startNavigationByAddress(AppConfig.appContext, fromAddress, fromCity, toCity, toCity);
                                                }
                                            }
                                        });
                                    }
                                } else if (!TextUtils2.isNullOrEmpty(toAddress) || !TextUtils2.isNullOrEmpty(toCity)) {
                                    MessageCache.addMessage(new Reply(1, textRead), true, true, true, false);
                                    AppConfig.isSpeaking = true;
                                    // Depending on toCity, the destination city is either used as
                                    // given or resolved through a POI lookup. In the lookup,
                                    // onLocated ignores the coordinates and navigates by address
                                    // with toCity; errorCode 123456 substitutes
                                    // AppConfig.currentCity and 123123 substitutes
                                    // AppConfig.suggestedCity as destination city; any other code
                                    // shows a not-found reply and logs the code.
                                    if(toCity.equals("")){
                                        LocationHelper.searchPoiLocation(toAddress, data.optString("to_city"), new LocationHelper.GeoCoordinateCallback() {
                                            @Override
                                            public void onLocated(double latitude, double longitude) {
                                                TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                                    @Override
                                                    public void onDone() {
                                                        if (AppConfig.isNavigating) {
                                                            EventBus.getDefault().post(new NaviRestartEvent(fromAddress, fromCity, toAddress, toCity));
                                                        } else {
                                                            AppConfig.isNavigating = true;
                                                            MapNavigationActivity.startNavigationByAddress(AppConfig.appContext, fromAddress, fromCity, toAddress, toCity);
                                                        }
                                                    }
                                                });

                                            }
                                            @Override
                                            public void onError(int errorCode) {
                                                if (errorCode == 123456) {
                                                    TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                                        @Override
                                                        public void onDone() {
                                                            if (AppConfig.isNavigating) {
                                                                EventBus.getDefault().post(new NaviRestartEvent(fromAddress, fromCity, toAddress, AppConfig.currentCity));
                                                            } else {
                                                                AppConfig.isNavigating = true;
                                                                MapNavigationActivity.startNavigationByAddress(AppConfig.appContext, fromAddress, fromCity, toAddress, AppConfig.currentCity);
                                                            }
                                                        }
                                                    });
                                                }else if(errorCode == 123123){
                                                    TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                                        @Override
                                                        public void onDone() {
                                                            if (AppConfig.isNavigating) {
                                                                EventBus.getDefault().post(new NaviRestartEvent(fromAddress, fromCity, toAddress, AppConfig.suggestedCity));
                                                            } else {
                                                                AppConfig.isNavigating = true;
                                                                MapNavigationActivity.startNavigationByAddress(AppConfig.appContext, fromAddress, fromCity, toAddress, AppConfig.suggestedCity);
                                                            }
                                                        }
                                                    });
                                                }else
                                                {
                                                    MessageCache.addMessage(new Reply(1,
                                                            "\u5f88\u62b1\u6b49\uff0c\u627e\u4e0d\u5230\u76ee\u7684\u5730"));
                                                    Log.e("","errorCode:"+errorCode);
                                                }
                                            }
                                        });
                                    }else {
                                        TtsPlayer.getInstance().speak(textRead, new TtsPlayer.Callback() {
                                            @Override
                                            public void onDone() {
                                                if (AppConfig.isNavigating) {
                                                    EventBus.getDefault().post(new NaviRestartEvent(fromAddress, fromCity, toAddress, toCity));
                                                } else {
                                                    AppConfig.isNavigating = true;
                                                    MapNavigationActivity.startNavigationByAddress(AppConfig.appContext, fromAddress, fromCity, toAddress, toCity);
                                                }
                                            }
                                        });
                                    }

                                } else {
                                    MessageCache.addMessage(new Reply(1,
                                            "\u5f88\u62b1\u6b49\uff0c\u5bfc\u822a\u670d\u52a1\u51fa\u9519\u4e86"));
                                    AppLog.logError("Service error: \"map\"(lack destination)");
                                }
                                break;
                            }
                            default:
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u5730\u56fe\u670d\u52a1\u51fa\u9519\u4e86"));
                                AppLog.logError("Service error: \"map\"");
                                break;
                        }
                        break;
                    }
                    case "web": {
                        // The type 16 card is always added; the web page opens only when data has
                        // a non-empty url.
                        MessageCache.addMessage(new Reply(16, textRead, data), true, true, true);
                        if (data.optString("url") != null && !data.optString("url").equals("")) {
                            WebActivity.start(AppConfig.appContext, data.optString("url", ""), true);
                        }
                        break;
                    }
                    case "call": {
                        // Before handling, the last text in the chat is replaced using data's name
                        // and originalName.
                        MessageCache.replaceLastText(data.optString("name"), data.optString("originalName"));
                        switch (operation) {
                            case "call": {
                                JSONArray candidates = data.optJSONArray("candidates");
                                String name = data.optString("name");
                                String number = data.optString("");
                                // Local contact lookup runs only when the server gave neither a
                                // number nor candidates. A SecurityException from the lookup
                                // returns from the whole method after a missing-permission reply,
                                // so nothing after the switch runs.
                                if (TextUtils2.isNullOrEmpty(number) && (candidates == null || candidates.equals(""))) {
                                    if (!TextUtils2.isNullOrEmpty(name)) {
                                        try {
                                            number = CallerMatcher.findNumberByName(name);
                                        } catch (SecurityException e) {
                                            MessageCache.addMessage(new Reply(1,
                                                    "\u7f3a\u5c11\u8bfb\u53d6\u8054\u7cfb\u4eba\u6743\u9650\uff0c\u65e0\u6cd5\u67e5\u8be2\u8054\u7cfb\u4eba"));
                                            return;
                                        }
                                    } else {
                                        name = "";
                                    }
                                }
                                // Without a number: with no name and no candidates the user is
                                // asked whom to call; with a name but no candidates the name is
                                // reported; with candidates a list or a direct call follows.
                                if (TextUtils2.isNullOrEmpty(number)) {
                                    // isAutoListen is set on both the missing-number and the
                                    // known-number paths; dialPending reads it after speech to
                                    // decide whether the call is actually placed.
                                    AppConfig.isAutoListen = true;
                                    if (name.equals("") && (candidates == null || candidates.equals(""))) {
                                        MessageCache.addMessage(new Reply(1,
                                                "\u8bf7\u95ee\u4f60\u60f3\u62e8\u6253\u7ed9\u8c01\uff1f"));
                                        break;
                                    }
                                    if (candidates == null || candidates.equals("")) {
                                        String tmp = "" + name;
                                        MessageCache.addMessage(new Reply(1, tmp));
                                        break;
                                    }
                                    JSONArray candidate = data.optJSONArray("candidates");
                                    int num = candidate.length();
                                    List<CallItem> itemList = new ArrayList<>(num);
                                    String text_read = null;
                                    String firstNumber = null;
                                    boolean duplicate = false;
                                    // Agreement check over the candidates: entry 0 sets
                                    // firstNumber, and every later entry must carry the same value
                                    // under the same key. Example with values A,A,A: true at i=1
                                    // and stays true. A,A,B: true at i=1, false at i=2. A,B,A:
                                    // false at i=1, and at i=2 the match leaves it false because
                                    // only i == 1 can turn it on. A single candidate leaves it
                                    // false.
                                    for(int i=0;i<candidate.length();i++) {
                                        JSONObject candidateJson = candidate.optJSONObject(i);
                                        if(i == 0){
                                            text_read = candidateJson.optString("name");
                                            firstNumber = candidateJson.optString("");
                                        }
                                        if(i>0){
                                            if(firstNumber.equals(candidateJson.optString(""))){
                                                firstNumber = candidateJson.optString("");
                                                duplicate = i == 1 || duplicate;
                                            }else{
                                                duplicate = false;
                                            }
                                        }
                                        if (candidateJson != null) {
                                            itemList.add(new CallItem(candidateJson));
                                            // textReadExtra is appended to, not replaced, so the
                                            // numbered list follows whatever text_read_1 the
                                            // server sent; entries are numbered from 1.
                                            textReadExtra += (i+1)+","+candidateJson.optString("name","")+""+candidateJson.optString("num","")+"";
                                        }
                                    }
                                    // When the candidates disagree, the numbered list is shown as
                                    // a type 18 card for the user to choose from, and nothing is
                                    // dialled.
                                    if(!duplicate) {
                                        MessageCache.addMessage(new Reply(18, textReadExtra, data), true, true, false);
                                        break;
                                    }
                                    // When every candidate agrees, a call card built from the
                                    // first name and a cancel card tagged CallCancel are added,
                                    // and the call goes ahead without asking.
                                    AppConfig.isTtsReady = true;
                                    String tmp = "" + text_read + "";
                                    MessageCache.addMessage(new Reply(18, tmp,data),true,false, true);
                                    MessageCache.addMessage(new Reply(20,""),"CallCancel");
                                    // prefer the first candidate that is not a landline, else the first one
                                    int index = 0;
                                    while (index < candidate.length()
                                            && TextUtils2.isLandlineNumber(candidate.optJSONObject(index).optString("num"))) {
                                        index++;
                                    }
                                    // Example: for candidates [landline, landline] the index runs
                                    // to 2 and is reset to 0; for [landline, mobile] it stops at
                                    // 1.
                                    if (index >= candidate.length()) {
                                        index = 0;
                                    }
                                    SystemActions.callContact(candidate.optJSONObject(index).optString("num"),candidate.optJSONObject(index).optString("name"));
                                }else {
                                    AppConfig.isAutoListen = true;
                                    // A single known number is wrapped in the same candidates
                                    // array shape the server uses, so the type 18 card can show it
                                    // the same way as a server candidate.
                                    JSONObject callData = new JSONObject();
                                    JSONArray finding_person = new JSONArray();
                                    JSONObject person = new JSONObject();
                                    try {
                                        person.put("num", number);
                                        person.put("name", name);
                                        finding_person.put(person);
                                        callData.put("candidates", finding_person);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String tmp = "" + name + "";
                                    MessageCache.addMessage(new Reply(18, tmp,callData),true,false,true);
                                    MessageCache.addMessage(new Reply(20,""),"CallCancel");
                                    SystemActions.callContact(number,name);
                                }
                                // Set only on paths that reach a dial attempt or list candidates;
                                // the earlier breaks that ask who to call leave it unchanged.
                                candidateSelectPending=true;
                                break;
                            }
                            case "history": {
                                MessageCache.addMessage(new Reply(1, textRead));
                                SystemActions.openCallLog();
                                break;
                            }
                            default:
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u7535\u8bdd\u670d\u52a1\u51fa\u9519\u4e86"));
                                AppLog.logError("Service error: \"call\"");
                                break;
                        }
                        break;
                    }
                    case "message": {
                        // More than one candidate: each candidate object gets the content and a
                        // type tag, plus its index when the content check matches. These objects
                        // are the ones inside data's array, so the card built from data carries
                        // the added keys. If isTtsReady is false a numbered list is appended to
                        // textRead and shown; if the dialog has ended, a no-match reply is shown
                        // instead.
                        JSONArray candidates = data.optJSONArray("candidates");
                        String targetNumber;
                        String name = data.optString("name");
                        String number = data.optString("");
                        String msgContent = data.optString("content", "");
                        if(candidates != null && (!candidates.equals("")) && candidates.length()>1){
                            JSONArray smsCandidates = new JSONArray();
                            for(int i=0;i<candidates.length();i++){
                                JSONObject candidateJson = (JSONObject) candidates.opt(i);
                                candidateJson.put("content",msgContent);
                                candidateJson.put("type","sms");
                                if(msgContent.equals(""))
                                    candidateJson.put("index",i);
                                smsCandidates.put(i,candidateJson);
                            }
                            JSONArray candidate = data.optJSONArray("candidates");
                            int num = candidate.length();
                            List<CallItem> itemList = new ArrayList<>(num);
                            if(!AppConfig.isTtsReady) {
                                for (int i = 0; i < candidate.length(); i++) {
                                    JSONObject candidateJson = candidate.optJSONObject(i);
                                    if (candidateJson != null) {
                                        itemList.add(new CallItem(candidateJson));
                                        textRead += (i+1)+","+candidateJson.optString("name","")+":"+candidateJson.optString("num","")+"";
                                    }
                                }
                                MessageCache.addMessage(new Reply(18, textRead, data), true, true, false);
                            }else{
                                String tmp1="\u672a\u5339\u914d\u5230\u8054\u7cfb\u4eba\uff0c \u9000\u51fa\u77ed\u4fe1\u64cd\u4f5c";
                                MessageCache.addMessage(new Reply(1, tmp1),true,true,false);
                            }
                            break;
                        }
                        // The target number is resolved as in the call case: a local lookup by
                        // name runs only when the server gave neither a number nor candidates.
                        if (TextUtils2.isNullOrEmpty(number) && (candidates == null || candidates.equals(""))) {
                            if (!TextUtils2.isNullOrEmpty(name)) {
                                targetNumber = CallerMatcher.findNumberByName(name);
                            } else {
                                targetNumber = number;
                                name = "";
                            }
                        } else {
                            targetNumber = number;
                        }
                        // With both a number and content, SEND_SMS permission is requested. On
                        // grant the draft goes into the static fields and awaitingSmsConfirm
                        // switches sendMessage into confirmation mode for the next input; on
                        // denial a reply asks for the permission and no draft is stored.
                        if (!TextUtils2.isNullOrEmpty(targetNumber) && !TextUtils2.isNullOrEmpty(msgContent)) {
                            final String name_tmp = name;
                            final String number_tmp =targetNumber;
                            final String content_tmp = msgContent;
                            PermissionHelper.requestPermission(Manifest.permission.SEND_SMS, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    smsContent = content_tmp;
                                    smsName = name_tmp;
                                    smsNumber = number_tmp;
                                    MessageCache.addMessage(new Reply(1, "" + name_tmp + ":"
                                            + number_tmp + "" + content_tmp+"\u3002\u662f\u5426\u786e\u8ba4\u53d1\u9001\uff1f"),true,true,true);
                                    awaitingSmsConfirm = true;
                                    // isTtsReady is set false together with the confirm flag,
                                    // while the send question is waiting for an answer.
                                    AppConfig.isTtsReady = false;
                                }

                                @Override
                                public void onDenied(int requestCode) {
                                    MessageCache.addMessage(new Reply(1,
                                            "\u7f3a\u5c11\u53d1\u9001\u77ed\u4fe1\u7684\u6743\u9650\uff0c\u8bf7\u5141\u8bb8\u6743\u9650"));
                                }
                            });
                        } else if (TextUtils2.isNullOrEmpty(targetNumber)) {
                            // No number: a known name gets a not-found reply naming it; no content
                            // and no candidates gets a question asking for both; candidates
                            // present with no name returns without a reply; anything else asks
                            // only for the recipient.
                            if (!TextUtils2.isNullOrEmpty(name))
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u672a\u67e5\u8be2\u5230\u8054\u7cfb\u4eba"+name));
                            else if ((TextUtils2.isNullOrEmpty(msgContent)) && (candidates == null || candidates.equals("")))
                                MessageCache.addMessage(new Reply(1,
                                        "\u8bf7\u95ee\u60a8\u60f3\u53d1\u9001\u77ed\u4fe1\u7ed9\u8c01\uff0c\u53d1\u9001\u4ec0\u4e48\u5185\u5bb9\uff1f"));
                            else if((candidates != null && (!candidates.equals(""))) )
                                return;
                            else
                                MessageCache.addMessage(new Reply(1,
                                        "\u8bf7\u95ee\u60a8\u60f3\u53d1\u9001\u77ed\u4fe1\u7ed9\u8c01\uff1f"));
                        } else {
                            // A number but no content: the user is asked what to send.
                            MessageCache.addMessage(new Reply(1,
                                    "\u8bf7\u95ee\u60a8\u60f3\u53d1\u9001\u4ec0\u4e48\u5185\u5bb9\uff1f"));
                        }
                        break;
                    }
                    case "contact": {
                        String name = data.optString("name");
                        String number = data.optString("");
                        switch (operation) {
                            case "add": {
                                // When a name is present, lookup by name decides between inserting
                                // a new contact and editing the existing one's number. The reply
                                // text is trimmed, so a missing name or number leaves no stray
                                // spaces.
                                if (TextUtils2.isNullOrEmpty(name)) {
                                    SystemActions.addContact(name, number);
                                    MessageCache.addMessage(new Reply(1, ("" + name + " " + number).trim()),
                                            true, true, true);
                                } else {
                                    String id = CallerMatcher.lookup(name, true);
                                    if (TextUtils2.isNullOrEmpty(id)) {
                                        SystemActions.addContact(name, number);
                                        MessageCache.addMessage(new Reply(1, ("" + name + " " + number).trim()),
                                                true, true, true);
                                    } else {
                                        SystemActions.editContact(id, number);
                                        MessageCache.addMessage(new Reply(1, "" + name),
                                                true, true, true);
                                    }
                                }
                                break;
                            }
                            case "find_field": {
                                // Looks up whichever side is missing: number from name, or name
                                // from number. When both are given the number wins and the name is
                                // looked up from it.
                                if (TextUtils2.isNullOrEmpty(name) &&
                                        TextUtils2.isNullOrEmpty(number)) {
                                    MessageCache.addMessage(new Reply(1, "\u672a\u67e5\u627e\u5230\u8054\u7cfb\u4eba"));
                                } else if (TextUtils2.isNullOrEmpty(number)) {
                                    number = CallerMatcher.findNumberByName(name);
                                    if (TextUtils2.isNullOrEmpty(number)) {
                                        MessageCache.addMessage(new Reply(1, "\u672a\u67e5\u627e\u5230\u8054\u7cfb\u4eba"));
                                    } else {
                                        MessageCache.addMessage(new Reply(1, ("" + name + " " + number).trim()));
                                    }
                                } else {
                                    name = CallerMatcher.findNameByNumber(number);
                                    if (TextUtils2.isNullOrEmpty(name)) {
                                        MessageCache.addMessage(new Reply(1, "\u672a\u67e5\u627e\u5230\u8054\u7cfb\u4eba"));
                                    } else {
                                        MessageCache.addMessage(new Reply(1, ("" + name + " " + number).trim()));
                                    }
                                }
                                break;
                            }
                            case "delete": {
                                if (TextUtils2.isNullOrEmpty(name) &&
                                        TextUtils2.isNullOrEmpty(number)) {
                                    MessageCache.addMessage(new Reply(1, "\u672a\u67e5\u627e\u5230\u8054\u7cfb\u4eba"));
                                } else {
                                    // The contact id is found by number when one is given,
                                    // otherwise by name. The contact is only opened with
                                    // showContact; this code does not remove it.
                                    String id = TextUtils2.isNullOrEmpty(number) ?
                                            CallerMatcher.lookup(name, true) :
                                            CallerMatcher.lookup(number, false);
                                    if (TextUtils2.isNullOrEmpty(id)) {
                                        MessageCache.addMessage(new Reply(1, "\u672a\u67e5\u627e\u5230\u8054\u7cfb\u4eba"));
                                    } else {
                                        SystemActions.showContact(id);
                                        MessageCache.addMessage(new Reply(1, ("" + name + " " + number).trim()),
                                                true, true, true);
                                    }
                                }
                                break;
                            }
                            default:
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u6682\u4e0d\u652f\u6301\u8be5\u8054\u7cfb\u4eba\u670d\u52a1"));
                                AppLog.logError("Service error: \"contact\"");
                                break;
                        }
                        break;
                    }
                    case "alarm": {
                        switch (operation) {
                            case "set": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                // Missing hour or minute default to -1, which setAlarm drops as
                                // out of range, so the clock app receives only the fields that
                                // were present.
                                SystemActions.setAlarm(data.optInt("hour", -1),
                                        data.optInt("minute", -1),
                                        data.optString("repeat_days"));
                                break;
                            }
                            case "show": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                SystemActions.showAlarms();
                                break;
                            }
                            case "cancel": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                // The same -1 defaults apply; dismissAlarm attaches only the
                                // values in range.
                                SystemActions.dismissAlarm(data.optInt("hour", -1),
                                        data.optInt("minute", -1));
                                break;
                            }
                            case "timer": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                // length is in seconds and defaults to 300, five minutes, when
                                // absent.
                                SystemActions.setTimer(data.optInt("length", 300));
                                break;
                            }
                            default:
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u95f9\u949f\u670d\u52a1\u51fa\u9519\u4e86"));
                                AppLog.logError("Service error: \"alarm\"");
                                break;
                        }
                        break;
                    }
                    case "schedule": {
                        switch (operation) {
                            case "show": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                // A missing time_start of -1 makes showCalendarDay fall back to
                                // the current time.
                                SystemActions.showCalendarDay(data.optLong("time_start", -1));
                                break;
                            }
                            case "set": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                // The content becomes the event title; begin and end are attached
                                // only when they lie in the future.
                                SystemActions.insertCalendarEvent(data.optString("content"),
                                        data.optLong("time_start", -1),
                                        data.optLong("time_end", -1));
                                break;
                            }
                            case "cancel": {
                                MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                // Opens the matching event if one is found for the range, else the
                                // day of time_start.
                                SystemActions.showCalendarRange(data.optLong("time_start", -1),
                                        data.optLong("time_end", -1));
                                break;
                            }
                            default:
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u65e5\u7a0b\u670d\u52a1\u51fa\u9519\u4e86"));
                                AppLog.logError("Service error: \"schedule\"");
                                break;
                        }
                        break;
                    }
                    case "launch": {
                        final String keyword = data.optString("keyword");
                        if (!TextUtils2.isNullOrEmpty(keyword)) {
                            // The spoken keyword is mapped to a package name. No match and a
                            // failed launch both give a reply naming the keyword and an error log;
                            // only a successful launch shows textRead.
                            String pkgName = ActivityLauncher.findPackage(keyword);
                            if (TextUtils2.isNullOrEmpty(pkgName)) {
                                MessageCache.addMessage(new Reply(1, "" + keyword));
                                AppLog.logError("Service error: \"application\"(no matching application)");
                            } else {
                                if (ActivityLauncher.launchApp(pkgName)) {
                                    MessageCache.addMessage(new Reply(1, textRead), true, true, true);
                                } else {
                                    MessageCache.addMessage(new Reply(1, "" + keyword));
                                    AppLog.logError("Service error: \"application\"launching failed)");
                                }
                            }
                        } else {
                            MessageCache.addMessage(new Reply(1,
                                    "\u5f88\u62b1\u6b49\uff0c\u6253\u5f00\u5e94\u7528\u670d\u52a1\u51fa\u9519\u4e86"));
                            AppLog.logError("Service error: \"application\"");
                        }
                        break;
                    }

                    case "settings": {
                        // Volume, bluetooth and wifi go straight to SystemActions; brightness
                        // checks write permission first. network and airplane_mode only explain
                        // that the change must be made by hand and return, as does the default, so
                        // textRead after the switch is shown only for the first four options and
                        // for network values that open settings.
                        String setting = data.optString("option");
                        String param = data.optString("value");
                        switch (setting) {
                            case "volume":
                                SystemActions.setVolume(param);
                                break;
                            case "brightness":
                                setBrightness(param);
                                break;
                            case "bluetooth":
                                SystemActions.setBluetooth(param);
                                break;
                            case "wifi":
                                SystemActions.setWifi(param);
                                break;
                            case "network": {
                                if (!param.equals("") && !param.equals("off")) {
                                    SystemActions.openWirelessSettings(param);
                                    break;
                                }
                                String action = param.equals("") ? "" : "";
                                String param_tmp = "\u7531\u4e8eandroid\u7cfb\u7edf\u5b89\u5168\u673a\u5236\uff0c\u65e0\u6cd5\u81ea\u52a8"
                                        + action + "\u79fb\u52a8\u7f51\u7edc\uff0c\u8bf7\u624b\u52a8" + action;
                                MessageCache.addMessage(new Reply(1, param_tmp));
                                return;
                            }
                            case "airplane_mode": {
                                String action = param.equals("") ? "" : "";
                                String param_tmp = "\u7531\u4e8eandroid\u7cfb\u7edf\u5b89\u5168\u673a\u5236\uff0c\u65e0\u6cd5\u81ea\u52a8"
                                        + action + "\u98de\u884c\u6a21\u5f0f\uff0c\u8bf7\u624b\u52a8" + action;
                                MessageCache.addMessage(new Reply(1, param_tmp));
                                return;
                            }
                            default:
                                MessageCache.addMessage(new Reply(1,
                                        "\u5f88\u62b1\u6b49\uff0c\u7cfb\u7edf\u8bbe\u7f6e\u670d\u52a1\u51fa\u9519\u4e86"));
                                AppLog.logError("Service error: \"application\" system settings failed)");
                                return;
                        }
                        MessageCache.addMessage(new Reply(1, textRead));
                        break;
                    }

                    case "dialogue": {
                        // Each playback operation checks AppConfig.isRunning; when nothing is
                        // running a reply explains it and no playback call is made. Operations not
                        // listed here produce no reply at all.
                        switch (operation) {
                            case "stop":
                                if (AppConfig.isRunning) {
                                    // Stopping goes through an EventBus TextHolder rather than a
                                    // direct PlaybackController call.
                                    EventBus.getDefault().post(new TextHolder("MediaStop"));
                                    MessageCache.addMessage(new Reply(1, ""));
                                } else
                                    MessageCache.addMessage(new Reply(1, ""));
                                break;
                            case "next":
                                if (AppConfig.isRunning) {
                                    PlaybackController.playNext();
                                    MessageCache.addMessage(new Reply(1, ""));
                                } else
                                    MessageCache.addMessage(new Reply(1, "\u5f53\u524d\u6ca1\u6709\u6b63\u5728\u64ad\u653e\u7684\u97f3\u9891"));
                                break;
                            case "pre":
                                if (AppConfig.isRunning) {
                                    PlaybackController.playPrevious();
                                    MessageCache.addMessage(new Reply(1, ""));
                                } else
                                    MessageCache.addMessage(new Reply(1, "\u5f53\u524d\u6ca1\u6709\u6b63\u5728\u64ad\u653e\u7684\u97f3\u9891"));
                                break;
                            case "repeat":
                                if (AppConfig.isRunning) {
                                    // Replay waits until the reply has been spoken, using
                                    // whichever engine xfNoEnoughDay selects, so the track
                                    // restarts after the speech.
                                    if (AppConfig.xfNoEnoughDay)
                                        MessageCache.addMessage(new Reply(1, ""),
                                                new TtsPlayer.Callback() {
                                                    @Override
                                                    public void onDone() {
                                                        PlaybackController.replay();
                                                    }
                                                });
                                    else
                                        MessageCache.addMessage(new Reply(1, ""),
                                                new SpeakCompletionCallback() {
                                                    @Override
                                                    public void onFinished() {
                                                        PlaybackController.replay();
                                                    }
                                                });
                                } else
                                    MessageCache.addMessage(new Reply(1, "\u5f53\u524d\u6ca1\u6709\u6b63\u5728\u64ad\u653e\u7684\u97f3\u9891"));
                                break;
                            case "pause":
                                // isLocked is cleared even when nothing is running; suspended is
                                // set before pause() is called.
                                AppConfig.isLocked = false;
                                if (AppConfig.isRunning) {
                                    PlaybackController.suspended = true;
                                    PlaybackController.pause();
                                    MessageCache.addMessage(new Reply(1, ""));
                                } else
                                    MessageCache.addMessage(new Reply(1, ""));
                                break;
                            case "continue":
                                if (AppConfig.isRunning) {
                                    MessageCache.addMessage(new Reply(1, ""));
                                    // continue only clears suspended and shows a reply; no resume
                                    // call is made in this method.
                                    PlaybackController.suspended = false;
                                } else
                                    MessageCache.addMessage(new Reply(1, "\u5f53\u524d\u6ca1\u6709\u6b63\u5728\u64ad\u653e\u7684\u97f3\u9891"));
                                break;
                        }
                        break;
                    }
                    default:
                        MessageCache.addMessage(new Reply(1,
                                "\u5f88\u62b1\u6b49\uff0c\u8fd9\u4e2a\u95ee\u9898\u76ee\u524d\u6211\u8fd8\u4e0d\u4f1a"));
                        AppLog.logError("Unsupported SERVICE: \"%s\"", service);
                        break;
                }
            } else {
                // A result_code other than 1 forces isTtsReady to true, overriding the
                // is_dialog_end value read above, and shows a generic failure reply.
                AppConfig.isTtsReady = true;
                MessageCache.addMessage(new Reply(1, "\u5f88\u62b1\u6b49\uff0c\u6211\u597d\u50cf\u77ed\u8def\u4e86\u4e00\u4e0b"));
                AppLog.logError("ReturnCode is ERROR! message: %s", json.optString("text_read"));
            }
        } catch (Exception e) {
            // Catch-all for parsing and dispatch errors anywhere above, including exceptions from
            // getJSONObject and null data; the speech stop at the start has already happened.
            MessageCache.addMessage(new Reply(1, "\u5f88\u62b1\u6b49\uff0c\u6211\u597d\u50cf\u77ed\u8def\u4e86\u4e00\u4e0b"));
            AppLog.logError("Exceptions happens when handling response! Exception: %s", e.toString());
        }

    }

    // Plays the first radio track, or the program itself when no track list is given
    private static void playRadio(JSONObject data) {
        // Called from speech callbacks, after textRead has been spoken. A JSONException while
        // reading the first track is only printed, and the user sees no reply in that case.
        JSONArray tracks = data.optJSONArray("tracks");
        if (tracks != null && tracks.length() >= 1) {
            try {
                String playUrl = tracks.getJSONObject(0).optString("play_url_64", "");
                EventBus.getDefault().post(new PlayMusicEvent(playUrl, "",
                        "" + tracks.getJSONObject(0).optString("album_title", "unknown") + ""
                                + tracks.getJSONObject(0).optString("track_title", "unknown"),
                        tracks.getJSONObject(0).optString("cover_url_large", "unkown"), true));
                PlaybackController.preparePlayback(playUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Without a usable track list, play_url_64 on data itself is tried; if that is empty too,
        // the not-found reply is shown.
        if (!data.optString("play_url_64", "").equals("")) {
            EventBus.getDefault().post(new PlayMusicEvent(data.optString("play_url_64", ""), "",
                    "" + data.optString("album_title", "unknown") + ""
                            + data.optString("track_title", "unknown"),
                    data.optString("cover_url_large", "unkown")));
            PlaybackController.preparePlayback(data.optString("play_url_64", ""));
            return;
        }
        MessageCache.addMessage(new Reply(1,
                "\u5f88\u62b1\u6b49,\u6682\u65f6\u627e\u4e0d\u5230\u8fd9\u4e2a\u8282\u76ee\uff0c\u6362\u4e00\u4e2a\u8bd5\u8bd5\u5427"));
    }

    /**
     * From Android M, changing system brightness needs the WRITE_SETTINGS special permission.
     * Without it a reply is shown and the app's page in the manage-write-settings screen opens;
     * the requested change is dropped, not queued, so the user must ask again after granting.
     */
    private static void setBrightness(final String param) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(AppConfig.appContext)) {
            MessageCache.addMessage(new Reply(1, ""));
            Uri packageUri = Uri.parse("package:" + AppConfig.appContext.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri);
            ActivityLauncher.startIntent(intent);
        } else {
            SystemActions.setScreenBrightness(param);
        }
    }

    /**
     * Set by the message case after SEND_SMS is granted, and cleared by sendMessage on confirm, on
     * decline or on the second unrecognised answer.
     */
    static boolean awaitingSmsConfirm;

    /**
     * The SMS draft, written on permission grant and read only when the user confirms; it is not
     * cleared after sending, so it holds the last draft until the next one replaces it.
     */
    static String smsContent;
    static String smsName;
    static String smsNumber;
    /**
     * Counts unrecognised confirmation answers; starts at 1 and is reset to 1 only when the send
     * is cancelled for that reason.
     */
    static int retryCount=1;
    private static boolean candidateSelectPending;
    /**
     * Overwritten at the start of every handleServerResponse and modified in place by the weather
     * and message cases; speech callbacks read it later, so they see the latest reply's text.
     */
    private static String textRead;
    /**
     * Filled from text_read_1 and extended in place by the call case with the numbered candidate
     * list.
     */
    private static String textReadExtra;

    /**
     * Static helpers that turn a parsed request into Android intents or system-service calls. Most
     * launch through ActivityLauncher.startIntent and, when it returns false, post a NoticeEvent
     * saying no suitable app is installed. callTarget and callIntent carry a prepared call from
     * callContact to dialPending.
     */
    public static class SystemActions {

        public static void openCallLog() {
            // ACTION_VIEW on the call-log content URI opens the call history; the result of
            // startIntent is not checked here, so a failure shows no notice.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(CallLog.Calls.CONTENT_URI);
            ActivityLauncher.startIntent(intent);
        }

        public static void setTimer(int seconds) {
            // ACTION_SET_TIMER exists from KitKat; the length is passed in seconds. Older devices
            // only open the alarm app, and the length is lost.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(AlarmClock.ACTION_SET_TIMER);
                intent.putExtra(AlarmClock.EXTRA_LENGTH, seconds);
                if (!ActivityLauncher.startIntent(intent)) {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u95f9\u949f\u5e94\u7528"));
                }
            } else {
                openAlarmApp();
            }
        }

        public static void dismissAlarm(int hour, int minutes) {
            // ACTION_DISMISS_ALARM with time search mode needs API 23. Hour and minute are
            // attached only when in range, so the -1 defaults from missing fields are left out.
            // Below M the alarm list is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
                intent.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_TIME);
                if (hour >= 0 && hour < 24)
                    intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
                if (minutes >= 0 && minutes < 60)
                    intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);
                if (!ActivityLauncher.startIntent(intent)) {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u95f9\u949f\u5e94\u7528"));
                }
            } else {
                showAlarms();
            }
        }

        /**
         * Builds an ACTION_SET_ALARM intent. Vibrate and repeat days are added only from KitKat;
         * hour and minute only when in range, so hour 24 or minute -1 are omitted and left to the
         * clock app.
         */
        public static void setAlarm(int hour, int minutes, String repeat) {
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                intent.putExtra(AlarmClock.EXTRA_VIBRATE, true);
            if (hour >= 0 && hour < 24)
                intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
            if (minutes >= 0 && minutes < 60)
                intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Repeat values: every weekend gives Saturday and Sunday, every day all seven
                // days, and any other value starting with every is parsed from the text after its
                // first six characters, so every monday passes monday to parseWeekday. A parse
                // result of -1, or a value not starting with every, adds no repeat days.
                switch (repeat) {
                    case "every weekend": {
                        // Double-brace initialisation creates an anonymous ArrayList subclass; it
                        // is still an ArrayList of Integer, which is what the EXTRA_DAYS putExtra
                        // overload takes.
                        ArrayList<Integer> days = new ArrayList<Integer>() {{
                            add(Calendar.SUNDAY);
                            add(Calendar.SATURDAY);
                        }};
                        intent.putExtra(AlarmClock.EXTRA_DAYS, days);
                        break;
                    }
                    case "every day": {
                        ArrayList<Integer> days = new ArrayList<Integer>() {{
                            add(Calendar.SUNDAY);
                            add(Calendar.MONDAY);
                            add(Calendar.TUESDAY);
                            add(Calendar.WEDNESDAY);
                            add(Calendar.THURSDAY);
                            add(Calendar.FRIDAY);
                            add(Calendar.SATURDAY);
                        }};
                        intent.putExtra(AlarmClock.EXTRA_DAYS, days);
                        break;
                    }
                    default: {
                        if (repeat.startsWith("every")) {
                            final int day = DateUtils.parseWeekday(repeat.substring(6));
                            if (day != -1) {
                                ArrayList<Integer> days = new ArrayList<Integer>() {{
                                    add(day);
                                }};
                                intent.putExtra(AlarmClock.EXTRA_DAYS, days);
                            }
                        }
                        break;
                    }
                }
            }

            if (!ActivityLauncher.startIntent(intent)) {
                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u95f9\u949f\u5e94\u7528"));
            }
        }

        public static void showCalendarDay(long time) {
            // A negative time means the time was not given and becomes now; the calendar time URI
            // takes epoch milliseconds.
            if (time < 0)
                time = System.currentTimeMillis();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("content://com.android.calendar/time/" + time));
            if (!ActivityLauncher.startIntent(intent)) {
                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u65e5\u5386\u5e94\u7528"));
            }
        }

        public static void showCalendarRange(long begin, long end) {
            // If eventIdForRange returns an id, that event opens directly; otherwise the calendar
            // day of begin is shown, which with -1 becomes today.
            String eventId = CallerMatcher.eventIdForRange(begin, end);
            if (TextUtils2.isNullOrEmpty(eventId)) {
                showCalendarDay(begin);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, eventId));
                if (!ActivityLauncher.startIntent(intent)) {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u65e5\u5386\u5e94\u7528"));
                }
            }
        }

        /**
         * The contact id is appended to the contacts content URI and opened with ACTION_VIEW.
         */
        public static void showContact(String contactId) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId));
            if (!ActivityLauncher.startIntent(intent)) {
                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u8054\u7cfb\u4eba\u5e94\u7528"));
            }
        }

        /**
         * A begin time in the past or missing, including -1, marks the event all-day instead of
         * setting a begin; an end time is attached only if it lies in the future. Example: begin
         * -1 and end -1 give an all-day event with no times, while a future begin and past end
         * give a begin only.
         */
        public static void insertCalendarEvent(String content, long begin, long end) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            if (!TextUtils2.isNullOrEmpty(content))
                intent.putExtra(CalendarContract.Events.TITLE, content);
            long cur = System.currentTimeMillis();
            if (begin > cur)
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
            else
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
            if (end > cur)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
            if (!ActivityLauncher.startIntent(intent))
                EventBus.getDefault()

                        .post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u65e5\u5386\u5e94\u7528"));
        }

        /**
         * Written by callContact's permission callback and read by dialPending when speech ends; a
         * second callContact before that overwrites both, so the later call is the one dialled.
         */
        static String callTarget;
        static Intent callIntent;

        /**
         * Requires CALL_PHONE. On grant it builds the ACTION_CALL intent, picks a SIM account when
         * one is available, pauses playback, sets the speech and mute flags, and either dials
         * through dialPending or, when contacts were never uploaded and recording is off, posts
         * ContactsNotUploadedEvent and leaves the prepared call in callIntent.
         */
        public static void callContact(final String number, final String name) {
            PermissionHelper.requestPermission(Manifest.permission.CALL_PHONE, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("" + number));
                    // firstSim selects phone account 0, otherwise account 1; the account handle is
                    // attached only from API 23.
                    if (NetworkUtils.hasPhoneAccounts() && NetworkUtils.getPhoneAccounts() != null) {
                        if (AppConfig.firstSim) {
                            if (Build.VERSION.SDK_INT >= 23)
                                callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, NetworkUtils.getPhoneAccounts().get(0));
                        } else {
                            if (Build.VERSION.SDK_INT >= 23)
                                callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, NetworkUtils.getPhoneAccounts().get(1));
                        }
                    }
                    // Playback that is paused or playing is paused, so the player is not left
                    // running under the call announcement.
                    if (PlaybackController.isPaused() || PlaybackController.isPlaying())
                        PlaybackController.pause();
                    AppConfig.isTtsReady = true;
                    AppConfig.isMuted = true;
                    AppConfig.isStarted = true;
                    // The announced target is the name, falling back to the number when the name
                    // check matches.
                    callTarget = name.equals("") ? number : name;
                    // A stored LAST_CONTACT_UPDATE_TIME of 0, or none, blocks the immediate dial
                    // unless isRecording is set.
                    long lastUpdateTime = PreferenceStore.getLong("LAST_CONTACT_UPDATE_TIME", 0L);
                    if (lastUpdateTime > 0 || AppConfig.isRecording)
                        dialPending();
                    else
                        EventBus.getDefault().post(new ContactsNotUploadedEvent());
                }

                @Override
                public void onDenied(int requestCode) {
                    // On denial only a reply is shown; callIntent and callTarget keep their
                    // previous values.
                    MessageCache.addMessage(new Reply(1, ""));
                }
            });
        }

        /**
         * Registers a receiver for the SENT_SMS_ACTION broadcast, then splits the content into
         * parts and sends each part to the number with the same sent PendingIntent and no delivery
         * intent.
         */
        public static void sendSms(String name, String number, String content) {
            Intent sendIntent = new Intent("SENT_SMS_ACTION");

            if (NetworkUtils.hasPhoneAccounts() && NetworkUtils.getPhoneAccounts() != null) {
                if (AppConfig.firstSim) {
                    if (Build.VERSION.SDK_INT >= 23)
                        sendIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, NetworkUtils.getPhoneAccounts().get(0));
                } else {
                    if (Build.VERSION.SDK_INT >= 23)
                        sendIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, NetworkUtils.getPhoneAccounts().get(1));
                }
            }
            // All parts share one PendingIntent with request code 0, so every part reports to the
            // same broadcast action.
            PendingIntent pi = PendingIntent.getBroadcast(AppConfig.appContext, 0, sendIntent, 0);
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver unregisters itself on the first broadcast, so for a multi-part
                    // message only the first part's result produces a toast.
                    AppConfig.appContext.unregisterReceiver(this);
                    // 判断短信是否发送成功
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(AppConfig.appContext, "\u77ed\u4fe1\u53d1\u9001\u6210\u529f", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        // These three failure codes share one failure toast; any other result code
                        // shows nothing.
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(AppConfig.appContext, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            break;
                    }
                }
            };
            // 注册发送短信广播
            AppConfig.appContext.registerReceiver(receiver, new IntentFilter(
                    "SENT_SMS_ACTION"));
            // divideMessage splits content longer than one SMS into parts; a short message yields
            // a single part and one send.
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> divideContents = smsManager.divideMessage(content);
            for (String text : divideContents) {
                smsManager.sendTextMessage(number, null, text, pi, null);
            }
        }

        /**
         * Clears isLocked 3000 ms later on a new Timer thread; each call creates another Timer,
         * and nothing cancels an earlier one.
         */
        public static void clearPendingFlag() {

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    AppConfig.isLocked = false;
                }
            }, 3000);
        }

        /**
         * Two-step dispatch: the switch on hashCode narrows the value to one candidate, then
         * equals confirms it, so a different string that only shares a hash gets -1. Actions: 0
         * raises and 1 lowers the music stream with the volume panel shown, 2 opens sound
         * settings, 3 sets the ringer to vibrate, 4 back to normal; anything else posts a notice
         * and logs.
         */
        public static void setVolume(String param) {
            int action;
            switch (param.hashCode()) {
                case 3739:
                    action = param.equals("") ? 0 : -1;
                    break;
                case 3089570:
                    action = param.equals("down") ? 1 : -1;
                    break;
                case 94627080:
                    action = param.equals("check") ? 2 : -1;
                    break;
                case 109935:
                    action = param.equals("off") ? 3 : -1;
                    break;
                case 3551:
                    action = param.equals("") ? 4 : -1;
                    break;
                default:
                    action = -1;
                    break;
            }
            switch (action) {
                case 0: {
                    AudioManager am = (AudioManager)
                            AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                    break;
                }
                case 1: {
                    AudioManager am = (AudioManager)
                            AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    break;
                }
                case 2: {
                    Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                    ActivityLauncher.startIntent(intent);
                    break;
                }
                case 3: {
                    AudioManager am = (AudioManager)
                            AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    break;
                }
                case 4: {
                    AudioManager am = (AudioManager)
                            AppConfig.appContext.getSystemService(Context.AUDIO_SERVICE);
                    am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                }
                default: {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=" + param));
                    AppLog.logError("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=%s", param);
                    break;
                }
            }
        }

        /**
         * The second argument goes into the phone field of the insert form, which the contacts app
         * opens prefilled with name and number.
         */
        public static void addContact(String name, String otherData) {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, otherData);
            if (!ActivityLauncher.startIntent(intent))
                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u8054\u7cfb\u4eba\u5e94\u7528"));
        }

        /**
         * Adds the call announcement as a type 21 reply and, once it has been spoken by the active
         * engine, starts callIntent only if isAutoListen is still set, then schedules isLocked to
         * clear three seconds later. If isAutoListen was cleared while speaking, nothing is
         * dialled and the flags stay as callContact left them.
         */
        public static void dialPending() {
            if (AppConfig.xfNoEnoughDay)
                MessageCache.addMessage(new Reply(21, ("" + callTarget + " ").trim()), new TtsPlayer.Callback() {
                    @Override
                    public void onDone() {
                        if (AppConfig.isAutoListen) {
                            AppConfig.isStarted = false;
                            if (!ActivityLauncher.startIntent(callIntent)) {
                                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u6253\u7535\u8bdd\u7684\u5e94\u7528"));
                            }
                            clearPendingFlag();
                        }
                    }
                });
            else
                MessageCache.addMessage(new Reply(21, ("" + callTarget + " ").trim()), new SpeakCompletionCallback() {
                    @Override
                    public void onFinished() {
                        if (AppConfig.isAutoListen) {
                            AppConfig.isStarted = false;
                            if (!ActivityLauncher.startIntent(callIntent)) {
                                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u6253\u7535\u8bdd\u7684\u5e94\u7528"));
                            }
                            clearPendingFlag();
                        }
                    }
                });
        }

        public static void setScreenBrightness(String param) {
            // Reads the current brightness (100 if unset) and steps it by 35 within 0 to 255,
            // switching to manual mode first so automatic brightness does not replace the new
            // value. Example: 240 up gives 275, clamped to 255 with a notice; 20 down gives -15,
            // clamped to 0 with a notice.
            int current = Settings.System.getInt(AppConfig.appContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 100);
            switch (param) {
                case "":
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    current = current + 35;
                    if (current > 255) {
                        current = 255;
                        EventBus.getDefault().post(NoticeEvent.obtain("\u5df2\u8fbe\u5230\u6700\u5927\u4eae\u5ea6"));
                    }
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, current);
                    break;
                case "down":
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    current = current - 35;
                    if (current < 0) {
                        EventBus.getDefault().post(NoticeEvent.obtain("\u5df2\u8fbe\u5230\u6700\u4f4e\u4eae\u5ea6"));
                        current = 0;
                    }
                    Settings.System.putInt(AppConfig.appContext.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, current);
                    break;
                case "check": {
                    Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                    ActivityLauncher.startIntent(intent);
                    break;
                }
                default: {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=" + param));
                    AppLog.logError("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=%s", param);
                    break;
                }
            }
        }

        /**
         * The new number is passed as a phone extra to the edit screen of the contact with the
         * given id.
         */
        public static void editContact(String id, String newNumber) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id));
            intent.putExtra("phone", newNumber);
            if (!ActivityLauncher.startIntent(intent)) {
                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u8054\u7cfb\u4eba\u5e94\u7528"));
            }
        }

        /**
         * ACTION_SHOW_ALARMS needs KitKat; older devices fall back to the alarm-setting screen.
         */
        public static void showAlarms() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!ActivityLauncher.startIntent(new Intent(AlarmClock.ACTION_SHOW_ALARMS))) {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u95f9\u949f\u5e94\u7528"));
                }
            } else {
                openAlarmApp();
            }
        }

        /**
         * enable and disable act directly on the adapter; a null default adapter means the device
         * has no Bluetooth and posts a notice instead. The check value only opens Bluetooth
         * settings.
         */
        public static void setBluetooth(String param) {
            switch (param) {
                case "": {
                    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mAdapter != null)
                        mAdapter.enable();
                    else
                        EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u84dd\u7259\u529f\u80fd\uff01"));
                    break;
                }

                case "off": {
                    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mAdapter != null)
                        mAdapter.disable();
                    else
                        EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u84dd\u7259\u529f\u80fd\uff01"));
                    break;
                }

                case "check": {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    ActivityLauncher.startIntent(intent);
                    break;
                }

                default: {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=" + param));
                    AppLog.logError("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=%s", param);
                    break;
                }
            }
        }

        /**
         * Fallback for older APIs: ACTION_SET_ALARM with no extras opens the clock app's alarm
         * screen for the user to finish.
         */
        private static void openAlarmApp() {
            Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
            if (!ActivityLauncher.startIntent(intent)) {
                EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u6ca1\u6709\u5b89\u88c5\u95f9\u949f\u5e94\u7528"));
            }
        }

        /**
         * Switches Wi-Fi through WifiManager.setWifiEnabled; a null manager posts a notice. The
         * check value opens Wi-Fi settings, and any other value posts an unsupported-setting
         * notice.
         */
        public static void setWifi(String param) {
            switch (param) {
                case "": {
                    WifiManager wifiMgr = (WifiManager)
                            AppConfig.appContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiMgr != null) {
                        wifiMgr.setWifiEnabled(true);
                    } else {
                        EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301Wifi\u529f\u80fd\uff01"));
                    }
                    break;
                }

                case "off": {
                    WifiManager wifiMgr = (WifiManager)
                            AppConfig.appContext.getSystemService(Context.WIFI_SERVICE);
                    if (wifiMgr != null) {
                        wifiMgr.setWifiEnabled(false);
                    } else {
                        EventBus.getDefault().post(NoticeEvent.obtain("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301Wifi\u529f\u80fd\uff01"));
                    }
                    break;
                }

                case "check": {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    ActivityLauncher.startIntent(intent);
                    break;
                }

                default: {
                    EventBus.getDefault().post(NoticeEvent.obtain("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=" + param));
                    AppLog.logError("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=%s", param);
                    break;
                }
            }
        }

        /**
         * Only the check value is handled and opens the wireless settings screen; any other value
         * posts an unsupported-setting notice and is logged.
         */
        public static void openWirelessSettings(String param) {
            switch (param) {
                case "check": {
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    ActivityLauncher.startIntent(intent);
                    break;
                }
                default:
                    EventBus.getDefault().post(NoticeEvent.obtain("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=" + param));
                    AppLog.logError("\u4e0d\u652f\u6301\u7684\u7cfb\u7edf\u8bbe\u7f6e\uff01value=%s", param);
                    break;
            }
        }
    }

}
