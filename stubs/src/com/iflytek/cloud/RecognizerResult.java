// Stand-in for the iFlytek MSC SDK's RecognizerResult: holds the dictation JSON the recognizer stand-in built.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
