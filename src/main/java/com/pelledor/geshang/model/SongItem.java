/*
 * Reads one song entry from a JSON object into its URL, song name, artist, album icon and music
 * URL strings, keeping the JSON text as well.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

public class SongItem {
    private String url;
    private String songName;
    private String artist;
    private String albumIcon;
    private String musicUrl;
    private String rawJson;
    public SongItem(JSONObject body){
        rawJson = body.toString();
        // optString without a fallback returns an empty string for a missing key, so the getters
        // return "" rather than null.
        url = body.optString("url");
        songName = body.optString("songName");
        artist = body.optString("artist");
        albumIcon = body.optString("albumIcon");
        musicUrl = body.optString("musicUrl");
    }

    public String getSongName() {
        return songName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public String getRawJson() {
        return rawJson;
    }
}
