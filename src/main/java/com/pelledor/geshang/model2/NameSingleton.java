package com.pelledor.geshang.model2;

public class NameSingleton {
	private static NameSingleton instance;
	private static String name;

	private NameSingleton() {
	}

	/**
	 * The name is static, so every call replaces the name seen through the single instance.
	 */
	public static NameSingleton obtain(String name) {
		NameSingleton.name = name;
		if (instance == null) {
			instance = new NameSingleton();
		}
		return instance;
	}

	public String getName() {
		return name;
	}
}
