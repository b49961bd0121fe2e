/*
 * Carries the navigation popup's choices to whoever receives the event. The constructor sets seven
 * of the eight fields in order, so the four leading boolean arguments are easy to swap. Because
 * every field is public, a receiver may read or change the values directly or through the getters,
 * which return the same fields.
 */
package com.pelledor.geshang.model2;

/**
 * The navigation settings chosen in NaviSettingPopup: the route preferences, the broadcast mode and
 * its text, and whether a route preference changed.
 */
public class NaviSettingEvent {
	public boolean avoidCongestion;
	public boolean avoidHighspeed;
	public boolean avoidCharges;
	public boolean highspeedPriority;
	public int broadcastMode;
	public String broadcastText;
	public boolean settingChanged;
	/**
	 * Not set by the constructor: it stays false unless a holder writes the public field, and
	 * getMultipleRoute reads it.
	 */
	public boolean multipleRoute = false;

	public NaviSettingEvent(boolean avoidCongestion, boolean avoidHighspeed, boolean avoidCharges, boolean highspeedPriority, int broadcastMode, String broadcastText, boolean settingChanged) {
		this.avoidCongestion = avoidCongestion;
		this.avoidHighspeed = avoidHighspeed;
		this.avoidCharges = avoidCharges;
		this.highspeedPriority = highspeedPriority;
		this.broadcastMode = broadcastMode;
		this.broadcastText = broadcastText;
		this.settingChanged = settingChanged;
	}

	public boolean getSettingChanged() {return settingChanged;}

	public boolean getAvoidCongestion() {
		return avoidCongestion;
	}

	public boolean getAvoidHighspeed() {
		return avoidHighspeed;
	}

	public boolean getAvoidCharges() {
		return avoidCharges;
	}

	public boolean getHighspeedPriority() {
		return highspeedPriority;
	}

	public boolean getMultipleRoute() {
		return multipleRoute;
	}

	public int getBroadcastMode() {
		return broadcastMode;
	}

	public String getBroadcastText() {
		return broadcastText;
	}
}
