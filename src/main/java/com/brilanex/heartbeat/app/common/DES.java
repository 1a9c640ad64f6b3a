/*
 * Produces the lowercase hex MD5 digest of a password with MessageDigest, and passes through input
 * that already has the digest form.
 */
package com.brilanex.heartbeat.app.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录密码摘要
 */
public class DES {
    /**
     * 密码的MD5(32位小写十六进制)，登录、注册、改密时发给服务器。
     * 本地存的"PWD"就是这个摘要，自动登录时又会传进来，所以已是摘要的原样返回。
     */
    public static String md5Pwd(String pwd) {
        // Uppercase hex does not match this pattern, so it is hashed.
        if (pwd.matches("[0-9a-f]{32}")) {
            return pwd;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte as two digits; for example, -1 becomes
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
