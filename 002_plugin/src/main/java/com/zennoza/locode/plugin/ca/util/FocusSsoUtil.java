/*
 * Turns the Base64 AES text that the SSO service pushes back into its UTF-8 plaintext.
 */
package com.zennoza.locode.plugin.ca.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SSO 服务推送数据的解密
 */
public class FocusSsoUtil {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 解密：Base64 文本，AES/ECB/PKCS5Padding，密钥为 key 的 UTF-8 字节
     * @param data 密文
     * @param key 密钥（focus.sso.key）
     * @return 明文（JSON）
     */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key's UTF-8 bytes are used as the AES key unchanged, so they must number 16, 24 or
        // 32, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
        // The MIME decoder ignores line breaks in the data; a wrong key mostly fails here with
        // BadPaddingException.
        byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(data));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
