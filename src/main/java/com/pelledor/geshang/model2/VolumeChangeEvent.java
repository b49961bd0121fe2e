package com.pelledor.geshang.model2;

public class VolumeChangeEvent {
	private static VolumeChangeEvent instance;
	private static float scale;

	/**
	 * The microphone's volume while recording, as the recognizer or the recorder reports it.
	 */
	public static VolumeChangeEvent obtain(float scale) {
		// The scale is static, so the shared instance always reports the most recent volume.
		VolumeChangeEvent.scale = scale;
		if (instance == null) {
			instance = new VolumeChangeEvent();
		}
		return instance;
	}

	public float getScale() {
		return scale;
	}
}
