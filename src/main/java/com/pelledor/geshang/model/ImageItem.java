package com.pelledor.geshang.model;

/**
 * One picture of the media store, as the image picker lists it.
 */
public class ImageItem {
    public String path;
    public String name;
    /**
     * The stored value is not checked, and no unit is set here.
     */
    public long dateTime;

    /**
     * Stores the values as given; none is checked or copied.
     */
    public ImageItem(String path, String name, long dateTime) {
        this.path = path;
        this.name = name;
        this.dateTime = dateTime;
    }
}
