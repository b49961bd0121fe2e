package com.pelledor.geshang.model2;

public class OlderMessagesLoadedEvent {
	private static OlderMessagesLoadedEvent instance;
	private static boolean flag;
	private static int level;

	private OlderMessagesLoadedEvent() {
	}

	/**
	 * Whether older rows were loaded from the database (flag), and how many were put in front
	 * (level).
	 */
	public static OlderMessagesLoadedEvent obtain(boolean flag, int level) {
		// Both values are static and set together. The one instance reports only the latest call,
		// so read them before the next obtain.
		OlderMessagesLoadedEvent.flag = flag;
		OlderMessagesLoadedEvent.level = level;
		if (instance == null) {
			instance = new OlderMessagesLoadedEvent();
		}
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}

	public int getLevel() {
		return level;
	}
}
