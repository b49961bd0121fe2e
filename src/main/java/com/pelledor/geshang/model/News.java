/*
 * Reads one news item's title, picture and url from a JSON object and keeps the object's text for
 * storage. A missing title takes a fixed fallback text, and the others default to empty.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

public class News {
    private String title;
    private String picture;
    private String url;
    
    private String json;

    public News(JSONObject data) {
        json = data.toString();
        title = data.optString("title", "加载失败");
        picture = data.optString("picture");
        url = data.optString("url");
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() { return json; }

}
