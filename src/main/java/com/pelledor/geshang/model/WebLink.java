/*
 * Holds a link's text, url and hint read from a JSON object and keeps the object's text for
 * NavigationConverter. Each missing key takes a fixed default, url included, so an empty object
 * still gives a usable link.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

public class WebLink {
    private String text;
    private String url;
    private String hint;

    private String json;

    public WebLink(JSONObject data) {
        json = data.toString();
        text = data.optString("text", "未知网址");
        url = data.optString("url", "https://www.hao123.com/");
        hint = data.optString("hint", "打开网址");
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getHint() {
        return hint;
    }

    public String getJson() {
        return json;
    }
}
