/*
 * Holds a title and a subtitle, exposed only through getters.
 */
package com.pelledor.geshang.model2;

public class TitleInfo {
	private String title;
	private String subtitle;

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}
}
