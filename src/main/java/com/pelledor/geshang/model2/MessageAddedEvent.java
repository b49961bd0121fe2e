package com.pelledor.geshang.model2;

/**
 * A row was added without being spoken; the chat shows it.
 */
public class MessageAddedEvent {
	/**
	 * Always true, because nothing sets it, so the event carries no data.
	 */
	private boolean enabled = true;

	public boolean getEnabled() {
		return enabled;
	}
}
