/*
 * Provides one shared, lazily created dialog showing the dialog_voice layout. getInstance builds
 * it on the first call with that caller's context and the Dialog style, and later calls return the
 * same dialog until clearInstance drops the reference.
 */
package com.pelledor.geshang.view.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelledor.geshang.R;

public class SpeechDialog extends Dialog {
    private static SpeechDialog instance = null;

    private SpeechDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_voice, null);
        addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // FLAG_NOT_FOCUSABLE keeps key input focus with the window behind the dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static SpeechDialog getInstance(Context context) {
        if (null == instance) {
            synchronized (SpeechDialog.class) {
                if (null == instance) {
                    instance = new SpeechDialog(context, R.style.Dialog);
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance then creates a new dialog with its own caller's context.
     */
    public static void clearInstance() {
        instance = null;
    }
}
