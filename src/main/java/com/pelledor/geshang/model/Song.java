/*
 * Holds one song's links, name, artist and album icon. It is built either from fields or from a
 * JSON object whose text is kept for storage.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

public class Song {
    private String url;
    private String songName;
    private String musicUrl;
    private String artist;
    private String albumIcon;
    private String json;

    /**
     * Leaves json and musicUrl null. A list converter appends a null json as the text null, which
     * fails to parse on reading and comes back as an empty Song.
     */
    public Song(String url, String songName, String artist, String albumIcon) {
        this.url = url;
        this.songName = songName;
        this.artist = artist;
        this.albumIcon = albumIcon;
    }

    public Song(JSONObject dic) {
        this.json = dic.toString();
        this.url = dic.optString("url");
        this.songName = dic.optString("songName");
        this.artist = dic.optString("artist");
        this.albumIcon = dic.optString("albumIcon");
        this.musicUrl = dic.optString("musicUrl");
    }

    public String getUrl() {
        return url;
    }

    public String getSongName() {
        return songName;
    }

    public String getMusicUrl() { return musicUrl; }

    public String getArtist() {
        return artist;
    }

    public String getAlbumIcon() {
        return albumIcon;
    }

    public String getJson() {
        return json;
    }
}
