/*
 * Host side of a run, not part of the app: under Robolectric it launches the app through its
 * launcher intent, does what a user does (types and sends a line, says a line into the
 * microphone, taps a view or a dialog's, answers a permission prompt, turns a headset's audio on
 * or off, presses back), starts the screens the app starts as Android would, lets the app finish
 * its work after each step and reports what the screen shows.
 */
package standin.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.net.PlaybackController;
import com.pelledor.geshang.storage.MessageCache;
import com.pelledor.geshang.view.customView.MyTitleBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The request code each screen was started with (-1: no result wanted). */
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Intents of other apps the app started, in order. */
    public final List<Intent> externalIntents = new ArrayList<>();
    private int rowsShown;
    private int spokenShown;
    private int baiduSpokenShown;
    private int toastsShown;
    private boolean musicPlaying;
    /** The texts the translation screen's list showed at the last report. */
    private List<String> translationsShown = new ArrayList<>();
    private final StringBuilder log = new StringBuilder();

    /**
     * Starts the app through its launcher intent, as the home screen does.
     */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        driver.start();
        return driver;
    }

    /**
     * Starts the app again through its launcher intent, e.g. after back closed its main screen.
     */
    public void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log.append("> launch\n");
        open(launcher, -1);
        settle();
    }

    /**
     * Closes every screen, as when the app's task is removed.
     */
    public void finish() {
        while (!screens.isEmpty()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
    }

    /** The chat row that far from the newest (0 is the newest). */
    public static Reply row(int fromEnd) {
        List<Reply> rows = MessageCache.getMessages();
        return rows.get(rows.size() - 1 - fromEnd);
    }

    /** The last line the app spoke with its iFlytek engine. */
    public static String lastSpoken() {
        List<String> spoken = com.iflytek.cloud.SpeechSynthesizer.spoken;
        return spoken.get(spoken.size() - 1);
    }

    public Activity screen() {
        return screens.get(screens.size() - 1).get();
    }

    public void type(String line) {
        log.append("> type ").append(line).append('\n');
        ((EditText) screen().findViewById(R.id.input_text)).setText(line);
        screen().findViewById(R.id.send_button).performClick();
        settle();
    }

    public void say(String line) {
        log.append("> say ").append(line).append('\n');
        com.iflytek.cloud.SpeechRecognizer.hear(line);
        screen().findViewById(R.id.voice_button).performClick();
        settle();
    }

    /**
     * The microphone hears that line, for the next time the app listens; no button is tapped.
     */
    public void hear(String line) {
        log.append("> hear ").append(line).append('\n');
        com.iflytek.cloud.SpeechRecognizer.hear(line);
    }

    /**
     * The phone rings from that number, and the two seconds before the app announces a caller pass.
     */
    public void ring(String number) throws InterruptedException {
        log.append("> ring ").append(number).append('\n');
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Thread.sleep(2500);
        settle();
    }

    /**
     * The call ends.
     */
    public void hangUp() {
        log.append("> hang up\n");
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        settle();
    }

    /**
     * Taps the view with that id name on the current screen; "name#n" taps the n-th one (from 0;
     * -1 is the last, e.g. the newest card of the chat). A view that reads touches rather than
     * clicks (e.g. a PhotoView) gets a finger's touch at its middle.
     */
    public void tap(String idName) {
        log.append("> tap ").append(idName).append('\n');
        String[] parts = idName.split("#");
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        List<View> found = find(id, null);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        click(found.get(n < 0 ? found.size() + n : n));
        settle();
    }

    /**
     * Types text into the field with that id name, in front (a dialog's field too).
     */
    public void enter(String idName, String text) {
        log.append("> enter ").append(idName).append(' ').append(text).append('\n');
        ((EditText) find(app.getResources().getIdentifier(idName, "id", app.getPackageName()), null).get(0)).setText(text);
    }

    /**
     * Taps the shown view with exactly that text, or else the first whose text contains it; as a
     * finger's touch, the tap goes to the nearest view around it that takes taps.
     */
    public void tapText(String text) {
        log.append("> tapText ").append(text).append('\n');
        List<View> found = find(View.NO_ID, text);
        View tapped = found.get(0);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                tapped = view;
                break;
            }
        }
        click(tapped);
        settle();
    }

    /**
     * Pulls down the view with that id name, as a finger drags a list down from its top.
     */
    public void pull(String idName) {
        log.append("> pull ").append(idName).append('\n');
        View view = screen().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, x, 1000, 0));
        // The app hears of the pull when the refresh spinner's view animation ends, and Robolectric
        // does not run view animations: the host tells it as the animation's end would.
        if (view instanceof SwipeRefreshLayout && ((SwipeRefreshLayout) view).isRefreshing()) {
            try {
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /**
     * Lets that many seconds pass, as a user who listens: the clock moves on, and Robolectric's
     * MediaPlayer plays on and completes as a real one would.
     */
    public void waitFor(int seconds) {
        log.append("> wait ").append(seconds).append("s\n");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * Answers the permission prompt of the current screen: allows or denies what it asked for.
     */
    public void answerPermission(boolean allow) {
        log.append("> ").append(allow ? "allow" : "deny").append('\n');
        ShadowActivity.PermissionsRequest request = shadowOf(screen()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The answer comes back as the system's permission screen returns it.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(screen()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        settle();
    }

    /**
     * The paired headset, connected, turns its call audio (SCO) on or off, as its button does: the
     * audio route changes and the system tells the apps.
     */
    public void headsetAudio(boolean on) {
        log.append("> headset audio ").append(on ? "on" : "off").append('\n');
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                BluetoothProfile.STATE_CONNECTED);
        app.getSystemService(AudioManager.class).setBluetoothScoOn(on);
        app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                on ? AudioManager.SCO_AUDIO_STATE_CONNECTED : AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
        settle();
    }

    /**
     * Taps the back arrow of the current screen's title bar.
     */
    public void up() {
        log.append("> up\n");
        Toolbar toolbar = ((MyTitleBar) screen().findViewById(R.id.title_bar)).getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    public void back() {
        log.append("> back\n");
        // A real back press reaches a shown dialog first and dismisses it; this goes straight to
        // the screen's onBackPressed.
        screen().onBackPressed();
        settle();
    }

    /**
     * Lets the app finish its work: the main looper runs, network answers arrive, screens the app
     * started open and finished ones close.
     */
    public void settle() {
        // 30 rounds, and up to 100 more while an OkHttp call of the app is running (its thread is
        // then named after the call's URL), e.g. an answer the app handles slowly.
        for (int i = 0; i < 30 || i < 130 && callRunning(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            openStartedScreens();
            closeFinishedScreens();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean callRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    private void openStartedScreens() {
        ShadowActivity.IntentForResult started;
        while ((started = nextStarted()) != null) {
            Intent intent = started.intent;
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                if (isSingleTopOnTop(intent)) {
                    screens.get(screens.size() - 1).newIntent(intent);
                } else {
                    open(intent, started.requestCode);
                }
                log.append("  screen: ").append(intent.getComponent().getShortClassName()).append('\n');
            } else {
                externalIntents.add(intent);
                log.append("  intent: ").append(intent).append(intent.getExtras() != null ? " " + intent.getExtras() : "").append('\n');
            }
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        if (screens.isEmpty()) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1, null);
        }
        ShadowActivity.IntentForResult started = shadowOf(screen()).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        return started;
    }

    private boolean isSingleTopOnTop(Intent intent) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // Only the manifest's launchMode counts; Android also keeps the top screen for an
            // intent flagged FLAG_ACTIVITY_SINGLE_TOP, which here opens a new screen.
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && !screens.isEmpty()
                    && screen().getClass().getName().equals(intent.getComponent().getClassName());
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!screens.isEmpty()) {
                // The covered screen is only paused; Android would also stop it once a full-screen
                // activity hides it, so here its onStop runs only when it closes.
                screens.get(screens.size() - 1).pause();
            }
            screens.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeFinishedScreens() {
        while (!screens.isEmpty() && screen().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.remove(screens.size() - 1);
            int requestCode = requestCodes.remove(requestCodes.size() - 1);
            ShadowActivity shadow = shadowOf(closed.get());
            // Android resumes the screen below, after its onActivityResult, before stopping and
            // destroying the finished one; here the finished screen is destroyed first.
            closed.pause().stop().destroy();
            log.append("  closed: ").append(closed.get().getClass().getSimpleName()).append('\n');
            if (!screens.isEmpty()) {
                if (requestCode >= 0) {
                    shadowOf(screen()).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                screens.get(screens.size() - 1).resume();
            }
        }
    }

    /**
     * What happened since the last report: new chat rows, spoken lines, toasts, the screen.
     */
    public String report() {
        List<Reply> rows = MessageCache.getMessages();
        for (; rowsShown < rows.size(); rowsShown++) {
            Reply row = rows.get(rowsShown);
            if (row.getType() != -2) {
                log.append("  row ").append(row.getType()).append(": ").append(row.getText()).append('\n');
            }
        }
        List<String> spoken = com.iflytek.cloud.SpeechSynthesizer.spoken;
        for (; spokenShown < spoken.size(); spokenShown++) {
            log.append("  spoken: ").append(spoken.get(spokenShown)).append('\n');
        }
        List<String> baiduSpoken = com.baidu.tts.client.SpeechSynthesizer.spoken;
        for (; baiduSpokenShown < baiduSpoken.size(); baiduSpokenShown++) {
            log.append("  spoken: ").append(baiduSpoken.get(baiduSpokenShown)).append('\n');
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        if (toastsShown < toasts.size()) {
            log.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsShown = toasts.size();
        }
        ViewGroup list = screens.isEmpty() ? null : (ViewGroup) screen().findViewById(R.id.msg_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.right_msg, R.id.left_msg}) {
                View text = list.getChildAt(i).findViewById(id);
                if (text != null && text.isShown()) {
                    shown.add(((TextView) text).getText().toString());
                }
            }
        }
        if (!shown.equals(translationsShown)) {
            translationsShown = shown;
            for (String text : shown) {
                log.append("  translation row: ").append(text).append('\n');
            }
        }
        if (PlaybackController.isPlaying() != musicPlaying) {
            musicPlaying = !musicPlaying;
            log.append("  music: ").append(musicPlaying ? "playing" : "paused").append('\n');
        }
        log.append("  on screen: ").append(screens.isEmpty() ? "none" : screen().getClass().getSimpleName()).append('\n');
        String text = log.toString();
        log.setLength(0);
        return text;
    }

    /**
     * Saves a picture of the current screen (run with GraphicsMode NATIVE), if one is open.
     */
    public boolean savePicture(File png) throws IOException {
        if (screens.isEmpty()) {
            return false;
        }
        View decor = screen().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return true;
    }

    /**
     * The shown views with that id or text: in the dialogs and popups over the current screen
     * (newest first), else in the screen itself.
     */
    @SuppressWarnings("unchecked")
    private List<View> find(int id, String text) {
        View decor = screen().getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            windows.addAll((List<View>) views.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        List<View> found = new ArrayList<>();
        for (int i = windows.size() - 1; found.isEmpty() && i >= 0 && windows.get(i) != decor; i--) {
            collect(windows.get(i), id, text, found);
        }
        if (found.isEmpty()) {
            collect(decor, id, text, found);
        }
        return found;
    }

    /**
     * A finger's tap: the view, or the nearest view around it that takes taps, is clicked; a row
     * of a list or grid reached first is its item's click; a view with none around it that reads
     * touches instead (e.g. a PhotoView) is touched at its middle.
     */
    private static void click(View view) {
        for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
            if (target.hasOnClickListeners()) {
                // Unlike a finger, this sends no touch events, so the touch listeners and
                // onTouchEvent of the views on the way are skipped.
                target.performClick();
                return;
            }
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        long now = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void collect(View view, int id, String text, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if ((id != View.NO_ID && view.getId() == id)
                || (text != null && view instanceof TextView && ((TextView) view).getText().toString().contains(text))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, text, found);
            }
        }
    }
}
