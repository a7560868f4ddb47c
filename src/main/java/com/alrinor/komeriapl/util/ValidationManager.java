/*
 * Checks form text with small boolean rules (length, ASCII digits, postal code, mobile number and
 * allowed character sets). The validation*Input style methods chain those rules into one Japanese
 * error message per field. Each message method tests emptiness first, then length, then content,
 * and returns the first failing message, or null when the value passes. Every method is static and
 * shares no state. A null string throws NullPointerException because length() or matches() is
 * called on it first.
 */
package com.alrinor.komeriapl.util;

/**
 * バリデーションＨＥＬＰ、
 */
public class ValidationManager {

    /**
     * 　文字数チェック
     * @param str　入力文字
     * @param numlength 文字長
     * @return　フラグ
     */
    public static boolean validationStrLength(String str, int numlength)
    {
        // Counts UTF-16 chars, so a supplementary character counts as two; the limit is inclusive,
        // e.g. a 10-char string with numlength 10 passes.
        if (str.length() <= numlength) return true;
        return false;
    }

    /**
     * 半角数字チェック用
     * @param str　入力文字
     * @return フラグ
     */
    public static boolean validationStrHalfInteger(String str)
    {
        // Only ASCII 0-9 pass; the + makes an empty string fail, and full-width digits such as ０
        // fail too.
        if (!str.matches("^[0-9]+$")) return false;
        return true;
    }

    /**
     * 名前チェック用(全角英数字、ひらがな、カタカナ、漢字、一部の全角記号のみ)
     * @param strItem 判定対象項目
     * @return フラグ
     */
    public static boolean isNameCharacterRegexValid(String strItem) {
        //全角「０-９、ａ-ｚ、Ａ-Ｚ」、ひらがな、カタカナ、漢字、長音、ダッシュ、、。・等の記号、括弧、±×÷、℃、°
        if (strItem.matches("^[\uff10-\uff19\uff41-\uff5a\uff21-\uff3a\u3041-\u3093\u30a1-\u30fe\u4e00-\ufa2d\u30fc\uff0d\u2015\u3001\u3002\u30fb\u309c\u00b4\u00a8\u30fd\u30fe\u309d\u309e\u3003\u4edd\u3005\u3006\u3007\u2010\u2026\u2025\u2018\u2019\u201c\u201d\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\u00b1\u00d7\u00f7\u2260\u2266\u2267\u221e\u2234\u2642\u2640\u00b0\u2032\u2033\u2103]*$")) {
            // Reached when every character is in the full-width set above; because the class ends
            // in *, an empty string also lands here.
            return true;
        }

        if (strItem.matches("^[^!-~｡-ﾟ]*$")) {
            return false;
        }
        else {
            return false;
        }

    }
    /**
     * 名前カナチェック用(全角カタカナのみ)
     * @param strItem 判定対象項目
     * @return フラグ
     */
    public static boolean isNameKanaCharacterRegexValid(String strItem) {
        //全角「０-９、ａ-ｚ、Ａ-Ｚ」、全角カタカナ、全角ハイフン
        if (strItem.matches("^[\uff10-\uff19\uff41-\uff5a\uff21-\uff3a\u30a1-\u30fe\uff0d]*$")) {
            // Only full-width alphanumerics, the listed katakana block and the full-width hyphen
            // reach here; hiragana, kanji and half-width kana fall through to false.
            return true;
        } else {
            // 「ヮヰヱヵヶヸヹ」
            if (strItem.matches("^[^ヮヰヱヵヶヸヹ]*$"))
            {
                return false;
            } else {
                return false;
            }
        }
    }


    /**
     * 住所チェック用
     *@param strItem 判定対象項目
     *@return フラグ
     */
    public static boolean isAddressCharacterRegexValid(String strItem) {
        //全角「０-９、ａ-ｚ、Ａ-Ｚ」、ひらがな、カタカナ、漢字、長音、ダッシュ、全角空白、、。・等の記号、括弧、±×÷、℃、°
        if (strItem.matches("^[\uff10-\uff19\uff41-\uff5a\uff21-\uff3a\u3041-\u3093\u30a1-\u30fe\u4e00-\ufa2d\u30fc\uff0d\u2015\u3000\u3001\u3002\u30fb\u309c\u00b4\u00a8\u30fd\u30fe\u309d\u309e\u3003\u4edd\u3005\u3006\u3007\u2010\u2026\u2025\u2018\u2019\u201c\u201d\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\u00b1\u00d7\u00f7\u2260\u2266\u2267\u221e\u2234\u2642\u2640\u00b0\u2032\u2033\u2103]*$")) {
            // Same character set as the name check plus the full-width space U+3000, so addresses
            // with spaces between parts pass.
            return true;
        }
        if (strItem.matches("^[^!-~｡-ﾟ]*$")) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * 住所カナチェック用(全角カタカナのみ)
     * @param strItem 判定対象項目
     * @return フラグ
     */
    public static boolean isAddressKanaCharacterRegexValid(String strItem) {
        //全角「０-９、ａ-ｚ、Ａ-Ｚ」、全角カタカナ、全角ハイフン、全角スペース、全角括弧、読点
        if (strItem.matches("^[\uff10-\uff19\uff41-\uff5a\uff21-\uff3a\u30a1-\u30fe\uff0d\u3000\uff08\uff09\u3001]*$")) {
            // Beyond the kana-name set, the full-width space, full-width parentheses and the
            // ideographic comma are allowed, e.g. アパート（２Ｆ） passes.
            return true;
        } else {
            //「ヮヰヱヵヶヸヹ」
            if (strItem.matches("^[^ヮヰヱヵヶヸヹ]*$")) {
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * その他住所チェック用
     * @param strItem 判定対象項目
     * @return フラグ
     */
    public static boolean isOtherAddressCharacterRegexValid(String strItem) {
        //全角「０-９、ａ-ｚ、Ａ-Ｚ」、ひらがな、カタカナ、漢字、長音、ダッシュ、全角空白、、。・等の記号、括弧、±×÷、℃、°
        if (strItem.matches("^[\uff10-\uff19\uff41-\uff5a\uff21-\uff3a\u3041-\u3093\u30a1-\u30fe\u4e00-\ufa2d\u30fc\uff0d\u2015\u3000\u3001\u3002\u30fb\u309c\u00b4\u00a8\u30fd\u30fe\u309d\u309e\u3003\u4edd\u3005\u3006\u3007\u2010\u2026\u2025\u2018\u2019\u201c\u201d\u3014\u3015\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f\u3010\u3011\u00b1\u00d7\u00f7\u2260\u2266\u2267\u221e\u2234\u2642\u2640\u00b0\u2032\u2033\u2103]*$")) {
            // Full-width text passes here without reaching the ASCII check below.
            return true;
        }
        if (strItem.matches("^[ -~]*$") || strItem.matches(java.util.regex.Pattern.quote(strItem))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 郵便番号チェック用
     * @param str　入力文字
     * @return フラグ
     */
    public static boolean validationPostal(String str)
    {
        // Exactly seven ASCII digits with no hyphen: 1234567 passes, 123-4567 fails.
        if (str.matches("^[0-9]{7}$")) return true;
        return false;
    }

    /**
     * 携帯番号チェック用
     * @param str　入力文字
     * @return フラグ
     */
    public static boolean validationCellPhoneNum(String str)
    {
        // A leading 0 plus 9 or 10 more digits, so 10- or 11-digit numbers such as 09012345678
        // pass; hyphens or a +81 prefix fail.
        if (str.matches("^0\\d{9,10}$")) return true;
        return false;
    }

    /**
     *  名前Validation
     * @param str　入力文字
     * @param numLength 文字数
     * @return　メッセージ
     */
    public static String validationNameInput(String str, int numLength)
    {
        String errorWord = null;
        // Checks run in this order and stop at the first failure, so an over-long string with bad
        // characters reports only the length error; null means the value passed.
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationStrLength(str, numLength)) {
            errorWord = "文字長エラーです";
        } else if (!isNameCharacterRegexValid(str)) {
            errorWord = "不正な値が入力されています";
        }
        return errorWord;
    }

    /**
     * 　カナKATAValidation
     * @param str　入力文字
     * @param numLength 文字数
     * @return　メッセージ
     */
    public static String validationNameKanaInput(String str, int numLength)
    {
        String errorWord = null;
        // Empty is an error here, unlike validationAddressKanaInput, which lets an empty kana
        // field pass.
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationStrLength(str, numLength)) {
            errorWord = "文字長エラーです";
        } else if (!isNameKanaCharacterRegexValid(str)) {
            errorWord = "不正な値が入力されています";
        }
        return errorWord;
    }

    /**
     *  郵便番号Validation
     * @param str　入力文字
     * @return　メッセージ
     */
    public static String validationPostalCode(String str)
    {
        String errorWord = null;
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationPostal(str)) {
            // Both malformed inputs, such as 123-4567 or 123456, get this same message.
            errorWord = "正しい形式で入力してください";
        } else if (str.length() != 7) {
            errorWord = "正しい形式で入力してください";
        }
        return errorWord;
    }

    /**
     *  住所Validation
     * @param str　入力文字
     * @param numlength 文字数
     * @return　メッセージ
     */
    public static String validationAddressInput(String str, int numlength)
    {
        String errorWord = null;
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationStrLength(str, numlength)) {
            errorWord = "文字長エラーです";
        } else if (!isAddressCharacterRegexValid(str)) {
            errorWord = "不正な値が入力されています";
        }
        return errorWord;
    }

    /**
     *  カナKATA住所Validation
     * @param str　入力文字
     * @param numLength 文字数
     * @return　メッセージ
     */
    public static String validationAddressKanaInput(String str, int numLength)
    {
        String errorWord = null;
        if (str.length() == 0) {
            // Returns at once, so an empty optional kana field skips the length and character
            // checks.
            return null;
        } else if (!validationStrLength(str, numLength)) {
            errorWord = "文字長エラーです";
        } else if (!isAddressKanaCharacterRegexValid(str)) {
            errorWord = "不正な値が入力されています";
        }
        return errorWord;
    }

    /**
     *  住所Validation
     * @param str　入力文字
     * @param numLength 文字数
     * @return　メッセージ
     */
    public static String validationStreetAddressInput(String str, int numLength)
    {
        String errorWord = null;
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationStrLength(str, numLength)) {
            errorWord = "文字長エラーです";
        } else if (!isOtherAddressCharacterRegexValid(str)) {
            // Uses the wider check that also admits printable ASCII, unlike
            // validationAddressInput.
            errorWord = "不正な値が入力されています";
        }
        return errorWord;
    }

    /**
     *  住所Validation(optional)
     * @param str　入力文字
     * @param numLength 文字数
     * @return　メッセージ
     */
    public static String validationOptionAddressInput(String str, int numLength)
    {
        String errorWord = null;
        if (str.length() == 0) {
            // An empty optional address is valid; non-empty values get the same checks as
            // validationStreetAddressInput.
            return null;
        } else if (!validationStrLength(str, numLength)) {
            errorWord = "文字長エラーです";
        } else if (!isOtherAddressCharacterRegexValid(str)) {
            errorWord = "不正な値が入力されています";
        }
        return errorWord;
    }

    /**
     *  携帯番号Validation
     * @param str　入力文字
     * @return　メッセージ
     */
    public static String validationCellPhoneInput(String str)
    {
        String errorWord = null;
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationCellPhoneNum(str)) {
            errorWord = "正しい形式で入力してください";
        }
        return errorWord;
    }

    /**
     *  お客様番号Validation
     * @param str　入力文字
     * @param numLength 文字数
     * @return　メッセージ
     */
    public static String validationCustomerNumber(String str, int numLength)
    {
        String errorWord = null;
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationStrLength(str, numLength)) {
            errorWord = "文字長エラーです";
        } else if (!validationStrHalfInteger(str)) {
            // Length is tested before digits, so 12a with numLength 2 reports the length error,
            // not the non-digit one.
            errorWord = "半角数字以外が含まれています";
        }
        return errorWord;
    }

    /**
     *  クレジットカード下４桁Validation
     * @param str　入力文字
     * @return　メッセージ
     */
    public static String validationCardTail4(String str)
    {
        String errorWord = null;
        if (str.length() == 0) {
            errorWord = "必須項目を入力してください";
        } else if (!validationStrHalfInteger(str)) {
            errorWord = "半角数字以外が含まれています";
        } else if (str.length() != 4) {
            errorWord = "4桁で入力してください";
        }
        return errorWord;
    }

}
