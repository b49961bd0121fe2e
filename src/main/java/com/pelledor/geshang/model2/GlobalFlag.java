package com.pelledor.geshang.model2;

/**
 * The flag is also public and static, so it can be changed without calling obtain.
 */
public class GlobalFlag {
	private static GlobalFlag instance;
	public static boolean flag;

	private GlobalFlag() {
	}

	public static GlobalFlag obtain(boolean flag) {
		GlobalFlag.flag = flag;
		if (instance == null) {
			instance = new GlobalFlag();
		}
		return instance;
	}

	public boolean getFlag() {
		return flag;
	}
}
