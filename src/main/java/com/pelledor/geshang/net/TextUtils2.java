/*
 * Static, independent string helpers: count abbreviation, decimal padding, hex dumps, checks for
 * null-like strings, image URLs and phone numbers, and rewrites of math and temperature symbols
 * into Chinese words.
 */
package com.pelledor.geshang.net;

import android.util.Log;

import java.util.Locale;
import java.util.regex.Pattern;

public class TextUtils2 {
    public static String formatCount(int count) {
        // Counts above 99999 are shown in units of 万 (ten thousand), truncated, so 123456 gives
        // 12万.
        return (count > 99999) ? ((count / 10000) + "万") : String.valueOf(count);
    }

    /**
     * Pads or cuts the fraction to numDecimal digits by string work, without rounding: "3.14159"
     * with 2 gives "3.14", and "3.1" with 3 gives "3.100".
     */
    public static String formatDecimal(String value, int numDecimal) {
        int len = value.length();
        int dot = value.indexOf(".");

        for (int i = 0; i < numDecimal - (len - dot - 1); i++) {
            value += "0";
        }

        if ((len - dot - 1) >= numDecimal) {
            return value.substring(0, dot + numDecimal + 1);
        }

        return value;
    }


    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Writes the first bytesCount bytes as hex pairs joined by colons, so bytes 0x0A and 0xFF give
     * 0A:FF; the & 0xFF maps negative bytes into 0 to 255, so the table index stays in range.
     */
    public static String bytesToHex(byte[] bytes, int bytesCount) {
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < bytesCount; j++) {
            int v = bytes[j] & 0xFF;
            sb.append(hexDigits[v >> 4]);
            sb.append(hexDigits[v & 0x0F]);
            if (j != bytesCount - 1)
                sb.append(':');
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }

    public static boolean isNullOrEmpty(String value) {
        // The literal text "null" also counts as empty.
        return (value == null || value.equals("") || value.equals("null"));
    }

    /**
     * matches() needs the whole URL to fit, so a query string after the extension fails, and the
     * extension check is case-sensitive.
     */
    public static final Pattern imagePattern = Pattern.compile(
            "https?://.*\\.(gif|png|jpg)");

    public static boolean isImageUrl(String url) {
        return imagePattern.matcher(url).matches();
    }

    public static boolean isMobileNumber(String mobile) {

        // Eleven digits in all: a three-character prefix from these ranges followed by eight
        // digits.
        String telRegex = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";

        return Pattern.compile(telRegex).matcher(mobile).matches();

    }

    /**
     * True only for a non-empty string without a space; a null argument throws.
     */
    public static boolean isValidWord(String mWord) {

        String mLabel = "";

        if (!mWord.contains(" ") && !mWord.equals("")) {

            mLabel = mWord;

        }

        return (!mLabel.equals(""));

    }

    /**
     * Only the length is checked: 7 or 8 characters pass, and 11 pass when the first character is
     * 0.
     */
    public static boolean isLandlineNumber(String landline) {

        if (landline.length() == 7) {
            return true;
        } else if (landline.length() == 8) {
            return true;
        } else if (landline.length() == 11) {
            return landline.substring(0, 1).equals("0");
        } else
            return false;
    }

    /**
     * Reads - as 负 at the start or right after =, and as 减 anywhere else; = becomes 等于, so "x=-2"
     * gives x等于负2.
     */
    public static String convertMathSymbols(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            if (str.substring(i, i + 1).equals("-")) {
                if (i == 0) {
                    sb.append("负");
                } else if (str.substring(i-1, i).equals("=")) {
                    sb.append("负");
                } else {
                    sb.append("减");
                }
            } else if (str.substring(i, i + 1).equals("=")) {
                sb.append("等于");
            } else {
                sb.append(str.substring(i, i + 1));
            }
        }
        Log.e("----",sb+"");
        return sb+"";
    }

    /**
     * Degree signs become 度; for example, "t:-5--2°" gives t:零下5至零下2度.
     */
    public static String convertWeatherRange(String str) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // After the colon, a minus right after it or one following another minus is a
            // below-zero sign ("零下"); a later single minus is a range ("至"). With no colon indexOf
            // is -1, so the check starts at index 0 and the character before is looked at from 1.
            if ((i == str.indexOf(":") + 1 && str.substring(i, i + 1).equals("-")) || (i > str.indexOf(":") + 1 && str.substring(i-1, i).equals("-")) && str.substring(i, i + 1).equals("-")) {
                sb.append("零下");
            } else if (i > str.indexOf(":") + 1 && str.substring(i, i + 1).equals("-")) {
                sb.append("至");
            } else if (str.substring(i, i + 1).equals("°")) {
                sb.append("度");
            } else {
                sb.append(str.substring(i, i + 1));
            }
        }

        return sb + "";
    }

}
