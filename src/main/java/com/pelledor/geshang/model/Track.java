/*
 * Models one audio track with duration, album title, cover and play links, track title, play count
 * and creation time. Reply creates tracks, and TrackListConverter stores each track's json text
 * and later rebuilds the track with the JSON constructor.
 */
package com.pelledor.geshang.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one audio track, built either from fields or from a JSON object; both keep its json.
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
     * Writes its json under the keys the JSON constructor reads, so TrackListConverter can store
     * and rebuild it.
     */
    public Track(int duration, String albumTitle, String coverUrl, String playUrl, String trackTitle, int playCount, long createdAt) {
        this.duration = duration;
        this.albumTitle = albumTitle;
        this.coverUrl = coverUrl;
        this.playUrl = playUrl;
        this.trackTitle = trackTitle;
        this.playCount = playCount;
        this.createdAt = createdAt;
        // org.json removes a key put with a null value, so a null albumTitle is not written and
        // reads back as the JSON constructor's default. If put throws, the trace is printed and
        // json stays null.
        try {
            json = new JSONObject().put("duration", duration).put("album_title", albumTitle)
                    .put("cover_url_large", coverUrl).put("play_url_64", playUrl).put("track_title", trackTitle)
                    .put("play_count", playCount).put("created_at", createdAt).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys take defaults: placeholder text for the strings and 0 for the numbers. A
     * present key keeps its value, so a field-built track round-trips unchanged except for null
     * strings.
     */
    public Track(JSONObject data) {
        json = data.toString();
        albumTitle = data.optString("album_title", "unkonwn");
        coverUrl = data.optString("cover_url_large", "unkonwn");
        playUrl = data.optString("play_url_64", "unkonwn");
        trackTitle = data.optString("track_title", "unkonwn");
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
