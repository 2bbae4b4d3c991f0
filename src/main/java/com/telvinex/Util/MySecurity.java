/*
 * Hashes the UTF-8 bytes of text with the named MessageDigest algorithm and returns uppercase hex,
 * two digits per byte. An unknown algorithm name becomes an IllegalArgumentException.
 */
package com.telvinex.Util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具：微信支付签名用大写十六进制的 MD5
 */
public class MySecurity {

    public String encode(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps leading zeros, so the byte 0x0A prints as 0A.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
