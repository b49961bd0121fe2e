package com.pelledor.geshang.model2;

/**
 * All rows were cleared; the chat shows the empty list.
 */
public class MessagesClearedEvent {
	/**
	 * The initializer is always overwritten by the constructor argument.
	 */
	public boolean enabled = false;

	public MessagesClearedEvent(boolean enabled) {
		this.enabled = enabled;
	}
}
