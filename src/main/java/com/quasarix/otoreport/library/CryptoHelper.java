package com.quasarix.otoreport.library;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encryption shared with the member's server: AES-GCM under the first 16 bytes of the
 * SHA-256 of a key string. The empty key stands for the app's own key, setting.clientKey. A field
 * is the 12-byte IV followed by the sealed text, as Base64.
 */
public class CryptoHelper {
    private static final int IV_LENGTH = 12;

    public byte[] encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] field = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, field, IV_LENGTH, sealed.length);
        return field;
    }

    public static String encode(byte[] field) {
        return Base64.getEncoder().encodeToString(field);
    }

    /** Throws where the field was sealed under another key or changed on the way. */
    public byte[] decrypt(String field, String key) throws Exception {
        byte[] data = Base64.getDecoder().decode(field);
        return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH))
                .doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        String keyText = key.equals("") ? setting.clientKey : key;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
