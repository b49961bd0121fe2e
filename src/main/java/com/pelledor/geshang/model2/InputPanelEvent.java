package com.pelledor.geshang.model2;

/**
 * The keyboard or the quick functions panel opened below the chat (true), or the keyboard closed
 * (false).
 */
public class InputPanelEvent {
	private static InputPanelEvent instance;
	public static boolean flag;

	private InputPanelEvent() {
	}

	public static InputPanelEvent obtain(boolean flag) {
		// The flag is static, so every call overwrites what any earlier returned event reports.
		InputPanelEvent.flag = flag;
		if (instance == null) {
			instance = new InputPanelEvent();
		}
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}
}
