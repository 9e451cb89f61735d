/*
 * Encodes a byte array as Base64 text. It packs three bytes at a time into a 24-bit value and
 * emits four 6-bit characters. One or two leftover bytes at the end are padded with '='.
 */
package org.egret.java.MahjongAndroid.util;

/**
 * Base64
 * 它是一种基于64个可打印字符来表示二进制数据的表示方法。
 * 由于log2 64=6，每6个比特为一个单元，对应某个可打印字符。
 * 三个字节有24个比特，对应于4个Base64单元，即3个字节可由4个可打印字符来表示。
 *
 */
public class Base642 {

    //定义64个字符
    private static final char[] ALPHABET={'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};

    public static String encode(byte[] buf) {
        int size = buf.length;

        StringBuffer sb = new StringBuffer(size * 3 / 2);
        // len is the last index at which a full three-byte group still starts; for an empty array
        // it is -3, so the loop is skipped and the result is the empty string.
        int i2 = 0, len = size - 3, max = 14;
        while (i2 <= len) {
            // Masking with 0xFF stops sign extension of negative bytes; for the bytes 0x4D 0x61
            // 0x6E the value splits into 19, 22, 5 and 46, which gives "TWFu".
            int i3 = (((buf[i2] & 0xFF) << 16) | ((buf[i2 + 1] & 0xFF) << 8) | (buf[i2+ 2] & 0xFF));
            sb.append(ALPHABET[(i3 >> 18) & 0x3F]);
            sb.append(ALPHABET[(i3 >> 12) & 0x3F]);
            sb.append(ALPHABET[(i3 >> 6) & 0x3F]);
            sb.append(ALPHABET[i3 & 0x3F]);
            i2 += 3;
            // empty separator after every 15 groups
            if (i2 <= len && max-- == 0) {
                sb.append("");
                max = 14;
            }
        }

        // Two leftover bytes give three characters plus one '='; one leftover byte, e.g. 0x4D,
        // gives "TQ" plus "==".
        if (i2 == size - 2) {
            int i3 = ((buf[i2] & 0xFF) << 16) | ((buf[i2 + 1] & 0xFF) << 8);
            sb.append(ALPHABET[(i3 >> 18) & 0x3F]);
            sb.append(ALPHABET[(i3 >> 12) & 0x3F]);
            sb.append(ALPHABET[(i3 >> 6) & 0x3F]);
            sb.append("=");
        } else if (i2 == size - 1) {
            int i3 = ((buf[i2] & 0xFF) << 16);
            sb.append(ALPHABET[(i3 >> 18) & 0x3F]);
            sb.append(ALPHABET[(i3 >> 12) & 0x3F]);
            sb.append("==");
        }

        return sb.toString();

    }

}
