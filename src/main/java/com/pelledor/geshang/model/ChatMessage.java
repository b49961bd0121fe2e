/*
 * Holds one chat entry as a numeric type, a content string, an extra string and a creation time in
 * epoch milliseconds. The three-argument constructor stamps the current time; the no-argument one
 * leaves every field at its default, so timestamp reads 0 until setTimestamp is called.
 */
package com.pelledor.geshang.model;

public class ChatMessage {
    private long timestamp;
    private String content;

    private int type;

    private String extra;

    public ChatMessage() {
    }

    public ChatMessage(int type, String content, String extra) {
        timestamp = System.currentTimeMillis();
        this.type = type;
        this.content = content;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getContent() {
        return content;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public String getExtra() {
        return extra;
    }
    public long getTimestamp() {
        return timestamp;
    }
}
