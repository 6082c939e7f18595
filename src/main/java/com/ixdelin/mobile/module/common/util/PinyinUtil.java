/*
 * Gives an index initial for a string from its first character only. A character at or below 128
 * is copied as is. A higher character is mapped through pinyin4j to the first letter of its first
 * toneless uppercase reading. The result is "#" for empty input or a character with no reading.
 */
package com.ixdelin.mobile.module.common.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {

    public static String toPinyinInitial(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }

        String initial = "";
        // substring(0, 1) keeps one UTF-16 unit, so the loop below runs once.
        char[] chars = text.substring(0, 1).toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < chars.length; i++) {
            // Only pinyin output is uppercased; "apple" yields a lowercase "a".
            if (chars[i] > 128) {
                try {

                    //判断是否为汉字
                    String[] arr = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    if (arr == null || arr.length == 0){
                        return "#";
                    }

                    // For a reading array like ["ZHONG","CHONG"], only 'Z' from the first entry is
                    // appended.
                    initial += PinyinHelper.toHanyuPinyinStringArray(
                            chars[i], format)[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                initial += chars[i];
            }
        }
        return initial;
    }
}
