/*
 * Describes one text-to-speech request: the text, four mode switches and at most one completion
 * listener. The first two constructors turn silent, continuous and wakeUp on and offline off, and
 * differ only in which listener type they keep. The five-argument constructor sets every switch
 * explicitly and leaves both listeners null.
 */
package com.pelledor.geshang.model2;

import com.pelledor.geshang.AppConfig;
import com.pelledor.geshang.speech.SpeechSynthesizerManager;
import com.pelledor.geshang.speech.TtsPlayer;

public class SpeechRequest {
	private String text;
	private SpeechSynthesizerManager.SpeakCompletionCallback listener;
	private TtsPlayer.Callback callback;
	private boolean silent;
	private boolean continuous;
	private boolean offline;
	private boolean wakeUp;

	public SpeechRequest(String text, TtsPlayer.Callback callback) {
		this.text = text;
		this.callback = callback;
		silent = true;
		continuous = true;
		offline = false;
		wakeUp = true;
	}

	public SpeechRequest(String text, SpeechSynthesizerManager.SpeakCompletionCallback listener) {
		this.text = text;
		this.listener = listener;
		silent = true;
		continuous = true;
		offline = false;
		wakeUp = true;
	}

	public SpeechRequest(String text, boolean continuous, boolean silent, boolean offline, boolean wakeUp) {
		this.text = text;
		this.wakeUp = wakeUp;
		this.continuous = continuous;
		this.silent = silent;
		this.offline = offline;
	}

	public String getText() {
		return text;
	}

	public boolean getContinuous() {
		return continuous;
	}

	public boolean getSilent() {
		return silent;
	}

	public boolean getOffline() {
		return offline;
	}

	public boolean getWakeUp() {
		return wakeUp;
	}

	public SpeechSynthesizerManager.SpeakCompletionCallback getListener() {
		return listener;
	}

	public TtsPlayer.Callback getCallback() {
		return callback;
	}

	/**
	 * Clears only one reference, chosen by AppConfig.xfNoEnoughDay: listener when it is true,
	 * callback when it is false.
	 */
	public void release() {
		if (AppConfig.xfNoEnoughDay) {
			listener = null;
		} else {
			callback = null;
		}
	}
}
