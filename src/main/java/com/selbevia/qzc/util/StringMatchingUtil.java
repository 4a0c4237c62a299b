/*
 * Static helpers that check a mobile number, check that text holds only letters, digits and CJK
 * ideographs, and turn a distance in metres into a Chinese label.
 */
package com.selbevia.qzc.util;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMatchingUtil
{
    /************* 是否是手机号码***********************/
    public static boolean MatchPhoneNum(String phoneNum)
    {
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches() must cover the whole string, so exactly 11 digits pass; a null phoneNum throws
        // NullPointerException.
        return phoneNum.matches(telRegex);

    }

    /*****************************
     * 过滤器 过滤掉所有的特殊字符
     * @param source
     * @return
     *****************************/
    public static boolean filterSpecWord(String source)
    {
        // Null or empty input counts as passing.
        if (source == null || source.equals(""))
            return true;
        boolean flag = true;
        String regext = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
        Pattern pattern = Pattern.compile(regext);
        Matcher matcher = pattern.matcher(source);
        if (!matcher.matches())
        {
            flag = false;
        }
        return flag;
    }

    /*距离 格式化工具*/
    public static String getMStr(String m)
    {
        // Takes whole metres as text and picks a branch by digit count.
        String s = "";
        if (m == null)
        {
            s = "未知";
        } else if (m.length() < 3)
        {
            s = "100米以内";
        } else if (m.length() == 3)
        {
            // Three digits keep only the first one: "350" gives "300米以内".
            s = m.charAt(0) + "00米以内";
        } else if (m.length() >= 4) {
            // "12345" gives 12.345, cut to 12.3, so "12.3千米"; "2000" gives 2.0, printed as "2千米".
            // Text that is not a number throws NumberFormatException here.
            BigDecimal bd = BigDecimal.valueOf(Double.valueOf(m) / 1000.0);
            // ROUND_DOWN cuts 1.56 to 1.5, not rounding it up.
            double num = bd.setScale(1, BigDecimal.ROUND_DOWN).doubleValue();

            if (num % 1 == 0) {
                s = (int)num + "千米";
            }else{
                s = num + "千米";
            }
        } else
        {
            s = "未知";
        }

        return s;
    }

}
