/*
 * decrypt reverses encrypt with the same key string, reading the IV back from the first 16 bytes.
 * Both hold the whole file in memory. A 100-byte file is padded to 112 encrypted bytes and written
 * as 128.
 */
package com.zalberia.e2p.lib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts a whole file with AES (CBC, PKCS5 padding). The AES key is the SHA-256 of
 * the given key string, and the random IV is written ahead of the encrypted bytes.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static void encrypt(String key, File inputFile, File outputFile) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(Files.readAllBytes(inputFile.toPath()));

        // copyOf keeps the IV as the first 16 bytes and leaves room behind them, which arraycopy
        // fills with the ciphertext.
        byte[] output = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        Files.write(outputFile.toPath(), output);
    }

    public static void decrypt(String key, File inputFile, File outputFile) throws Exception {
        byte[] input = Files.readAllBytes(inputFile.toPath());
        // Files shorter than one IV are rejected. A wrong key or damaged data usually fails in
        // doFinal's padding check instead.
        if (input.length < IV_LENGTH) {
            throw new GeneralSecurityException("Not an encrypted file: " + inputFile);
        }
        byte[] iv = Arrays.copyOf(input, IV_LENGTH);
        Files.write(outputFile.toPath(), cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(input, IV_LENGTH, input.length - IV_LENGTH));
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // SHA-256 turns any key string into 32 bytes, so AES runs with a 256-bit key.
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
