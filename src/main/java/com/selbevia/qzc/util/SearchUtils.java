/*
 * Keeps a search history, newest first, as one "|"-separated string in preferences under a key the
 * caller chooses. A term that is already stored moves to the front. A new term is put at the
 * front, and if the list holds exactly itemSize entries the oldest is dropped.
 */
package com.selbevia.qzc.util;

import java.util.ArrayList;

/**
 * 搜索一类的方法
 */

public class SearchUtils
{

    /**
     * The cap is an equality test in updateSearchHistoryData, so a stored list that is already
     * longer than itemSize is not trimmed.
     */
    public static int itemSize = 6;

    /**
     * 更新历史储存记录
     */
    public static void updateSearchHistoryData(String key, String value)
    {

        String historyData = PreferenceManager.getInstance().getPreferencesforString(key, "");
        if (historyData == null || historyData.equals(""))
        {
            PreferenceManager.getInstance().setPreferencesforString(key, value);
        } else
        {
            // split takes a regex, so the pipe has to be escaped; split also drops trailing empty
            // strings.
            String[] his = historyData.split("\\|");//原来的记录
            //重新拼接记录
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < his.length; j++)
            {
                // For example, history "a|b|c" with value "b" becomes "b|a|c". Every copy of value
                // is filtered out, then one copy is put first.
                if (his[j].equals(value))//说明包含需要更新的搜索项，移到最前面
                {
                    ArrayList<String> tempList = new ArrayList<>();
                    tempList.add(his[j]);
                    for (int i = 0; i < his.length; i++)
                    {
                        if (!his[i].equals(value))
                        {
                            tempList.add(his[i]);
                        }
                    }
                    for (int m = 0; m < tempList.size(); m++)
                    {
                        if (m == tempList.size() - 1)
                        {
                            sb.append(tempList.get(m));
                        } else
                        {
                            sb.append(tempList.get(m)).append("|");
                        }
                    }

                    PreferenceManager.getInstance().setPreferencesforString(key, sb.toString());
                    return;
                }
            }
            // For example, six stored entries "a" to "f" with new value "g" give "g|a|b|c|d|e",
            // while three stored give "g|a|b|c".
            int keptCount;
            if (his.length == itemSize)
            {
                keptCount = his.length - 1;//只能保留5个
            } else
            {
                keptCount = his.length;
            }
            sb.append(value);
            for (int i = 0; i < keptCount; i++)
            {
                sb.append("|").append(his[i]);
            }

            PreferenceManager.getInstance().setPreferencesforString(key, sb.toString());
        }


    }
}
