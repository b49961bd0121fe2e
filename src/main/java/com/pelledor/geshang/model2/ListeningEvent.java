/*
 * Every call to obtain returns the same object and overwrites the static flag. For example, after
 * obtain(true) then obtain(false), both references read false.
 */
package com.pelledor.geshang.model2;

public class ListeningEvent {
	private static ListeningEvent instance;
	private static boolean flag;

	private ListeningEvent() {

	}

	/**
	 * The recognizer started (true) or stopped (false) listening.
	 */
	public static ListeningEvent obtain(boolean flag) {
		ListeningEvent.flag = flag;
		if (instance == null) {
			instance = new ListeningEvent();
		}
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}
}
