/*
 * Stand-in (not the real bot) for the bot server of the app (AppConfig.mainUrl, served by StandInServer): a bot
 * can't be rebuilt, so this one picks the reply type from the words of the message with the small rule table
 * below, and fills the fields, as BotMessageHandler.handleServerResponse reads them, from those words and from
 * the data file bot-data.json beside it (cities' weather, stocks, news, songs, children's songs, radio tracks,
 * same-name contacts, jokes, and the dialogue and settings phrase tables). Where the app reads a blanked key
 * (data.optString("")) the value goes under the key "". Anything no rule takes is chat that says what it heard.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StandInBot {
    private static final JSONObject DATA = load();
    private static final String WEB = StandInServer.WEB;

    /**
     * The rule table: the first pattern found in the message whose handler answers picks the reply (after the
     * dialogue phrases of bot-data.json, matched as the whole message). The groups carry the words the handler
     * fills the reply from.
     */
    private static final String[][] RULES = {
            {"宕机", "outage"},                                              // HTTP 503: the app's network-error text
            {"故障", "failure"},                                             // result_code 0: the app's fallback text
            {"航班|机票", "flight"},                                         // types the app has no case for
            {"火车票|高铁票|列车", "train"},
            {"通话记录|最近通话|未接来电|来电记录", "history"},
            {"^(?:打电话|打个电话|拨打电话|拨电话|拨打|呼叫|致电)给?(.*)$|^给(.+?)打(?:个)?电话$", "call"},
            {"^(?:给(.+?))?发(?:个|条|一条)?(?:短信|信息|消息)(?:给(.+?))?(?:(?:说|内容是|告诉他)(.*))?$", "sms"},
            {"^(?:添加|新建|新增|保存)联系人(.*)$", "contactAdd"},
            {"^(?:删除|删掉)联系人(.+)$", "contactDelete"},
            {"^(?:查找|查询|查一下|找)联系人(.+)$|^(.+?)的(?:电话|号码|手机号)(?:是多少)?$|^(\\d+)是谁", "contactFind"},
            {"", "settings"},                                                // the settings phrases of bot-data.json
            {"(?:取消|关闭|删除|关掉).*闹钟", "alarmCancel"},
            {"^(?:查看|打开|看看|显示|看一下)?(?:我的|所有的?)?闹钟(?:列表)?$", "alarmShow"},
            {"倒计时|计时|(?:分钟|秒|小时)后(?:提醒|叫)我", "timer"},
            {"叫我|叫醒|闹钟", "alarmSet"},
            {"(?:取消|删除).*(?:日程|会议|安排)", "scheduleCancel"},
            {"提醒我|添加日程|新建日程|帮我记", "scheduleSet"},
            {"日程|行程|安排", "scheduleShow"},
            {"^打开(.+?)(?:网站|官网|网页)$", "web"},
            {"^(?:打开|启动|运行)(.+)$", "launch"},
            {"(.*)天气", "weather"},
            {"^(.*?)的?(?:股价|股票|行情)", "finance"},
            {"(.*)新闻|头条", "news"},
            {"^(.*?)(?:怎么做|的做法|的菜谱)|^菜谱$|做菜", "cookbook"},
            {"^(.*?)的?(?:路况|堵不堵|堵车)", "traffic"},
            {"^从(.+?)(?:导航)?到(.+?)(?:怎么走)?$|^(?:导航到|导航去|带我去|我要去|改去)(.+)$|^(?:去|到)(.+?)怎么走$|^导航$", "navigation"},
            {"^(?:(.+?)的?)?(?:附近|周边)(?:的|有什么)?(.*)$", "nearby"},
            {"^(.*?)(?:在哪|的位置|位置)", "position"},
            {"电台|广播|fm", "radio"},
            {"儿歌|童谣", "child"},
            {"^(?:播放|放一首|放首|来一首|来首|我想听|我要听|听)(.*)$|^(?:来点|放点)?音乐$", "music"},
            {"(.*?)的?(?:图片|照片)", "image"},
            {"笑话", "joke"},
    };
    private static final Pattern[] PATTERNS = new Pattern[RULES.length];

    static {
        for (int i = 0; i < RULES.length; i++) PATTERNS[i] = Pattern.compile(RULES[i][0]);
    }

    private final AtomicInteger jokeTurn = new AtomicInteger();

    /** The bot's JSON answer to the app's request body, or null for a simulated outage (HTTP 503). */
    String answer(String requestBody) {
        try {
            String message;
            String city;
            try {
                JSONObject request = new JSONObject(requestBody);
                message = request.optString("message", "").trim();
                city = request.optString("location", "").trim().replaceFirst("市$", "");
            } catch (JSONException e) {
                return new JSONObject().put("result_code", -1).put("text_read", "stand-in: request is not JSON").toString();
            }
            String plain = message.toLowerCase(Locale.ROOT).replaceAll("[\\s。！!？?，,、.]+", "");
            JSONObject reply = dialogue(plain);
            for (int i = 0; reply == null && i < RULES.length; i++) {
                Matcher m = PATTERNS[i].matcher(plain);
                if (m.find()) reply = handle(RULES[i][1], m, plain, city);
            }
            if (reply == null) {
                reply = reply("chat", "CHAT", null, "我听到你说：“" + message + "”。我是替身机器人，这句话我还不会回答。");
            }
            return reply == OUTAGE ? null : reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final JSONObject OUTAGE = new JSONObject();

    /** The dialogue phrases of the data file, matched as the whole message. */
    private static JSONObject dialogue(String plain) throws JSONException {
        JSONArray dialogue = DATA.getJSONArray("dialogue");
        for (int i = 0; i < dialogue.length(); i++) {
            JSONArray row = dialogue.getJSONArray(i);
            if (plain.matches(row.getString(0))) {
                return reply("dialogue", "DIALOGUE", row.getString(1), "好的");
            }
        }
        return null;
    }

    /** The settings phrases of the data file, found anywhere in the message; null when none is. */
    private static JSONObject settings(String plain) throws JSONException {
        JSONArray settings = DATA.getJSONArray("settings");
        for (int i = 0; i < settings.length(); i++) {
            JSONArray row = settings.getJSONArray(i);
            Matcher m = Pattern.compile(row.getString(0)).matcher(plain);
            if (m.find()) {
                JSONObject r = reply("settings", "SETTING", null, "好的，" + m.group());
                r.getJSONObject("data").put("option", row.getString(1)).put("value", row.getString(2));
                return r;
            }
        }
        return null;
    }

    private JSONObject handle(String handler, Matcher m, String msg, String city) throws JSONException {
        String g = group(m);
        JSONObject r;
        JSONObject d;
        When w;
        switch (handler) {
            case "outage":
                return OUTAGE;
            case "settings":
                return settings(msg);
            case "failure":
                return reply("chat", "CHAT", null, "stand-in: simulated bot failure").put("result_code", 0);
            case "flight":
            case "train":
                return reply(handler, handler.toUpperCase(Locale.ROOT), null, "为您查询" + msg);
            case "history":
                return reply("call", "TELEPHONE", "history", "为您打开通话记录");
            case "call": {
                String target = g.replaceFirst("^给", "").replaceFirst("(的手机|的电话|吧)$", "");
                r = reply("call", "TELEPHONE", "call", target.isEmpty() ? "请问你想打给谁？" : "正在为您呼叫" + target);
                d = r.getJSONObject("data");
                if (target.matches("\\+?\\d[\\d-]{2,}")) {
                    d.put("", target).put("name", "");
                } else {
                    // originalName is what the app replaces by name in the user's row: the same word
                    d.put("name", target).put("originalName", target);
                    JSONArray same = sameName(target);
                    if (same != null) {
                        for (int i = 0; i < same.length(); i++) {
                            same.getJSONObject(i).put("", same.getJSONObject(i).getString("num"));
                        }
                        d.put("candidates", same);
                        r.put("text_read_1", "为您找到以下联系人：");
                    }
                }
                return r.put("is_dialog_end", target.isEmpty() || d.has("candidates") ? false : true);
            }
            case "sms": {
                String name = first(m.group(1), m.group(2));
                String content = first(m.group(3));
                r = reply("message", "MESSAGESEND", null, "好的，发短信给" + name);
                d = r.getJSONObject("data");
                if (name.matches("\\+?\\d[\\d-]{2,}")) {
                    d.put("", name).put("name", "");
                } else {
                    d.put("name", name);
                    JSONArray same = sameName(name);
                    if (same != null) {
                        d.put("candidates", same);
                        r.put("text_read", "请选择要发送的联系人：");       // the app adds the list to it
                    }
                }
                d.put("content", content);
                // the app shows the candidates card only while the dialog goes on
                return r.put("is_dialog_end", !(name.isEmpty() || content.isEmpty() || d.has("candidates")));
            }
            case "contactAdd": {
                String number = digits(g);
                String name = g.replaceAll("\\+?\\d[\\d-]*", "").replaceAll("电话|号码|手机|是|:|：", "");
                r = reply("contact", "CONTACT", "add", "好的，添加联系人" + name);
                r.getJSONObject("data").put("name", name).put("", number);
                return r;
            }
            case "contactDelete":
            case "contactFind": {
                g = clean(g);
                boolean number = g.matches("\\+?\\d[\\d-]{2,}");
                r = reply("contact", "CONTACT", handler.equals("contactFind") ? "find_field" : "delete", "好的，" + msg);
                r.getJSONObject("data").put("name", number ? "" : g).put("", number ? g : "");
                return r;
            }
            case "alarmCancel":
                w = When.parse(msg);
                r = reply("alarm", "ALARM", "cancel", "好的，为您取消" + (w.label.isEmpty() ? "" : w.label + "的") + "闹钟");
                r.getJSONObject("data").put("hour", w.hour).put("minute", w.hour < 0 ? -1 : w.minute);
                return r;
            case "alarmShow":
                return reply("alarm", "ALARM", "show", "为您打开闹钟列表");
            case "timer": {
                int seconds = When.seconds(msg);
                r = reply("alarm", "ALARM", "timer", "好的，开始倒计时" + When.duration(seconds));
                r.getJSONObject("data").put("length", seconds);
                return r;
            }
            case "alarmSet":
                w = When.parse(msg);
                r = reply("alarm", "ALARM", "set", w.hour < 0 ? "好的，请在闹钟里设定时间"
                        : "好的，已为您设置" + w.label + "的闹钟");
                r.getJSONObject("data").put("hour", w.hour).put("minute", w.hour < 0 ? -1 : w.minute)
                        .put("repeat_days", w.repeat);
                return r;
            case "scheduleShow":
                w = When.parse(msg);
                r = reply("schedule", "SCHEDULE", "show", "为您打开" + w.dayLabel() + "的日程");
                r.getJSONObject("data").put("time_start", w.dayStart());
                return r;
            case "scheduleSet": {
                w = When.parse(msg);
                String content = w.rest.replaceAll("提醒我|添加日程|新建日程|帮我记|一下|的?日程|^[:：的在要去]+", "");
                r = reply("schedule", "SCHEDULE", "set", "好的，已为您添加日程：" + w.label + content);
                long start = w.hour < 0 ? w.dayStart() : w.millis();
                r.getJSONObject("data").put("content", content).put("time_start", start)
                        .put("time_end", w.hour < 0 ? start + 86400000L : start + 3600000L);
                return r;
            }
            case "scheduleCancel": {
                w = When.parse(msg);
                long start = w.hour < 0 ? w.dayStart() : w.millis();
                r = reply("schedule", "SCHEDULE", "cancel", "为您找到" + (w.label.isEmpty() ? w.dayLabel() : w.label) + "的日程");
                r.getJSONObject("data").put("time_start", start)
                        .put("time_end", start + (w.hour < 0 ? 86400000L - 1 : 3600000L));
                return r;
            }
            case "web": {
                String path = DATA.getJSONObject("sitePages").optString(g, "/page/" + enc(g) + ".html");
                r = reply("web", "WEBSITE", null, "正在为您打开" + g + "网站");
                r.getJSONObject("data").put("url", WEB + path).put("text", g).put("hint", "点击打开" + g + "网站");
                return r;
            }
            case "launch": {
                String app = g.replaceFirst("(应用|app|软件|程序)$", "");
                r = reply("launch", "APPLICATION", null, "正在为您打开" + app);
                r.getJSONObject("data").put("keyword", app);
                return r;
            }
            case "weather":
                return weather(g, msg, city);
            case "finance":
                return finance(clean(g));
            case "news": {
                r = reply("news", "NEWS", null, "为您播报" + (g.isEmpty() || g.matches("今日|今天|最新") ? "今日" : g) + "新闻");
                JSONArray list = new JSONArray();
                JSONArray all = DATA.getJSONArray("news");
                for (int pass = 0; pass < 2 && list.length() == 0; pass++) {
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject n = all.getJSONObject(i);
                        if (pass == 1 || (!g.isEmpty() && g.contains(n.getString("category")))) {
                            JSONObject item = new JSONObject().put("title", n.getString("title"));
                            if (!n.getString("pic").isEmpty()) item.put("picture", img(n.getString("pic")));
                            if (n.getBoolean("link")) item.put("url", page(n.getString("title")));
                            list.put(item);
                        }
                    }
                }
                r.getJSONObject("data").put("news_list", list);
                return r;
            }
            case "cookbook": {
                String dish = clean(g).replaceFirst("^(我想学|教我)?做?", "");
                r = reply("cookbook", "COOKBOOK", null, dish.isEmpty() ? "为您打开菜谱" : "为您找到" + dish + "的做法");
                d = r.getJSONObject("data");
                if (dish.isEmpty()) {
                    d.put("url", WEB + "/cookbook/");
                } else {
                    d.put("keyword", dish).put("url", WEB + "/cookbook/search");
                }
                return r;
            }
            case "traffic": {
                String road = clean(g);
                r = reply("map", "MAP", "TRAFFIC_CONDITION", "正在为您查询" + road + "的路况");
                r.getJSONObject("data").put("road", road);
                return r;
            }
            case "navigation":
                return navigation(first(m.group(1)), first(m.group(2), m.group(3), m.group(4)));
            case "nearby": {
                String place = first(m.group(1)).replaceFirst("^(我|我的|我现在)$", "");
                String what = first(m.group(2));
                if (isFood(what)) {
                    r = reply("restaurant", "RESTAURANT", null, "为您查找" + (place.isEmpty() ? "" : place) + "附近的" + (what.isEmpty() ? "餐厅" : what));
                    d = r.getJSONObject("data");
                    if (!isIn(DATA.getJSONArray("genericFoodWords"), what)) d.put("keyword", what);
                    if (!place.isEmpty()) d.put("", place);
                    if (!city.isEmpty()) d.put("city", city);
                } else {
                    r = reply("nearBy", "MAP", null, "为您查找附近的" + what);
                    r.getJSONObject("data").put("", what).put("city", city);
                }
                return r;
            }
            case "position": {
                String place = clean(g).replaceFirst("^(我|我现在|当前|现在)$", "");
                r = reply("map", "MAP", "position", place.isEmpty() ? "正在为您定位" : "为您找到" + place);
                d = r.getJSONObject("data");
                if (!place.isEmpty()) d.put("", place);
                d.put("city", city);
                return r;
            }
            case "radio":
                return radio(msg);
            case "child":
                return songs("child", msg.replaceAll("^(播放|我想听|我要听|听|放|来)(一首|首|个)?|儿歌|童谣|的", ""),
                        DATA.getJSONArray("childSongs"));
            case "music":
                return songs("music", g.replaceAll("的?(歌曲|歌|音乐|专辑)$|^一首|^首", ""), DATA.getJSONArray("songs"));
            case "image": {
                String name = "picture";
                JSONObject images = DATA.getJSONObject("images");
                for (Iterator<String> it = images.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (g.contains(key)) name = images.getString(key);
                }
                return reply("chat", "CHAT", null, img(name));
            }
            case "joke": {
                JSONArray jokes = DATA.getJSONArray("jokes");
                return reply("chat", "JOKE", null, jokes.getString(jokeTurn.getAndIncrement() % jokes.length()));
            }
            default:
                return null;
        }
    }

    // ---- the handlers with more to fill

    private static JSONObject weather(String before, String msg, String city) throws JSONException {
        int day = msg.contains("后天") ? 2 : msg.contains("明天") ? 1 : 0;
        String asked = clean(before).replaceAll("今天|明天|后天|今日|现在|的", "").replaceFirst("市$", "");
        String name = !asked.isEmpty() ? asked : !city.isEmpty() ? city : DATA.getString("defaultCity");
        JSONArray days = DATA.getJSONObject("weather").optJSONArray(name);
        JSONArray list = new JSONArray();
        String text = "很抱歉，没有" + name + "的天气数据";
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONArray row = days.getJSONArray(i);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, i);
            String date = (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日 周"
                    + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
            list.put(new JSONObject().put("city", name).put("date", date).put("weather", row.getString(0))
                    .put("temperature", row.getInt(1) + "°~" + row.getInt(2) + "°")
                    .put("url", page(name + "天气")));
            if (i == day) {
                // TextUtils2.convertWeatherRange reads the temperatures after the ASCII ':'
                text = name + new String[]{"今天", "明天", "后天"}[i] + row.getString(0) + "，气温:" + row.getInt(1)
                        + "°-" + row.getInt(2) + "°，" + row.getString(3) + "。";
            }
        }
        JSONObject r = reply("weather", "WEATHER", null, text);
        r.getJSONObject("data").put("weather_list", list);
        return r;
    }

    private static JSONObject finance(String asked) throws JSONException {
        JSONObject stocks = DATA.getJSONObject("stocks");
        JSONObject r = reply("finance", "FINANCE", null, "很抱歉，没有找到" + asked + "的行情");
        for (Iterator<String> it = stocks.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONObject s = stocks.getJSONObject(key);
            if (asked.isEmpty() || !(asked.contains(key) || s.getString("name").contains(asked))) continue;
            double price = s.getDouble("price");
            double close = s.getDouble("close");
            String change = money(price - close);
            String rate = money((price - close) * 100 / close);
            r.put("text_read", s.getString("name") + "（" + s.getString("code") + "）当前价" + money(price) + "，涨跌幅" + rate + "%");
            r.put("data", new JSONObject().put("name", s.getString("name")).put("code", s.getString("code"))
                    .put("currentPrice", String.valueOf(price)).put("changeAmount", change).put("changeRate", rate)
                    .put("todayOpeningPrice", money(s.getDouble("open"))).put("yesterdayClosingPrice", money(close))
                    .put("todayMax", money(s.getDouble("high"))).put("todayMin", money(s.getDouble("low")))
                    .put("tradingNum", s.getString("volume"))
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new java.util.Date()))
                    .put("url", page(s.getString("name") + "行情")));
            break;
        }
        return r;
    }

    /** Navigation: a place, or a city, or "city的place", for the start (optional) and the end. */
    private static JSONObject navigation(String from, String to) throws JSONException {
        JSONObject r = reply("map", "MAP", "navigation", to.isEmpty() ? "请问您要去哪里？" : "正在为您规划去" + to + "的路线");
        JSONObject d = r.getJSONObject("data");
        String[] end = placeInCity(to);
        d.put("", end[1]).put("to_city", end[0]);
        if (!from.isEmpty()) {
            String[] start = placeInCity(from);
            if (!start[1].isEmpty()) d.put("from", start[1]);
            d.put("from_city", start[0]);
        }
        return r;
    }

    private static String[] placeInCity(String place) throws JSONException {
        for (Iterator<String> it = DATA.getJSONObject("weather").keys(); it.hasNext(); ) {
            String city = it.next();
            if (place.startsWith(city)) {
                return new String[]{city, place.substring(city.length()).replaceFirst("^市?的?", "")};
            }
        }
        return new String[]{"", place};
    }

    private static JSONObject radio(String msg) throws JSONException {
        JSONArray all = DATA.getJSONArray("tracks");
        JSONArray tracks = new JSONArray();
        for (int pass = 0; pass < 2 && tracks.length() == 0; pass++) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                if (pass == 1 || msg.contains(t.getString("album_title")) || msg.contains(t.getString("track_title"))) {
                    tracks.put(track(t));
                }
            }
        }
        JSONObject first = tracks.getJSONObject(0);
        JSONObject r = reply("", "RADIO", null, "即将为您播放电台节目【" + first.getString("album_title") + "】"
                + first.getString("track_title"));
        r.getJSONObject("data").put("tracks", tracks);
        return r;
    }

    /** Music and children's songs: one song when its name is said, an artist's songs, or all of them. */
    private static JSONObject songs(String type, String asked, JSONArray all) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject slots = new JSONObject();
        String artist = null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (asked.contains(s.getString("songName"))) {
                list = new JSONArray().put(song(s));
                slots.put("song", s.getString("songName"));
                break;
            }
            if (!s.getString("artist").isEmpty() && asked.contains(s.getString("artist"))) {
                artist = s.getString("artist");
                list.put(song(s));
            }
        }
        if (artist != null) slots.put("artist", new JSONArray().put(artist));
        if (list.length() == 0 && asked.isEmpty()) {
            for (int i = 0; i < all.length(); i++) list.put(song(all.getJSONObject(i)));
        } else if (list.length() == 0) {
            slots.put("song", asked);                                        // a song the data doesn't have
        }
        if (type.equals("child")) slots.put("album", "儿歌");
        String text = list.length() == 0 ? "很抱歉，没有找到" + asked
                : (list.length() > 1 ? "为您找到" + list.length() + "首歌曲，" : "") + "即将为您播放"
                + list.getJSONObject(0).getString("artist") + (list.getJSONObject(0).getString("artist").isEmpty() ? "" : "的")
                + list.getJSONObject(0).getString("songName");
        JSONObject r = reply(type, "MUSIC", null, text).put("slots", slots);
        r.getJSONObject("data").put("song_list", list);
        return r;
    }

    // ---- pieces

    private static JSONObject reply(String type, String service, String operation, String text) throws JSONException {
        JSONObject data = new JSONObject();
        JSONObject r = new JSONObject().put("result_code", 1).put("type", type).put("service", service)
                .put("text_read", text).put("text_read_1", "").put("is_dialog_end", true)
                .put("data", data).put("slots", new JSONObject());
        if (operation != null) {
            r.put("operation", operation);
            data.put("operation", operation);
        }
        return r;
    }

    private static JSONObject song(JSONObject s) throws JSONException {
        return new JSONObject().put("songName", s.getString("songName")).put("artist", s.getString("artist"))
                .put("albumIcon", img(s.getString("file"))).put("musicUrl", media(s.getString("file")))
                .put("url", page(s.getString("songName")));
    }

    private static JSONObject track(JSONObject t) throws JSONException {
        long created;
        try {
            created = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(t.getString("created")).getTime();
        } catch (ParseException e) {
            created = 0;
        }
        return new JSONObject().put("album_title", t.getString("album_title")).put("track_title", t.getString("track_title"))
                .put("cover_url_large", img(t.getString("file"))).put("play_url_64", media(t.getString("file")))
                .put("play_count", t.getInt("play_count")).put("created_at", created).put("duration", t.getInt("duration"));
    }

    /** The media URLs the bot hands out. */
    static List<String> mediaUrls() {
        List<String> urls = new ArrayList<>();
        for (String key : new String[]{"songs", "childSongs", "tracks"}) {
            JSONArray items = DATA.optJSONArray(key);
            for (int i = 0; i < items.length(); i++) urls.add(media(items.optJSONObject(i).optString("file")));
        }
        return urls;
    }

    private static JSONArray sameName(String name) throws JSONException {
        JSONArray same = DATA.getJSONObject("sameName").optJSONArray(name);
        return same == null ? null : new JSONArray(same.toString());        // a copy the reply may change
    }

    private static boolean isFood(String what) throws JSONException {
        if (what.isEmpty()) return true;
        JSONArray words = DATA.getJSONArray("foodWords");
        for (int i = 0; i < words.length(); i++) if (what.contains(words.getString(i))) return true;
        return false;
    }

    private static boolean isIn(JSONArray words, String word) throws JSONException {
        for (int i = 0; i < words.length(); i++) if (words.getString(i).equals(word)) return true;
        return word.isEmpty();
    }

    private static String clean(String s) {
        return s.replaceAll("^(请问|请|帮我|给我|查一下|查询|查查|看看|看一下|我想知道|告诉我)+", "").replaceFirst("的$", "");
    }

    private static String group(Matcher m) {
        for (int i = 1; i <= m.groupCount(); i++) if (m.group(i) != null) return m.group(i).trim();
        return "";
    }

    private static String first(String... values) {
        for (String v : values) if (v != null && !v.trim().isEmpty()) return v.trim();
        return "";
    }

    private static String digits(String s) {
        Matcher m = Pattern.compile("\\+?\\d[\\d-]{2,}").matcher(s);
        return m.find() ? m.group() : "";
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String page(String title) {
        return WEB + "/page/" + enc(title) + ".html";
    }

    private static String img(String name) {
        return WEB + "/img/" + name + ".png";
    }

    private static String media(String name) {
        return WEB + "/media/" + name + ".wav";
    }

    private static JSONObject load() {
        try (InputStream in = StandInBot.class.getResourceAsStream("/standin/server/bot-data.json")) {
            if (in == null) throw new IllegalStateException("/standin/server/bot-data.json is not on the classpath");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
            return new JSONObject(new String(bytes.toByteArray(), StandInServer.UTF8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /standin/server/bot-data.json", e);
        }
    }

    /** The day, time and repetition said in a message ("明天早上七点半", "每周一", "下午3:15"). */
    static final class When {
        private static final Pattern REPEAT = Pattern.compile("每天|每日|天天|每个?周末|周末|每个?工作日|工作日|每个?(?:周|星期|礼拜)([一二三四五六日天])");
        private static final Pattern DAY = Pattern.compile("大后天|今天|明天|后天|今晚|明晚|(下个?)?(?:周|星期|礼拜)([一二三四五六日天])");
        private static final Pattern TIME = Pattern.compile("(凌晨|早上|早晨|清晨|上午|中午|下午|傍晚|晚上|夜里)?"
                + "([零〇一二两三四五六七八九十\\d]{1,3})(?:点|时|:|：)(半|一刻|三刻|[零〇一二两三四五六七八九十\\d]{1,3}分?)?");
        private static final String WEEK = "日一二三四五六";
        private static final String[] WEEK_EN = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

        int dayOffset;
        int hour = -1;
        int minute;
        String repeat = "";
        String dayWord = "";
        String label = "";
        String rest;

        static When parse(String s) {
            When w = new When();
            Matcher m = REPEAT.matcher(s);
            if (m.find()) {
                String word = m.group();
                w.repeat = word.contains("末") ? "every weekend" : word.contains("工作日") ? "every workday"
                        : m.group(1) != null ? "every " + WEEK_EN[WEEK.indexOf(m.group(1).replace("天", "日"))] : "every day";
                w.dayWord = word;
                s = s.replace(word, "");
            }
            m = DAY.matcher(s);
            if (m.find()) {
                String word = m.group();
                w.dayWord = word;
                if (m.group(2) != null) {
                    int target = WEEK.indexOf(m.group(2).replace("天", "日")) + 1;
                    w.dayOffset = (target - Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 7) % 7 + (m.group(1) != null ? 7 : 0);
                } else {
                    w.dayOffset = word.startsWith("大") ? 3 : word.startsWith("后") ? 2 : word.startsWith("明") ? 1 : 0;
                }
                s = s.replace(word, "");
                if (word.endsWith("晚")) s = "晚上" + s;
            }
            m = TIME.matcher(s);
            if (m.find()) {
                String period = m.group(1) == null ? "" : m.group(1);
                int h = number(m.group(2));
                if (period.matches("下午|傍晚|晚上|夜里") && h < 12) h += 12;
                if (period.equals("中午") && h < 11) h += 12;
                if (period.equals("凌晨") && h == 12) h = 0;
                String min = m.group(3) == null ? "" : m.group(3).replace("分", "");
                w.minute = min.isEmpty() ? 0 : min.equals("半") ? 30 : min.equals("一刻") ? 15 : min.equals("三刻") ? 45 : number(min);
                w.hour = h % 24;
                s = s.replace(m.group(), "");
            }
            s = s.replaceAll("凌晨|早上|早晨|清晨|上午|中午|下午|傍晚|晚上|夜里", "");
            w.rest = s;
            w.label = w.dayWord + (w.hour < 0 ? "" : String.format(Locale.ROOT, "%02d:%02d", w.hour, w.minute));
            return w;
        }

        String dayLabel() {
            return dayWord.isEmpty() ? "今天" : dayWord;
        }

        long millis() {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, dayOffset);
            c.set(Calendar.HOUR_OF_DAY, Math.max(hour, 0));
            c.set(Calendar.MINUTE, hour < 0 ? 0 : minute);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }

        long dayStart() {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis());
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            return c.getTimeInMillis();
        }

        /** The length of a timer said in the message, in seconds (five minutes when none is said). */
        static int seconds(String s) {
            int total = s.contains("半小时") || s.contains("半个小时") ? 1800 : 0;
            Matcher m = Pattern.compile("([零〇一二两三四五六七八九十百\\d]+)个?(小时|钟头|分钟|分|秒钟|秒)").matcher(s);
            while (m.find()) {
                int n = number(m.group(1));
                total += m.group(2).startsWith("秒") ? n : m.group(2).startsWith("分") ? n * 60 : n * 3600;
            }
            return total > 0 ? total : 300;
        }

        static String duration(int seconds) {
            return (seconds >= 3600 ? seconds / 3600 + "小时" : "") + (seconds % 3600 >= 60 ? seconds % 3600 / 60 + "分钟" : "")
                    + (seconds % 60 > 0 ? seconds % 60 + "秒" : "");
        }

        /** A number in digits or Chinese numerals below a thousand ("七", "十二", "四十五", "零五", "一百二十"). */
        static int number(String s) {
            if (s.matches("\\d+")) return Integer.parseInt(s);
            int total = 0;
            int current = 0;
            for (char c : s.toCharArray()) {
                int digit = "零一二三四五六七八九".indexOf(c);
                if (c == '〇') digit = 0;
                if (c == '两') digit = 2;
                if (digit >= 0) {
                    current = digit;
                } else if (c == '十' || c == '百') {
                    total += (current == 0 ? 1 : current) * (c == '十' ? 10 : 100);
                    current = 0;
                }
            }
            return total + current;
        }
    }
}
