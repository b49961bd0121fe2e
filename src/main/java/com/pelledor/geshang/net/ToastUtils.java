/*
 * Shows toasts from any thread by posting them to a Handler on the main looper, using the
 * application context from AppConfig.
 */
package com.pelledor.geshang.net;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelledor.geshang.AppConfig;

public class ToastUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(final String message, final int duration) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any duration other than LENGTH_SHORT becomes LENGTH_LONG, so the value
                    // passed on is always one of the two constants.
                    Toast.makeText(AppConfig.appContext, message,
                            duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
                }
            });
        } else {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
