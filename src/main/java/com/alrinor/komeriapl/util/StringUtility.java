/*
 * String helpers: a whitespace-aware emptiness test and a SHA-256 hex digest.
 */
package com.alrinor.komeriapl.util;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 文字列ユーティリティ
 */
public final class StringUtility {

    private StringUtility() {
    }

    /**
     * 文字列が null または 空判定
     * @param str   ターゲットそ文字列
     * @return      true null または 空だった場合
     */
    public static boolean isEmpty(final String str) {
        if (str == null) return true;

        // Every whitespace character is removed first, so " \t\n" counts as empty.
        String s = str.replaceAll("\\s", "");
        return TextUtils.isEmpty(s);
    }

    /**
     * 対象の文字列をハッシュ化
     * @param string    ターゲットの文字列
     * @return          ハッシュ文字列
     */
    public static String sha256(String string) {
        String result;
        StringBuilder stringBuilder = new StringBuilder();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(string.getBytes());
            byte[] bytes = messageDigest.digest();

            for (byte b : bytes) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, printed as "ff"; the
                // 32 digest bytes give 64 lowercase hex characters.
                stringBuilder.append(String.format("%02x", (int) b & 0xFF));
            }
            result = stringBuilder.toString();

        } catch (Exception e) {
            // A null input throws inside the try before anything is appended, so the result is
            // then an empty string.
            e.printStackTrace();
            result = stringBuilder.toString();
        }

        return result;
    }

}
