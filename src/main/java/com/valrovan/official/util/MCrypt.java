package com.valrovan.official.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付参数加解密: AES/CBC/PKCS5Padding with the key and iv below; the cipher text travels as
 * lower-case hex. The server encrypts the AP order's partner, seller_email and private_key with the
 * same key, the client decrypts them before paying.
 */
public class MCrypt {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY = "vRv4n0ff1c1aLk3y";
    private static final String IV = "1v4lR0v4nPaYiv16";

    private MCrypt() {
    }

    public static String encrypt(String text) throws Exception {
        // Null and "" give "" instead of cipher text, and decrypt maps "" back to "", so an empty
        // value round-trips as empty.
        if (text == null || text.length() == 0) {
            return "";
        }
        // A new Cipher per call, because a Cipher object keeps state between init and doFinal and
        // must not be shared across threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES takes a 16, 24 or 32 byte key and CBC a 16-byte iv, so both strings must keep such a
        // UTF-8 byte length or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF_8)));
        return bytesToHex(cipher.doFinal(text.getBytes(UTF_8)));
    }

    /**
     * @throws Exception for a text that is not hex, or that this key did not encrypt
     */
    public static String decrypt(String code) throws Exception {
        if (code == null || code.length() == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF_8)));
        // Trimmed so surrounding spaces or a trailing newline do not fail the hex parse.
        return new String(cipher.doFinal(hexToBytes(code.trim())), UTF_8);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Two lower-case digits per byte, high nibble first. The & 0xf drops the sign
            // extension, so byte -1 gives "ff" and not a negative digit.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    public static byte[] hexToBytes(String hex) {
        // Two digits make one byte, so an odd count cannot be whole bytes.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit reads both cases, so "FF" and "ff" both give 255. Any other
            // character gives -1.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // For example "a7" gives 10 * 16 + 7 = 167, which is stored as the signed byte -89.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
