package com.pelledor.geshang.model2;

/**
 * The headset's key asks the translation screen to record or to stop.
 */
public class HeadsetTranslateEvent {
}
