/*
 * Two independent static helpers: a whole-string regex test and a hex MD5 digest.
 */
package com.jalmevio.tt.link.Utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Phone number check and the MD5 used for every request sign.
 */
public class PhoneFormatCheckUtils {

    /**
     * 中国大陆手机号：11 位，1 开头，第二位 3-9
     */
    private static final Pattern CHINA_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneFormatCheckUtils() {
    }

    public static boolean isChinaPhoneLegal(String str) {
        // matches() needs the whole string to fit, so spaces, a leading country code or 12 digits
        // all fail. null gives false instead of throwing.
        return str != null && CHINA_MOBILE.matcher(str).matches();
    }

    /**
     * 32 位小写十六进制 MD5（UTF-8 字节）
     */
    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // null is hashed as the empty string, so both give the same digest.
            byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte yields two digits, high nibble first. The 0xF mask drops the sign
                // bits, so a byte 0x0A becomes "0a" and the result is always 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required to be present on the platform. Rethrowing unchecked
            // spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
