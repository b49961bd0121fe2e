/*
 * Mutable holder for one BluetoothDevice, which is null until setDevice is called.
 */
package com.pelledor.geshang.model2;

import android.bluetooth.BluetoothDevice;

public class BluetoothTarget {
	private BluetoothDevice device;
	private boolean connected = false;

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}
}
