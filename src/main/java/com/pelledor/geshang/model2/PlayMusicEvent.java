/*
 * The four-argument constructor sets flag to false. The class has no getters, so its five fields
 * can't be read from outside it.
 */
package com.pelledor.geshang.model2;

/**
 * Posted when a song or a radio track starts playing.
 */
public class PlayMusicEvent {
	private String url;
	private String artist;
	private String title;
	private String coverUrl;
	private boolean flag;

	public PlayMusicEvent(String url, String artist, String title, String coverUrl) {
		// Delegates to the full constructor so that both forms set every field.
		this(url, artist, title, coverUrl, false);
	}

	public PlayMusicEvent(String url, String artist, String title, String coverUrl, boolean flag) {
		this.url = url;
		this.artist = artist;
		this.title = title;
		this.coverUrl = coverUrl;
		this.flag = flag;
	}
}
