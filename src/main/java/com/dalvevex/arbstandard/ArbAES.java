package com.dalvevex.arbstandard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 with a key and IV derived (SHA-256) from the key text. The output is
 * deterministic, because callers compare stored ciphers with freshly encrypted ones (keys,
 * passwords). The cipher text is Base64.
 */
public class ArbAES {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private Cipher getCipher(int mode, String key) throws Exception {
        if (key == null || key.equals(""))
            throw new IllegalArgumentException("Empty AES key");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, keySpec, ivSpec);
        return cipher;
    }

    public String encrypt(String text, String key) throws Exception {
        if (text == null)
            throw new IllegalArgumentException("Nothing to encrypt");
        byte[] data = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // A wrong key or a text that is not our cipher throws (bad padding / bad Base64).
    public String decrypt(String cipherText, String key) throws Exception {
        if (cipherText == null || cipherText.trim().equals(""))
            throw new IllegalArgumentException("Nothing to decrypt");
        byte[] data = Base64.decode(cipherText.trim(), Base64.DEFAULT);
        if (data.length == 0 || data.length % 16 != 0)
            throw new IllegalArgumentException("Not an AES cipher text");
        byte[] plain = getCipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
