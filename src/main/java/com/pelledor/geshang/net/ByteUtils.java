/*
 * Converts little-endian byte pairs into 16-bit shorts, either a single pair or a whole buffer
 * into an array of samples.
 */
package com.pelledor.geshang.net;

public class ByteUtils {

    /**
     * 两个字节转换为short
     */
    public static short bytesToShort(byte[] buffer) {
        short s = (short) (((short) buffer[0]) & 0xff);
        // The second byte is the high byte, so {0x34, 0x12} gives 0x1234.
        s |= ((short) (buffer[1] & 0xff)) << 8;
        return s;
    }

    /**
     * 字节数组转换为short数组
     */
    public static short[] bytesToShorts(byte[] buffer) {
        short[] samples = new short[buffer.length / 2];

        int index = 0;
        byte[] bytes = new byte[2];
        for (int i = 0; i < buffer.length; i += 2) {
            bytes[0] = buffer[i];
            bytes[1] = buffer[i + 1];
            samples[index++] = bytesToShort(bytes);
        }

        return samples;
    }

}
