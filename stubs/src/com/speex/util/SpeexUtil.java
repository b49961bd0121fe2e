// Stand-in for the Speex JNI wrapper SpeexUtil: encodes PCM frames with Debian's pure-Java Speex codec
// (org.xiph.speex from jspeex) instead of the native library.
package com.speex.util;

import org.xiph.speex.SpeexEncoder;

public class SpeexUtil {
    private static SpeexUtil instance;

    private final SpeexEncoder encoder = new SpeexEncoder();

    private SpeexUtil() {
        // Wideband (mode 1), quality 8, for the 16 kHz mono PCM the app records: 320-sample frames.
        encoder.init(1, 8, 16000, 1);
    }

    public static SpeexUtil a() {
        if (instance == null) {
            instance = new SpeexUtil();
        }
        return instance;
    }

    /** Encodes size samples of lin from offset (one frame) into encoded; returns the encoded byte count. */
    public int encode(short[] lin, int offset, byte[] encoded, int size) {
        encoder.processData(lin, offset, size);
        return encoder.getProcessedData(encoded, 0);
    }
}
