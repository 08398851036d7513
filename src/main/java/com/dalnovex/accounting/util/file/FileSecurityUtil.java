/*
 * Decrypts a whole file in memory with an AES key. The key is derived once in the constructor from
 * a password and reused by every decrypt call.
 */
package com.dalnovex.accounting.util.file;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上送文件加解密：AES(ECB/PKCS5Padding)，密钥取口令SHA-256摘要的前16字节
 */
public class FileSecurityUtil {

    private final SecretKeySpec key;

    public FileSecurityUtil(String password) throws Exception {
        // A SHA-256 digest is 32 bytes, and its first 16 form an AES-128 key, so the same password
        // always yields the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * 解密文件
     *
     * @param source 密文文件
     * @param target 明文文件
     */
    public void decrypt(String source, String target) throws Exception {
        // Each call builds its own Cipher, so calls share only the key object.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The whole ciphertext and plaintext are held in memory. Files.write creates or truncates
        // target, and it runs only after doFinal succeeds, so a padding failure from a wrong key
        // leaves target untouched.
        Files.write(Paths.get(target), cipher.doFinal(Files.readAllBytes(Paths.get(source))));
    }
}
