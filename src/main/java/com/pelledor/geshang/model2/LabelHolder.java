/*
 * Immutable wrapper around one label string set at construction.
 */
package com.pelledor.geshang.model2;

public class LabelHolder {
	private String label;

	public LabelHolder(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
