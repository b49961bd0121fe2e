// Stand-in helper shared by the iFlytek recognizer and synthesizer stand-ins (not an SDK class): reports a
// successful init and posts the callbacks of the current session to the main thread, dropping those of a
// session that has been ended.
package com.iflytek.cloud;

import android.os.Handler;
import android.os.Looper;

abstract class Engine {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int session;

    Engine(final InitListener listener) {
        if (listener != null) {
            post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
    }

    /** Ends the current session, so its undelivered callbacks are dropped, and returns the next one. */
    int nextSession() {
        return ++session;
    }

    /** Posts a callback that belongs to no session. */
    void post(Runnable callback) {
        mainHandler.post(callback);
    }

    /** Posts a step of session s; it runs only if s is still the current session then. */
    void post(final int s, final Runnable step) {
        post(s, 0, step);
    }

    /** Posts a step of session s to run after delayMillis, if s is still the current session then. */
    void post(final int s, long delayMillis, final Runnable step) {
        mainHandler.postDelayed(() -> {
            if (s == session) {
                step.run();
            }
        }, delayMillis);
    }
}
