package com.pelledor.geshang.speech;

/**
 * The offline recognizer's state. Nothing in the app starts an offline recognition, so it is
 * never listening until something does.
 */
public class OfflineSpeechRecognizer {
    private static OfflineSpeechRecognizer instance;
    /**
     * The field starts false and only stopListening writes it, so isListening stays false.
     */
    private boolean listening;

    public static OfflineSpeechRecognizer getInstance() {
        if (instance == null) {
            instance = new OfflineSpeechRecognizer();
        }
        return instance;
    }

    public boolean isListening() {
        return listening;
    }

    public void stopListening() {
        listening = false;
    }
}
