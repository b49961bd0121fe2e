package com.pelledor.geshang.model2;

public class ToggleSingleton {
	private static ToggleSingleton instance;
	private static boolean flag;

	private ToggleSingleton() {

	}

	/**
	 * Each call overwrites the shared static flag before returning the single instance.
	 */
	public static ToggleSingleton obtain(boolean flag) {
		ToggleSingleton.flag = flag;
		if (instance == null) {
			instance = new ToggleSingleton();
		}
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}
}
