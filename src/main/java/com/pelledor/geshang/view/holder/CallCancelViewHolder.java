/*
 * Shows a single cancel button for an outgoing call prompt. Tapping it stops the speech engine
 * that AppConfig.xfNoEnoughDay selects, but only while a run is started and that engine is still
 * speaking, and then records a cancellation reply in MessageCache. The auto-listen and TTS-ready
 * flags are reset on every tap.
 */
package com.pelledor.geshang.view.holder;

import android.view.View;
import android.widget.TextView;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.R;
import com.pelledor.geshang.model.Reply;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;
import com.pelledor.geshang.storage.MessageCache;

public class CallCancelViewHolder extends BaseHolder {

    private TextView cancelButton;

    public CallCancelViewHolder(View rootView) {
        super(rootView);

        cancelButton = (TextView) rootView.findViewById(R.id.call_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the chosen engine has already finished speaking, nothing is stopped and no
                // reply is logged, so isStarted stays true.
                if (AppConfig.isStarted) {
                    if (AppConfig.xfNoEnoughDay) {
                        if (TtsPlayer.getInstance().isPlaying()) {
                            TtsPlayer.getInstance().stop();
                            Reply reply = new Reply(1, "取消拨打");
                            MessageCache.addMessage(reply);
                            AppConfig.isStarted = false;
                        }
                    } else {
                        if (SpeechSynthesizerManager.getInstance().isSpeaking()) {
                            SpeechSynthesizerManager.getInstance().stopSpeaking();
                            Reply reply = new Reply(1, "取消拨打");
                            MessageCache.addMessage(reply);
                            AppConfig.isStarted = false;
                        }
                    }
                }
                // Runs whether or not anything was cancelled.
                AppConfig.isAutoListen = false;
                AppConfig.isTtsReady = true;
            }
        });
    }

    @Override
    public void bind(Reply reply) {
        cancelButton.setText("取消拨打");
    }
}
