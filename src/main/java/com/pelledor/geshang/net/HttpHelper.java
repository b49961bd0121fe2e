/*
 * Wraps OkHttp for the app's network calls: plain GETs, form and JSON posts, file downloads with
 * progress, Speex-encoded audio uploads, multipart message uploads and a device activation post.
 * Every request is enqueued asynchronously on one of two shared clients that differ only in
 * connect timeout, 6 seconds by default and 15 when postJson is given the long option. Results
 * reach callers through OkHttp Callbacks, or through DownloadListener for downloads, usually on
 * OkHttp's worker threads. reportDevice builds on postJson and reads and writes shared state in
 * AppConfig, SpeechHelper and PreferenceStore. Some failure paths call a Callback's onFailure with
 * a null call and a null exception, so callers must allow both to be null.
 */
package com.pelledor.geshang.net;

import android.os.Build;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.speex.util.SpeexUtil;
import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.speech.SpeechHelper;
import com.pelledor.geshang.storage.FileUtils;
import com.pelledor.geshang.storage.PreferenceStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {

    /**
     * Download progress listener; onProgress gets the fraction received so far, and onError gets a
     * negative code: -1 bad url, -2 request, read or write failed, -3 unsuccessful response, -4
     * directory could not be created.
     */
    public interface DownloadListener {
        /**
         * Called after each chunk is written, with the bytes received so far divided by the
         * response's declared length; with 4096 bytes declared, the first 2048-byte chunk reports
         * 0.5 and the second 1.0.
         */
        void onProgress(float v);

        /**
         * Called once, after the output file is opened and before any bytes are read, with the
         * chosen file name, the declared length and the dir argument as given.
         */
        void onStart(String fn, long total, String dir);

        /**
         * Called only after the read loop has ended and both streams have closed without an
         * exception.
         */
        void onComplete();

        void onError(int errCode, String msg);
    }

    private static final MediaType mediaTypeJpg = MediaType.parse("image/jpg");
    /**
     * Default client for every call in this class except postJson with the long option; only the
     * connect timeout is set, so read and write timeouts keep OkHttp's defaults.
     */
    private static final OkHttpClient shortTimeoutClient = new OkHttpClient.Builder().connectTimeout(6, TimeUnit.SECONDS).build();
    /**
     * Used only by postJson, and only when its first optional flag is true.
     */
    private static final OkHttpClient longTimeoutClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).build();
    /**
     * Content type for postJson bodies.
     */
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Content type for the encoded audio and for every attached image file.
     */
    private static final MediaType octetMediaType = MediaType.parse("application/octet-stream; charset=utf-8");

    // Sends the device activation request and handles the server's verification result
    public static void reportDevice(String serialCode) {
        // Sends the device serial, the current SpeechHelper name and address, the platform, the
        // phone model and the serial code. put returns the same object, so the chain fills one
        // body, and any JSONException it throws is caught at the end without sending anything.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("device_id", AppConfig.deviceSerial)
                    .put("address", SpeechHelper.address)
                    .put("name", SpeechHelper.name)
                    .put("ostype", "Android")
                    .put("phonemodel", Build.MODEL)
                    .put("serialcode", serialCode)
                    .put("company", "examplecorp");

            // No long option is passed, so this uses the 6-second connect timeout; the callback
            // below runs once the server answers or the call fails.
            postJson(AppConfig.bluetoothActiveUrl, jsonData.toString(), new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body. A reply that is not JSON lands in the
                    // JSONException catch, where it is only printed and the user sees no toast.
                    final String bodyStr = response.body().string();
                    try {
                        JSONObject jsonObj = new JSONObject(bodyStr);
                        // A missing result_code reads as -1, which takes the else branch and shows
                        // msg.
                        int resultCode = jsonObj.optInt("result_code", -1);
                        JSONObject jsonData = jsonObj.optJSONObject("data");
                        // msg falls back to a fixed network-error text when data is absent or has
                        // no message field.
                        String msg = jsonData != null
                                ? jsonData.optString("message", "网络数据异常，请稍后再试")
                                : "网络数据异常，请稍后再试";
                        if (resultCode == 1) {
                            if (jsonData != null) {
                                //状态码
                                int verifyCode = jsonData.optInt("verfiycode", 10003);
                                // Code 20003 is the only value that changes state. The current
                                // name and address become the saved ones, logging is turned on and
                                // a stored boolean preference is set to false, all before msg is
                                // shown.
                                if (verifyCode == 20003) {
                                    SpeechHelper.savedName = SpeechHelper.name;
                                    SpeechHelper.savedAddress = SpeechHelper.address;
                                    AppConfig.isLogEnabled = true;
                                    PreferenceStore.putBoolean("IS_SHOW_BAIDU_AD", false);
                                    ToastUtils.showToast(msg, 0);
                                } else if (verifyCode != 20003) {
                                    ToastUtils.showToast(msg, 0);
                                }
                            }
                            // isPaused is set whenever result_code is 1, whether or not data was
                            // present and whether or not verification passed.
                            AppConfig.isPaused = true;
                        } else {
                            ToastUtils.showToast(msg, 0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Transport failures show a fixed network-error text and log the exception
                    // text; the exception is not null on this path because OkHttp itself calls
                    // this.
                    ToastUtils.showToast("网络异常，请稍后再试", 0);
                    AppLog.logError("Posting Json message failed! Exception: %s", e.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void get(String url, Callback callback) {
        if (TextUtils2.isNullOrEmpty(url) || !url.startsWith("http")) {
            callback.onFailure(null, null);
            return;
        }
        Request request = new Request.Builder().url(url).build();
        // The GET is enqueued on the 6-second client, and the response goes to callback unread.
        shortTimeoutClient.newCall(request).enqueue(callback);
    }

    /**
     * Sends message as the single URL-encoded form field q, with no URL check. A malformed url
     * makes Request.Builder throw on the caller's thread instead of reaching callback.
     */
    public static void postForm(String url, String message, Callback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("q", message)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        shortTimeoutClient.newCall(request).enqueue(callback);
    }

    /**
     * Posts json as given, without validation, under a UTF-8 JSON content type; the reply or
     * failure goes to callback.
     */
    public static void postJson(String url, String json, Callback callback, boolean... longOption) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(jsonMediaType, json))
                .build();
        // Only longOption[0] is read. postJson(u, j, cb) and postJson(u, j, cb, false) both use
        // the 6-second client, postJson(u, j, cb, true) uses the 15-second one, and any further
        // flags are ignored.
        OkHttpClient client = (longOption.length > 0 && longOption[0]) ? longTimeoutClient : shortTimeoutClient;
        client.newCall(request).enqueue(callback);
    }

    /**
     * Streams the body of url into a file under dir and reports through listener with the codes
     * listed on DownloadListener. Apart from the URL check, listener calls run on OkHttp's worker
     * thread.
     */
    public static void downloadFile(final String url, final String dir, final HttpHelper.DownloadListener listener) {
        if (TextUtils2.isNullOrEmpty(url) || !url.startsWith("http")) {
            // A bad URL is reported synchronously on the caller's thread, before any request
            // exists.
            listener.onError(-1, "url格式错误");
            return;
        }
        Request request = new Request.Builder().url(url).build();
        shortTimeoutClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(-2, "http请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx response is saved; any other status closes the response and reports
                // -3.
                if (response.isSuccessful()) {
                    // contentLength is -1 when the server sends no length, and that value is
                    // passed to onStart and used as the progress divisor.
                    long total = response.body().contentLength();
                    long sum = 0;
                    InputStream is = null;
                    BufferedOutputStream bos = null;
                    // A URL containing the substring company is saved under a fixed text file
                    // name. Every other URL takes its name from the URL itself, and the two
                    // branches are otherwise the same.
                    if (url.contains("company")) {
                        String fn = "update_description.txt";
                        String parentDir = dir;
                        // ensureParentDirs returns two flags. When the second is false the
                        // directory step failed and -4 is reported. When it is true, the first
                        // flag decides whether fn is appended to dir or dir itself is used as the
                        // full file path.
                        boolean[] createResult = FileUtils.ensureParentDirs(dir);
                        if (createResult[1]) {
                            // dir and fn are joined by plain concatenation, so dir must end in a
                            // separator: dir /sdcard/app/ gives
                            // /sdcard/app/update_description.txt, while /sdcard/app gives
                            // /sdcard/appupdate_description.txt.
                            String fileName = createResult[0] ? parentDir + fn : parentDir;
                            File file = new File(fileName);
                            // The file is opened before the body is read. If this open throws, the
                            // exception leaves onResponse and no listener method is called.
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            is = response.body().byteStream();
                            listener.onStart(fn, total, dir);
                            // Copies in 2048-byte chunks; the loop ends when read returns -1 at
                            // end of stream, or 0.
                            byte[] buf = new byte[2048];
                            int len;
                            try {
                                while ((len = is.read(buf)) > 0) {
                                    bos.write(buf, 0, len);
                                    sum += len;
                                    listener.onProgress((float) sum / total);
                                }
                                bos.flush();
                            } catch (IOException e) {
                                // A failed read or write ends the download with -2.
                                listener.onError(-2, "下载失败：" + e);
                                return;
                            } finally {
                                // The finally block closes both streams on every path, including
                                // after the error return above; an IOException from close leaves
                                // onResponse and skips onComplete.
                                is.close();
                                bos.close();
                            }
                            listener.onComplete();
                        } else {
                            listener.onError(-4, "创建文件夹出错，dir=" + parentDir);
                            return;
                        }
                    } else {
                        String fn = url.substring(url.lastIndexOf("/") + 1);
                        String parentDir = dir;
                        boolean[] createResult = FileUtils.ensureParentDirs(dir);
                        if (createResult[1]) {
                            String fileName = createResult[0] ? parentDir + fn : parentDir;
                            File file = new File(fileName);
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            is = response.body().byteStream();
                            // onStart reports the name taken from the URL even when the first flag
                            // made dir itself the written path.
                            listener.onStart(fn, total, dir);
                            byte[] buf = new byte[2048];
                            int len;
                            try {
                                while ((len = is.read(buf)) > 0) {
                                    bos.write(buf, 0, len);
                                    sum += len;
                                    listener.onProgress((float) sum / total);
                                }
                                bos.flush();
                            } catch (IOException e) {
                                listener.onError(-2, "下载失败：" + e);
                                return;
                            } finally {
                                is.close();
                                bos.close();
                            }
                            // 下载完成
                            listener.onComplete();
                        } else {
                            listener.onError(-4, "创建文件夹出错，dir=" + parentDir);
                            return;
                        }
                    }
                } else {
                    // Closing releases the unread body before the listener is told about the
                    // failure.
                    response.close();
                    listener.onError(-3, "response unsuccessful");
                }
            }
        });
    }

    /**
     * Encodes srcFile to destFile with Speex, then uploads destFile with the language codes in a
     * multipart form.
     */
    public static void uploadAudio(String url, String src_lang, String dest_lang, File srcFile, File destFile, Callback callback) {
        // Both files are opened by absolute path and closed by try-with-resources, including on
        // the early return below; destFile is overwritten from the start.
        try (FileInputStream fis = new FileInputStream(srcFile.getAbsolutePath());
             FileOutputStream fos = new FileOutputStream(destFile.getAbsolutePath())) {
            // Each pass reads up to 640 raw bytes into buffer and converts them to samples for one
            // encode call, and encoded is the 320-byte output area reused for every frame.
            byte[] buffer = new byte[640];
            byte[] encoded = new byte[320];
            int encode_len = 0;
            int read;
            // A short last read is padded with silence, not with the previous frame's bytes.
            while ((read = fis.read(buffer, 0, 640)) != -1) {
                Arrays.fill(buffer, read, 640, (byte) 0);
                short[] samples = ByteUtils.bytesToShorts(buffer);
                try {
                    // encode returns how many bytes it wrote into encoded, and only that many are
                    // appended, so the encoded frames are stored back to back in destFile with
                    // nothing between them.
                    encode_len = SpeexUtil.a().encode(samples, 0, encoded, samples.length);
                    fos.write(encoded, 0, encode_len);
                } catch (Error error) {
                    callback.onFailure(null, null);
                    return;
                }
            }
        } catch (Exception e) {
            // Other exceptions while encoding are only printed, and the upload still goes ahead
            // with whatever destFile holds.
            e.printStackTrace();
        }
        // The form holds src_lang, dest_lang and the encoded file as part audio under the fixed
        // file name audioFile, sent as octet-stream.
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("src_lang", src_lang)
                .addFormDataPart("dest_lang", dest_lang)
                .addFormDataPart("audio", "audioFile", RequestBody.create(octetMediaType, destFile))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // Uses the 6-second client; callback receives the server's reply or the transport failure.
        shortTimeoutClient.newCall(request).enqueue(callback);
    }

    /**
     * msgNum selects the form: 1 sends msg and device_id, 2 also sends msgs[1] as "phone". imgNum from
     * 0 to 4 selects how many files from uriList are attached as images, images2 and so on; any
     * other msgNum or imgNum sends nothing and calls no callback.
     */
    public static void uploadMessage(String url, String[] msgs, int msgNum, ArrayList<String> uriList, int imgNum, Callback callback) {
        Request request;
        MultipartBody formBody;
        OkHttpClient client;
        try {
            // uriList must hold at least imgNum paths, and msgs must have two entries when msgNum is 2,
            // or get and index throw before any request is built.
            if (msgNum == 1) {
                // For msgNum 1 the parts go in this order: msg, device_id, then the image parts.
                switch (imgNum) {
                    case 0:
                        // With no images, an images field holding an empty string is still sent.
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("images", "")
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 1:
                        // With one image and msgNum of 1 an empty "phone" field is also sent; no other
                        // case with msgNum of 1 sends it.
                        File pngimgFile = new File(uriList.get(0));
                        // Each image is sent as octet-stream under its own file name, taken from
                        // the path in uriList.
                        RequestBody pngimgBody = RequestBody.create(octetMediaType, pngimgFile);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("phone", "")
                                .addFormDataPart("images", pngimgFile.getName(), pngimgBody)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 2:
                        File pngimgFile2 = new File(uriList.get(0));
                        RequestBody pngimgBody2 = RequestBody.create(octetMediaType, pngimgFile2);
                        File pngimgFile3 = new File(uriList.get(1));
                        RequestBody pngimgBody3 = RequestBody.create(octetMediaType, pngimgFile3);
                        // JSONObject.put here can throw JSONException, which lands in the catch at
                        // the end of the method and skips the send.
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(new JSONObject().put(pngimgFile2.getName(), pngimgBody2));
                        jsonArray.put(new JSONObject().put(pngimgFile3.getName(), pngimgBody3));
                        // Parts are named images and images2 in uriList order, so uriList.get(0)
                        // always becomes images.
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("images", pngimgFile2.getName(), pngimgBody2)
                                .addFormDataPart("images2", pngimgFile3.getName(), pngimgBody3)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 3:
                        File pngimgFile4 = new File(uriList.get(0));
                        RequestBody pngimgBody4 = RequestBody.create(octetMediaType, pngimgFile4);
                        File pngimgFile5 = new File(uriList.get(1));
                        RequestBody pngimgBody5 = RequestBody.create(octetMediaType, pngimgFile5);
                        File pngimgFile6 = new File(uriList.get(2));
                        RequestBody pngimgBody6 = RequestBody.create(octetMediaType, pngimgFile6);
                        // Three images fill images, images2 and images3 from the first three
                        // paths.
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("images", pngimgFile4.getName(), pngimgBody4)
                                .addFormDataPart("images2", pngimgFile5.getName(), pngimgBody5)
                                .addFormDataPart("images3", pngimgFile6.getName(), pngimgBody6)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 4:
                        File pngimgFile7 = new File(uriList.get(0));
                        RequestBody pngimgBody7 = RequestBody.create(octetMediaType, pngimgFile7);
                        File pngimgFile8 = new File(uriList.get(1));
                        RequestBody pngimgBody8 = RequestBody.create(octetMediaType, pngimgFile8);
                        File pngimgFile9 = new File(uriList.get(2));
                        RequestBody pngimgBody9 = RequestBody.create(octetMediaType, pngimgFile9);
                        File pngimgFile10 = new File(uriList.get(3));
                        RequestBody pngimgBody10 = RequestBody.create(octetMediaType, pngimgFile10);
                        // Four images fill images through images4, and any paths after the fourth
                        // in uriList are left out.
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("images", pngimgFile7.getName(), pngimgBody7)
                                .addFormDataPart("images2", pngimgFile8.getName(), pngimgBody8)
                                .addFormDataPart("images3", pngimgFile9.getName(), pngimgBody9)
                                .addFormDataPart("images4", pngimgFile10.getName(), pngimgBody10)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    default:
                        return;
                }
            } else if (msgNum == 2) {
                // msgNum 2 builds the same forms as msgNum 1 and adds phone from msgs[1] right
                // after device_id. With one image, msgNum 1 also sends phone but empty, so those
                // two forms differ only in its value.
                switch (imgNum) {
                    case 0:
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("phone", msgs[1])
                                .addFormDataPart("images", "")
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 1:
                        File pngimgFile = new File(uriList.get(0));
                        RequestBody pngimgBody = RequestBody.create(octetMediaType, pngimgFile);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("phone", msgs[1])
                                .addFormDataPart("images", pngimgFile.getName(), pngimgBody)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 2:
                        // Images follow the same naming as with msgNum 1: images, then images2, in
                        // uriList order.
                        File pngimgFile2 = new File(uriList.get(0));
                        RequestBody pngimgBody2 = RequestBody.create(octetMediaType, pngimgFile2);
                        File pngimgFile3 = new File(uriList.get(1));
                        RequestBody pngimgBody3 = RequestBody.create(octetMediaType, pngimgFile3);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("phone", msgs[1])
                                .addFormDataPart("images", pngimgFile2.getName(), pngimgBody2)
                                .addFormDataPart("images2", pngimgFile3.getName(), pngimgBody3)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 3:
                        File pngimgFile4 = new File(uriList.get(0));
                        RequestBody pngimgBody4 = RequestBody.create(octetMediaType, pngimgFile4);
                        File pngimgFile5 = new File(uriList.get(1));
                        RequestBody pngimgBody5 = RequestBody.create(octetMediaType, pngimgFile5);
                        File pngimgFile6 = new File(uriList.get(2));
                        RequestBody pngimgBody6 = RequestBody.create(octetMediaType, pngimgFile6);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("phone", msgs[1])
                                .addFormDataPart("images", pngimgFile4.getName(), pngimgBody4)
                                .addFormDataPart("images2", pngimgFile5.getName(), pngimgBody5)
                                .addFormDataPart("images3", pngimgFile6.getName(), pngimgBody6)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    case 4:
                        // Four images again fill images through images4, and any paths after the
                        // fourth are left out.
                        File pngimgFile7 = new File(uriList.get(0));
                        RequestBody pngimgBody7 = RequestBody.create(octetMediaType, pngimgFile7);
                        File pngimgFile8 = new File(uriList.get(1));
                        RequestBody pngimgBody8 = RequestBody.create(octetMediaType, pngimgFile8);
                        File pngimgFile9 = new File(uriList.get(2));
                        RequestBody pngimgBody9 = RequestBody.create(octetMediaType, pngimgFile9);
                        File pngimgFile10 = new File(uriList.get(3));
                        RequestBody pngimgBody10 = RequestBody.create(octetMediaType, pngimgFile10);
                        formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("msg", msgs[0])
                                .addFormDataPart("device_id", AppConfig.deviceSerial)
                                .addFormDataPart("phone", msgs[1])
                                .addFormDataPart("images", pngimgFile7.getName(), pngimgBody7)
                                .addFormDataPart("images2", pngimgFile8.getName(), pngimgBody8)
                                .addFormDataPart("images3", pngimgFile9.getName(), pngimgBody9)
                                .addFormDataPart("images4", pngimgFile10.getName(), pngimgBody10)
                                .build();
                        request = new Request.Builder()
                                .url(url)
                                .post(formBody)
                                .build();
                        client = shortTimeoutClient;
                        break;
                    default:
                        return;
                }
            } else {
                return;
            }
            // Reached only after a case has set all three locals, and every request here uses the
            // 6-second client. Each file body is read when OkHttp sends it, so a file missing at
            // that time reaches callback.onFailure.
            client.newCall(request).enqueue(callback);
        } catch (JSONException e) {
            // ignored: the message is not sent
        }
    }
}
