package com.pelledor.geshang.model2;

/**
 * The constructor always overwrites the false default.
 */
public class FlagHolder {
	public boolean enabled = false;

	public FlagHolder(boolean enabled) {
		this.enabled = enabled;
	}
}
