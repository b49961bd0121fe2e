package com.pelledor.geshang.model2;

public class NoticeEvent {
	private static NoticeEvent instance;
	private static String message;

	private NoticeEvent() {
	}

	/**
	 * A message for the user, shown by the chat screen as a toast.
	 */
	public static NoticeEvent obtain(String message) {
		// The text is static, so a later obtain changes the message of every earlier returned
		// event.
		NoticeEvent.message = message;
		if (instance == null) {
			instance = new NoticeEvent();
		}
		return instance;
	}

	public String getMessage() {
		return message;
	}
}
