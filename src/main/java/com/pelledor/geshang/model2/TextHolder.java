/*
 * Immutable wrapper holding one text string given at construction.
 */
package com.pelledor.geshang.model2;

public class TextHolder {
	private String text;

	public TextHolder(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
