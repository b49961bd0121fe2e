/*
 * Mutable boolean holder that reads false until setFlag is called.
 */
package com.pelledor.geshang.model2;

public class Toggle {
	private boolean flag;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}
}
