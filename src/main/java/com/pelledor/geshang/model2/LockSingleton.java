/*
 * Lazily created single instance with a static flag; each obtain call replaces the flag seen by
 * every holder of the instance.
 */
package com.pelledor.geshang.model2;

public class LockSingleton {
	private static LockSingleton instance;
	private static boolean flag;

	private LockSingleton() {

	}

	public static LockSingleton obtain(boolean flag) {
		LockSingleton.flag = flag;
		if (instance == null) {
			instance = new LockSingleton();
		}
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}
}
