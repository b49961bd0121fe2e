/*
 * Holds either an int or a boolean, chosen by constructor; the other field keeps its default, 0 or
 * false.
 */
package com.pelledor.geshang.model2;

public class ValueHolder {
	private boolean flag = false;
	private int value;

	public ValueHolder(int value) {
		this.value = value;
	}

	public ValueHolder(boolean flag) {
		this.flag = flag;
	}

	public int getValue() {
		return value;
	}
	public boolean getFlag() { return flag; }
}
