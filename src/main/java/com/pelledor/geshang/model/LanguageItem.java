package com.pelledor.geshang.model;

import android.graphics.drawable.Drawable;

/**
 * One language pair of the translation screen: the source language, the arrow icon and the
 * target language.
 */
public class LanguageItem {
    private String originalText;
    private Drawable iconDrawable;
    private String translationText;

    /**
     * Holds the three parts as given. There are no setters, so an item changes only by replacing
     * it.
     */
    public LanguageItem(String originalText, Drawable iconDrawable, String translationText) {
        this.originalText = originalText;
        this.iconDrawable = iconDrawable;
        this.translationText = translationText;
    }

    public String getOriginalText() {
        return originalText;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public String getTranslationText() {
        return translationText;
    }
}
