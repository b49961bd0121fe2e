/*
 * Holds one call candidate read from a JSON object. It keeps the object's JSON text next to the
 * name, number, content, type and index taken from it, and gives each missing key a fixed default.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

public class CallItem {

    private int index;
    private String name;
    private String number;
    private String type;
    private String content;
    private String rawJson;

    public CallItem(JSONObject content) {
        this.rawJson = content.toString();
        // A missing name or number becomes the literal placeholder string given here rather than
        // null, a missing content becomes an empty string, and a missing type becomes "call".
        this.name = content.optString("name", "无");
        this.number = content.optString("num", "无");
        this.content = content.optString("content", "");
        this.type = content.optString("type", "call");
        // An absent or non-numeric index becomes -1.
        this.index = content.optInt("index", -1);
    }


    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getRawJson() {
        return rawJson;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
