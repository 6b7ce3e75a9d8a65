/*
 * Encrypts and decrypts strings with Triple DES. initialize copies the key, IV and cipher
 * transformation from SdkConfig, and each encrypt or decrypt call rebuilds the SecretKey and
 * Cipher from those strings. Ciphertext is carried as Base64 text and plaintext as UTF-8 bytes.
 * initialize must run before either call, because until then the key and IV fields are null and
 * every attempt fails inside the try block.
 */
package com.calvira.sdk;

import android.content.Context;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

class Des3Cipher implements CryptoStrategy {

    private static final Charset charset = StandardCharsets.UTF_8;

    /**
     * Key text from SdkConfig.getSwitchKey(). DESedeKeySpec uses the first 24 bytes of its
     * default-charset encoding and throws if fewer than 24 bytes exist.
     */
    private String desKey;
    /**
     * IV text whose bytes become the IvParameterSpec passed to every cipher init.
     */
    private String desIv;
    private String transformation;

    @Override
    public void initialize(Context context) {
        // 初始化时获取密钥和IV
        desKey = SdkConfig.getSwitchKey();
        desIv = SdkConfig.getSwitchVector();
        transformation = SdkConfig.cipherTransform;
    }

    @Override
    public String decrypt(String input) {
        byte[] result = null;
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec(desKey.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("desede");
            SecretKey key = factory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec iv = new IvParameterSpec(desIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // The Base64 text is decoded before doFinal. Any failure is printed and leaves result
            // null, and that null is then passed to StringUtils.newString. Failures include bad
            // Base64, a short key, a padding mismatch or an uninitialized instance.
            byte[] encryptData = Base64Util.decode(input);
            result = cipher.doFinal(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return StringUtils.newString(result, charset);
    }

    @Override
    public String encrypt(String text) {
        try {
            DESedeKeySpec keySpec = new DESedeKeySpec(desKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance(transformation);
            IvParameterSpec iv = new IvParameterSpec(desIv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] textBytes = StringUtils.getBytes(text, charset);
            byte[] encryptData = cipher.doFinal(textBytes);
            // On any exception encrypt prints it and returns null instead of throwing, so callers
            // have to check for null.
            return Base64Util.encode(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
