package com.pelledor.geshang.model2;

/**
 * Plain public-field record; pending is not set by the constructor and stays false unless assigned
 * directly.
 */
public class ItemConfig {
	public boolean enabled;
	public boolean muted;
	public boolean locked;
	public boolean active;
	public int count;
	public String label;
	public boolean selected;
	public boolean pending = false;

	public ItemConfig(boolean enabled, boolean muted, boolean locked, boolean active, int count, String label, boolean selected) {
		this.enabled = enabled;
		this.muted = muted;
		this.locked = locked;
		this.active = active;
		this.count = count;
		this.label = label;
		this.selected = selected;
	}

	public boolean getSelected() {return selected;}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean getMuted() {
		return muted;
	}

	public boolean getLocked() {
		return locked;
	}

	public boolean getActive() {
		return active;
	}

	public boolean getPending() {
		return pending;
	}

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}
}
