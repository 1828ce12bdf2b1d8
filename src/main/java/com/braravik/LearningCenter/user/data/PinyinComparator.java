/*
 * Orders ProvinceInfo items by sortLetters, which must be set on every item because compare calls
 * equals on it.
 */
package com.braravik.LearningCenter.user.data;

import java.util.Comparator;

/**
 * 按拼音首字母排序, "#" 排在最后
 */
public class PinyinComparator implements Comparator<ProvinceInfo> {

    @Override
    public int compare(ProvinceInfo o1, ProvinceInfo o2) {
        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        } else if (o1.getSortLetters().equals("#")) {
            return 1;
        } else if (o2.getSortLetters().equals("#")) {
            return -1;
        }
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
