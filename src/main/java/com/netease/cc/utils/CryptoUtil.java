/*
 * Encrypts a string to hex in a single call, and returns an empty string on any failure.
 */
package com.netease.cc.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES (ECB, PKCS5) of a parameter with the account config key, as lower-case hex. */
public final class CryptoUtil {

    public static String encrypt(String data, String key) {
        try {
            // The key's UTF-8 bytes are cut or zero-padded to 16, so AES-128 is always used; a
            // null key becomes the text "null".
            byte[] keyBytes = Arrays.copyOf(String.valueOf(key).getBytes(StandardCharsets.UTF_8), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // Each byte becomes two hex digits, so the output is twice as long as the
                // ciphertext.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
