/*
 * Lazily created single instance whose flag is static, so each obtain call overwrites the value
 * that every holder then reads.
 */
package com.pelledor.geshang.model2;

public class FlagSingleton {
	private static FlagSingleton instance;
	private static boolean flag;

	private FlagSingleton() {
	}

	public static FlagSingleton obtain(boolean flag) {
		if (instance == null) {
			instance = new FlagSingleton();
		}
		FlagSingleton.flag = flag;
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}
}
