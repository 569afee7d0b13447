package com.zalbezo.gp.utils;

import android.util.Base64;

import com.zalbezo.gp.account.GameConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 with the settings' key, given as Base64 text: the servers' "payload" and "secret"
 * encoding, and the saved password's. Throws when the settings are not loaded.
 */
public class AesEncryptor {
    private final SecretKeySpec key;

    public AesEncryptor() throws Exception {
        key = new SecretKeySpec(GameConfig.getInstance(null).aesKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
