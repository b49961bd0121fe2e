/*
 * Provides one shared, lazily created dialog showing the dialog_voice layout, held in its own
 * static field apart from SpeechDialog, so both can exist at once. getInstance builds it on the
 * first call with that caller's context, and later calls return it until clearInstance.
 */
package com.pelledor.geshang.view.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelledor.geshang.R;

public class VoiceDialog extends Dialog {
    private static VoiceDialog instance = null;

    private VoiceDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_voice, null);
        addContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // The dialog does not take key input focus, so keys keep going to the window behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static VoiceDialog getInstance(Context context) {
        if (null == instance) {
            synchronized (VoiceDialog.class) {
                if (null == instance) {
                    instance = new VoiceDialog(context, R.style.Dialog);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared dialog so the next getInstance builds a fresh one.
     */
    public static void clearInstance() {
        instance = null;
    }
}
