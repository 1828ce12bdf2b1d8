/*
 * Creates one location client for the whole process and registers a single listener in onCreate;
 * starting the client is left to pages. The listener writes into whichever views pages have placed
 * in the public fields, so the latest assignment wins and null fields are skipped.
 */
package com.braravik.LearningCenter.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位: 页面把显示结果的 TextView (及定位图标) 交给 mLocationResult / locationIcon 后 start,
 * 收到结果时写入省份名, 失败时写 "定位失败"
 */
public class LocationApplication extends android.app.Application {

    public LocationClient mLocationClient;
    public TextView mLocationResult;
    public ImageView locationIcon;

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only a network location counts as success; any other location type shows the
                // failure text and hides the icon.
                boolean located = location.getLocType() == BDLocation.TypeNetWorkLocation;
                if (mLocationResult != null) {
                    mLocationResult.setText(located ? location.getProvince() : "定位失败");
                }
                if (locationIcon != null) {
                    locationIcon.setVisibility(located ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
