/*
 * Computes MD5 digests of a string or a stream and renders them as 32 lower-case hex characters.
 * Each call makes its own MessageDigest, so calls share no state.
 */
package com.dalvomex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 digests.
 */
public class Md5 {

    public static String encode(String text) {
        MessageDigest digest = newDigest();
        // Hashes the UTF-8 bytes, so the digest does not depend on the platform's default charset.
        digest.update(text.getBytes(Charset.forName("UTF-8")));
        return hex(digest.digest());
    }

    /**
     * Reads until end of stream in 8 KB chunks and leaves closing the stream to the caller.
     */
    public static String encode(InputStream in) throws IOException {
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            digest.update(buffer, 0, n);
        }
        return hex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
            // "ff". "%02x" pads values under 16, so 10 prints as "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
