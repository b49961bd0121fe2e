package com.pelledor.geshang.model2;

/**
 * Holds an enabled flag that starts true and has no setter.
 */
public class EnabledState {
	private boolean enabled = true;

	public boolean getEnabled() {
		return enabled;
	}
}
