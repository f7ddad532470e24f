/*
 * Hashes text with MD5 and renders the 16 digest bytes as hex.
 */
package com.solrivik.base.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {

    private MD5() {}

    /**
     * 32 lower-case hex digits of the text's UTF-8 bytes.
     */
    public static String md5Encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
                // "ff" without sign extension, and %02x pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
