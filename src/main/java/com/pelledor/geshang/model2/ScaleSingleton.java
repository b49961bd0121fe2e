package com.pelledor.geshang.model2;

public class ScaleSingleton {
	private static ScaleSingleton instance;
	private static float scale;

	/**
	 * Each call overwrites the shared static scale before returning the single instance.
	 */
	public static ScaleSingleton obtain(float scale) {
		ScaleSingleton.scale = scale;
		if (instance == null) {
			instance = new ScaleSingleton();
		}
		return instance;
	}

	public float getScale() {
		return scale;
	}
}
