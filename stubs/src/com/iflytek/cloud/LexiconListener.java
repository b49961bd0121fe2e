// Stand-in for the iFlytek MSC SDK's LexiconListener: told when an uploaded lexicon has been taken.
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
