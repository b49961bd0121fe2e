package com.pelledor.geshang.model2;

public class LevelSingleton {
	private static LevelSingleton instance;
	private static boolean flag;
	private static int level;

	private LevelSingleton() {
	}

	/**
	 * Both values are static and overwritten by every call, so earlier holders see the newest flag
	 * and level.
	 */
	public static LevelSingleton obtain(boolean flag, int level) {
		LevelSingleton.flag = flag;
		LevelSingleton.level = level;
		if (instance == null) {
			instance = new LevelSingleton();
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
