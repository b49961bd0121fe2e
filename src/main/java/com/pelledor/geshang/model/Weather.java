/*
 * The constructor copies every field out of the JSON object at once, so a Weather object does not
 * change if that object is edited later.
 */
package com.pelledor.geshang.model;

import org.json.JSONObject;

/**
 * One day of a weather reply's weather_list; the raw JSON is kept for the weather converter.
 */
public class Weather {
    private String temperature;
    private String weather;
    private String city;
    private String date;
    private String url;

    private String json;

    public Weather(JSONObject data) {
        // The whole object's text is kept, including keys this class doesn't read.
        json = data.toString();
        // optString returns "" for a missing key, so absent fields become empty strings rather
        // than throwing.
        temperature = data.optString("temperature");
        weather = data.optString("weather");
        city = data.optString("city");
        date = data.optString("date");
        url = data.optString("url");
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getCity() {
        return city;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getJson() {
        return json;
    }
}
