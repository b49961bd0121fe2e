package com.pelledor.geshang.model2;

/**
 * Asks the translation screen to listen for speech to record and translate.
 */
public class StartTranslateEvent {
}
