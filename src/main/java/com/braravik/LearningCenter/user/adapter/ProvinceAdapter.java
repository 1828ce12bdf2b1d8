/*
 * Reuses SchoolAdapter's rows and tick logic and only changes how a row's name is read from an
 * item.
 */
package com.braravik.LearningCenter.user.adapter;

import android.content.Context;

import com.braravik.LearningCenter.user.data.NewCityInfo;
import com.braravik.LearningCenter.user.data.NewProvinceInfo;

import java.util.List;

/**
 * 地区名称列表 (NewProvinceInfo / NewCityInfo), 名称等于 selectedName 的行打勾
 */
public class ProvinceAdapter<T> extends SchoolAdapter<T> {

    public ProvinceAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    protected String getName(Object item) {
        if (item instanceof NewProvinceInfo) {
            return ((NewProvinceInfo) item).getAreaName();
        } else if (item instanceof NewCityInfo) {
            return ((NewCityInfo) item).getAreaName();
        }
        return null;
    }
}
