// Stand-in for the Baidu TTS SDK's TtsMode: the engine mode passed to initTts (MIX: offline models with online).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    MIX
}
