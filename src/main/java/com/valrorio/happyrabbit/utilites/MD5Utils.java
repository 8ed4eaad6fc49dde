/*
 * Hashes text as UTF-8 and writes the digest as lower-case hex; MD5 gives 32 digits, and the
 * package-level digest accepts any algorithm name, such as the SHA-1 used for the SMS headers.
 */
package com.valrorio.happyrabbit.utilites;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    private MD5Utils() {
    }

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 bytes.
     */
    public static String MD5(String text) {
        return digest("MD5", text);
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 with zero padding gives exactly two digits per byte: -1
                // becomes ff, 10 becomes 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
