/*
 * If any part is malformed, the error is logged and the text built so far is returned. Bad input
 * therefore gives partial text or "" and never throws. For example,
 * {"ws":[{"cw":[{"w":"北京"}]},{"cw":[{"w":"天气"}]}]} gives "北京天气".
 */
package com.pelledor.geshang.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text of a dictation result: {"ws":[{"cw":[{"w":"..."}]}, ...]}, the first candidate word of
 * each segment joined.
 */
public class ResultTextParser {
    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate is taken; an empty cw array throws a JSONException,
                // which ends the loop.
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            AppLog.logError("Speech result can't be parsed: %s", json);
        }
        return text.toString();
    }
}
