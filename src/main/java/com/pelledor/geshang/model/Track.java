package com.pelledor.geshang.model;

import org.json.JSONObject;

/**
 * Holds one audio track, built either from fields or from a JSON object; only the JSON constructor
 * keeps raw json.
 */
public class Track {
    private int duration;
    private String albumTitle;
    private String coverUrl;
    private String playUrl;
    private String trackTitle;
    private int playCount;
    private long createdAt;

    private String json;

    /**
     * Leaves json null, so a track built this way serializes as the text null in
     * TrackListConverter.
     */
    public Track(int duration, String albumTitle, String coverUrl, String playUrl, String trackTitle, int playCount, long createdAt) {
        this.duration = duration;
        this.albumTitle = albumTitle;
        this.coverUrl = coverUrl;
        this.playUrl = playUrl;
        this.trackTitle = trackTitle;
        this.playCount = playCount;
        this.createdAt = createdAt;
    }

    public Track(JSONObject data) {
        // Keeps the raw text so the list converter can store and rebuild the track unchanged.
        json = data.toString();
        albumTitle = data.optString("album_title", "unkonwn");
        coverUrl = data.optString("cover_url_large", "unkonwn");
        playUrl = data.optString("play_url_64", "unkonwn");
        trackTitle = data.optString("track_title", "unkonwn");
        // Missing numeric keys fall back to 0 here, while the fallback in Reply uses 1 for
        // play_count and created_at.
        playCount = data.optInt("play_count", 0);
        createdAt = data.optLong("created_at", 0);
        duration = data.optInt("duration", 0);
    }

    public String getJson() {
        return json;
    }

    public int getDuration() {
        return duration;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public int getPlayCount() {
        return playCount;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
