package com.pelledor.geshang.model2;

/**
 * A new destination while navigating: the start and end places and their cities.
 */
public class NaviRestartEvent {
	private String from;
	private String fromCity;
	private String to;
	private String toCity;

	/**
	 * The four values are kept as given and never change; a null city stays null.
	 */
	public NaviRestartEvent(String from, String fromCity, String to, String toCity) {
		this.from = from;
		this.fromCity = fromCity;
		this.to = to;
		this.toCity = toCity;
	}

	public String getFrom() {
		return from;
	}

	public String getFromCity() {
		return fromCity;
	}

	public String getTo() {
		return to;
	}

	public String getToCity() {
		return toCity;
	}
}
