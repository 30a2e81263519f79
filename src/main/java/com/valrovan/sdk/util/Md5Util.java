/*
 * Computes MD5 digests of texts and files as 32 lower-case hex characters, and checks a file
 * against an expected digest. getMd5 and getFileMd5 each take a fresh MessageDigest from newDigest
 * and turn its 16 bytes into text with toHex. checkMd5 builds on getFileMd5, so a missing or
 * unreadable file makes it false.
 */
package com.valrovan.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具: 32 lower-case hex chars, texts hashed as UTF-8 (the request sign and the log-centre sign).
 */
public class Md5Util {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMd5(String text) {
        // A null text is hashed exactly like the empty string, so callers get neither an exception
        // nor a null back.
        if (text == null) {
            text = "";
        }
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 of a file's bytes; null when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = newDigest();
            byte[] buffer = new byte[8192];
            int n;
            // Reads the file in 8 KB chunks, so it is not held in memory all at once; read gives
            // -1 at the end, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            LogUtil.Info.e("Md5Util", "md5 of " + file + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * True when the file exists and its MD5 equals md5 (case ignored).
     */
    public static boolean checkMd5(File file, String md5) {
        // An empty or null expected digest never matches any file; a given one is trimmed and then
        // compared without regard to case.
        if (md5 == null || md5.length() == 0) {
            return false;
        }
        String fileMd5 = getFileMd5(file);
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5.trim());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so the checked exception is
            // rethrown unchecked rather than passed on to callers.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two characters, high nibble first: byte 0xAB (-85 as a Java byte)
            // shifts to -6, and the mask turns that into 10, giving 'a'; its low nibble 11 gives
            // 'b'. The mask drops the sign bits that the shift copies in.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
