/*
 * Builds toneless lower-case pinyin with pinyin4j by looking up each char on its own and joining
 * the results with no separator. A character with no reading passes through unchanged.
 */
package com.selbevia.qzc.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtils {

    /**
     * Each Chinese character becomes its first pinyin reading in lower case without tone, and
     * every other character is kept: "列表a1" gives "liebiaoa1".
     */
    public static String getPinyinOfHanyu(String hanyu) throws BadHanyuPinyinOutputFormatCombination {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // Iterates UTF-16 chars, so a character outside the BMP is copied as its two surrogate
        // halves. A null argument throws NullPointerException here.
        for (char c : hanyu.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // pinyin4j returns null for a char that is not Chinese, which sends it to the else
            // branch. When a character has several readings, only the first is used.
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
