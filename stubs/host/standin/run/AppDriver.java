/*
 * Host side of a run, not part of the app: under Robolectric it launches the app through its
 * launcher intent, does what a user does (types and sends a line, says a line into the
 * microphone, taps a view, answers a permission request, presses back), starts the screens the
 * app starts as Android would, lets the app finish its work after each step and reports what the
 * screen shows.
 */
package standin.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.storage.MessageCache;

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
    private final StringBuilder log = new StringBuilder();

    /**
     * Starts the app through its launcher intent, as the home screen does.
     */
    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        Intent launcher = driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName());
        driver.log.append("> launch\n");
        driver.open(launcher, -1);
        driver.settle();
        return driver;
    }

    /**
     * Closes every screen, as when the app's task is removed.
     */
    public void finish() {
        while (!screens.isEmpty()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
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
     * Taps the view with that id name on the current screen; "name#n" taps the n-th one (from 0).
     */
    public void tap(String idName) {
        log.append("> tap ").append(idName).append('\n');
        String[] parts = idName.split("#");
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        collect(screen().getWindow().getDecorView(), id, null, found);
        click(found.get(parts.length > 1 ? Integer.parseInt(parts[1]) : 0));
        settle();
    }

    /**
     * Taps the first shown view whose text contains that text.
     */
    public void tapText(String text) {
        log.append("> tapText ").append(text).append('\n');
        List<View> found = new ArrayList<>();
        collect(screen().getWindow().getDecorView(), View.NO_ID, text, found);
        click(found.get(0));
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
     * Answers the app's last permission request as the user does in the system's dialog: allows it
     * (the permissions are granted) or denies it.
     */
    public void answerPermission(boolean allow) {
        log.append("> ").append(allow ? "allow" : "deny").append('\n');
        Intent request = null;
        for (Intent intent : externalIntents) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                request = intent;
            }
        }
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(screen()).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        settle();
    }

    public void back() {
        log.append("> back\n");
        screen().onBackPressed();
        settle();
    }

    /**
     * Lets the app finish its work: the main looper runs, network answers arrive, screens the app
     * started open and finished ones close.
     */
    public void settle() {
        for (int i = 0; i < 30; i++) {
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
        log.append("  on screen: ").append(screen().getClass().getSimpleName()).append('\n');
        String text = log.toString();
        log.setLength(0);
        return text;
    }

    /**
     * Saves a picture of the current screen (run with GraphicsMode NATIVE).
     */
    public void savePicture(File png) throws IOException {
        View decor = screen().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A tap lands on the view, or on the nearest view around it that takes taps.
     */
    private static void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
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
