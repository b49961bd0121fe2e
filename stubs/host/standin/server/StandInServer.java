/*
 * Stand-in (not the real servers) for every server the app talks to, for the runs and the tests: one plain
 * HTTP server on a loopback port that answers by Host header and path. start() sets the JVM's
 * http.proxyHost/http.proxyPort to it, so the app's plain-http traffic (OkHttp follows the default
 * ProxySelector) arrives here in proxy form and the app's own URLs stay as they are:
 *   bot.example, bot-test.example  POST /api/chat/            the bot (StandInBot)
 *   service.example                POST /operation/feedback/  feedback (multipart): "success" when msg is not empty;
 *                                                             the last one received is kept (lastFeedback())
 *                                  POST /operation/userclick/ click statistics: "success" when click_info parses
 *                                  POST /device/activate/     device activation: a licence check, always refused
 *   translate-service.example      POST /trans/               translation (multipart): says what it got, echoes the audio;
 *                                                             while translationDown is set, an HTTP error
 *   web.stand-in                   the pages, pictures and media the bot hands out: /img/NAME.png a solid 160x120 PNG,
 *                                  /media/NAME.wav a short WAV, /cookbook/ and POST /cookbook/search pages,
 *                                  /geo.html a page that asks for the location, any other path an HTML page
 *                                  whose title is the path's last name (/page/TITLE.html)
 *   any other host                 a picture for a .png/.jpg/.gif path, otherwise 404
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class StandInServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    /** The host of the pages, pictures and media the stand-in hands out. */
    static final String WEB = "http://web.stand-in";
    private static final byte[] PNG = png(160, 120, 0x4A90D9);
    private static final byte[] WAV = wav(8000, 4000);

    private static volatile Map<String, String> lastFeedback = new LinkedHashMap<>();
    /** While set, the translation server is down: it answers with an HTTP error. */
    public static volatile boolean translationDown;

    private final HttpServer server;
    private final ExecutorService executor;
    private final StandInBot bot = new StandInBot();

    private StandInServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Binds 127.0.0.1 on a free port, serves, and points the JVM's plain-http proxy at it. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        final StandInServer s = new StandInServer(http, executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.serve(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.port()));
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops serving and clears the proxy settings (if they still point here). */
    public void stop() {
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** The parts of the last feedback received: each field's text, or a file's name. */
    public static Map<String, String> lastFeedback() {
        return lastFeedback;
    }

    /** The media URLs the bot hands out (songs, children's songs, radio), for a host that must know them. */
    public static List<String> mediaUrls() {
        return StandInBot.mediaUrls();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");

            if (host.equals("bot.example") || host.equals("bot-test.example")) {
                if (path.startsWith("/api/chat")) {
                    String answer = bot.answer(new String(body, UTF8));
                    if (answer == null) {
                        send(ex, 503, "text/plain; charset=utf-8", "stand-in bot: simulated outage".getBytes(UTF8));
                    } else {
                        send(ex, 200, "application/json; charset=utf-8", answer.getBytes(UTF8));
                    }
                    return;
                }
            } else if (host.equals("service.example")) {
                if (path.startsWith("/operation/feedback")) {
                    json(ex, feedback(multipart(body, type)));
                    return;
                } else if (path.startsWith("/operation/userclick")) {
                    json(ex, userClick(new String(body, UTF8)));
                    return;
                } else if (path.startsWith("/device/activate")) {
                    json(ex, activate(new String(body, UTF8)));
                    return;
                }
            } else if (host.equals("translate-service.example")) {
                if (path.startsWith("/trans") && translationDown) {
                    send(ex, 503, "text/plain; charset=utf-8", "stand-in translation: simulated outage".getBytes(UTF8));
                    return;
                } else if (path.startsWith("/trans")) {
                    json(ex, translate(multipart(body, type)));
                    return;
                }
            } else if (host.equals("web.stand-in")) {
                web(ex, path, body);
                return;
            } else if (path.matches("(?i).*\\.(png|jpg|gif)")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            send(ex, 404, "text/plain; charset=utf-8", ("stand-in: nothing at " + host + path).getBytes(UTF8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", ("stand-in error: " + e).getBytes(UTF8));
        }
    }

    // ---- service.example and translate-service.example

    private static JSONObject feedback(Map<String, Part> parts) throws JSONException {
        Map<String, String> received = new LinkedHashMap<>();
        for (Part p : parts.values()) {
            received.put(p.name, p.filename != null ? p.filename : p.text());
        }
        lastFeedback = received;
        Part msg = parts.get("msg");
        String text = msg == null ? "" : msg.text().trim();
        int images = 0;
        for (Part p : parts.values()) {
            if (p.name.startsWith("images") && p.filename != null && p.content.length > 0) images++;
        }
        if (text.isEmpty()) {
            return new JSONObject().put("result", "failed").put("images", images)
                    .put("message", "stand-in: no feedback text (msg) received");
        }
        return new JSONObject().put("result", "success").put("images", images)
                .put("message", "stand-in: received feedback of " + text.length() + " characters and "
                        + images + " image(s)");
    }

    private static JSONObject userClick(String body) throws JSONException {
        try {
            JSONArray clicks = new JSONObject(body).getJSONArray("click_info");
            return new JSONObject().put("result", "success").put("received", clicks.length());
        } catch (JSONException e) {
            return new JSONObject().put("result", "failed").put("message", "stand-in: click_info does not parse");
        }
    }

    /** A licence check that can't be had: always refused (verfiycode 10003, never 20003). */
    private static JSONObject activate(String body) throws JSONException {
        String serial = "";
        try {
            serial = new JSONObject(body).optString("serialcode", "");
        } catch (JSONException e) {
            // an unreadable request is refused the same way
        }
        return new JSONObject().put("result_code", 1).put("data", new JSONObject()
                .put("verfiycode", 10003)
                .put("message", "设备激活失败：替身服务器不能验证序列号" + (serial.isEmpty() ? "" : "（" + serial + "）")));
    }

    private static JSONObject translate(Map<String, Part> parts) throws JSONException {
        Part audio = parts.get("audio");
        if (audio == null) {
            return new JSONObject().put("code", 1).put("message", "stand-in: no audio part received");
        }
        String from = parts.containsKey("src_lang") ? parts.get("src_lang").text() : "?";
        String to = parts.containsKey("dest_lang") ? parts.get("dest_lang").text() : "?";
        // The app drops the last character of both texts, so each ends with a full stop.
        return new JSONObject().put("code", 0)
                .put("origin_info", "（替身翻译）收到" + audio.content.length + "字节的音频，" + from + "→" + to + "。")
                .put("trans_info", "(stand-in) received " + audio.content.length + " bytes of audio, "
                        + from + " to " + to + ".")
                .put("file_content", Base64.getEncoder().encodeToString(audio.content));
    }

    /** A picture of one solid colour. */
    private static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- web.stand-in

    private static void web(HttpExchange ex, String path, byte[] body) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.matches(".*\\.(png|jpg|gif)")) {
            send(ex, 200, "image/png", PNG);
        } else if (lower.matches(".*\\.(wav|mp3|m4a)")) {
            send(ex, 200, "audio/wav", WAV);
        } else if (lower.startsWith("/cookbook/search")) {
            String keyword = new String(body, UTF8).trim();
            html(ex, keyword.isEmpty() ? "菜谱搜索" : keyword + "的做法",
                    "<p>替身菜谱页：收到的关键词是「" + escape(keyword) + "」。</p>");
        } else if (lower.startsWith("/cookbook")) {
            html(ex, "菜谱大全", "<p>替身菜谱首页。</p>");
        } else if (lower.equals("/geo.html")) {
            html(ex, "定位测试", "<p id=\"pos\">正在请求位置……</p><script>navigator.geolocation.getCurrentPosition("
                    + "function(p){document.getElementById('pos').textContent=p.coords.latitude+','+p.coords.longitude;},"
                    + "function(e){document.getElementById('pos').textContent='无法定位';});</script>");
        } else {
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.html?$", "");
            html(ex, name.isEmpty() ? "替身网页" : name, "<p>替身网页：" + escape(path) + "</p>");
        }
    }

    private static void html(HttpExchange ex, String title, String content) throws IOException {
        String more = WEB + "/page/" + StandInBot.enc(title + "·更多") + ".html";
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1>" + content
                + "<p><a id=\"more\" href=\"" + more + "\">更多</a></p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- plumbing

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (!head) out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] content;

        Part(String name, String filename, byte[] content) {
            this.name = name;
            this.filename = filename;
            this.content = content;
        }

        String text() {
            return new String(content, UTF8);
        }
    }

    /** The parts of a multipart body by name (the boundary from the Content-Type); empty if it isn't one. */
    static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        java.util.regex.Matcher b = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)\"?")
                .matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(LATIN1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length)) {
            marks.add(i);
        }
        for (int k = 0; k + 1 < marks.size(); k++) {
            int start = marks.get(k) + delimiter.length + 2;                // past the delimiter's CRLF
            int end = marks.get(k + 1) - 2;                                 // before the CRLF of the next one
            int split = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
            if (split < 0 || split > end) continue;
            String headers = new String(body, start, split - start, UTF8);
            byte[] content = new byte[Math.max(0, end - (split + 4))];
            System.arraycopy(body, split + 4, content, 0, content.length);
            String name = header(headers, "name");
            if (name != null) parts.put(name, new Part(name, header(headers, "filename"), content));
        }
        return parts;
    }

    private static String header(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A mono 16-bit PCM WAV of a 440 Hz tone. */
    private static byte[] wav(int rate, int samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataLength = samples * 2;
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataLength, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);
        writeInt(out, 1, 2);
        writeInt(out, rate, 4);
        writeInt(out, rate * 2, 4);
        writeInt(out, 2, 2);
        writeInt(out, 16, 2);
        writeAscii(out, "data");
        writeInt(out, dataLength, 4);
        for (int i = 0; i < samples; i++) {
            writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(LATIN1);
        out.write(b, 0, b.length);
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }
}
