/*
 * Lets the user pick an exam province from a list loaded from the server, either by tapping a row,
 * by tapping the location row when its text matches a province name, or after narrowing the list
 * with a search. initViews starts the load through UserApi.getProvinces, and the callback parses
 * the JSON array into provinceList and passes it to the adapter, which later filtering and
 * selection read from. Choosing a province returns its id and name with
 * RES_CODE_SET_NCEE_PROVINCE_SUCCESS and closes the screen. The shared location client gets this
 * screen's location TextView and icon through Application fields, is started while the views are
 * built, and is stopped in onDestroy.
 */
package com.braravik.LearningCenter.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.user.adapter.ProvinceAdapter;
import com.braravik.LearningCenter.user.data.NewProvinceInfo;
import com.braravik.LearningCenter.widget.IconCenterEditText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewNceeProvinceActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    /**
     * Full province list as parsed from the server; filtering never removes anything from it and
     * only hands a subset to the adapter, and the location row scans it by name.
     */
    private List<NewProvinceInfo> provinceList;//所有省份数据
    private ProvinceAdapter<NewProvinceInfo> provinceAdapter;
    private IconCenterEditText searchEditText;
    private TextView locationText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ncee_province_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        ((LinearLayout) findViewById(R.id.ll_custom_back_container)).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_custom_back_container).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_action_back_text)).setText(R.string.personal_information_text);
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.user_detail_info_ncee_province);
        // Created before the adapter so that the adapter and the load callback share the same list
        // object.
        provinceList = new LinkedList<>();
        LinearLayout llLocationContainer = (LinearLayout) findViewById(R.id.ll_user_detail_info_ncee_province_location_container);
        locationText = (TextView) findViewById(R.id.tv_user_detail_info_ncee_province_location);
        ImageView ivLocationIcon = (ImageView) findViewById(R.id.iv_ncee_province_dingwei_icon);

        //定位省份
        LocationClient mLocationClient = Application.instance().mLocationClient;
        // Stored on the Application singleton before start() so that code holding the location
        // client can reach this screen's text view and icon.
        Application.instance().mLocationResult = locationText;
        Application.instance().locationIcon = ivLocationIcon;
        mLocationClient.start();
        llLocationContainer.setOnClickListener(this);

        searchEditText = (IconCenterEditText) findViewById(R.id.iced_ncee_province_search);
        searchEditText.setOnEditorActionListener(this);

        provinceAdapter = new ProvinceAdapter<>(this, provinceList);
        ListView lvNceeProvince = (ListView) findViewById(R.id.lv_ncee_province);
        // The request is sent before the adapter is attached; the rows appear once the callback
        // fills provinceList and calls setData.
        loadProvinces();
        lvNceeProvince.setAdapter(provinceAdapter);
        lvNceeProvince.setOnItemClickListener(this);
        //获取试卷省份信息，在ListView上显示被选中的项
        Intent intent = getIntent();
        if (intent != null) {
            // Name of the province chosen earlier, possibly null when the caller passed none; the
            // adapter uses it to mark that row.
            String nceeProvinceName = intent.getStringExtra("NceeProvinceName");
            provinceAdapter.setSelectedName(nceeProvinceName);
        }
    }

    /**
     * Matches by plain, case-sensitive substring on the area name; for example, a search for "江"
     * keeps every province whose name contains 江, while empty input hands the adapter provinceList
     * itself rather than a copy.
     */
    private void filterProvinces(String s) {
        List<NewProvinceInfo> filterDateList = new ArrayList<>();

        // 空的话显示所有省份
        if (TextUtils.isEmpty(s)) {
            filterDateList = provinceList;
        } else {
            filterDateList.clear();
            for (NewProvinceInfo provinceInfo : provinceList) {
                String name = provinceInfo.getAreaName();
                if (name.contains(s)) {
                    filterDateList.add(provinceInfo);
                }
            }
        }
        provinceAdapter.setData(filterDateList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            // Acts only when the location text equals a province name exactly; if nothing matches,
            // the screen stays open and no result is set.
            case R.id.ll_user_detail_info_ncee_province_location_container:
                for (int i = 0; i < provinceList.size(); i++) {
                    NewProvinceInfo newProvinceInfo = provinceList.get(i);
                    String areaName = newProvinceInfo.getAreaName();
                    if (locationText.getText().equals(areaName)) {
                        int id = newProvinceInfo.getId();
                        Intent intent = new Intent();
                        intent.putExtra("NceeProvinceId", id);
                        intent.putExtra("NceeProvince", areaName);
                        setResult(ResultCode.RES_CODE_SET_NCEE_PROVINCE_SUCCESS, intent);
                        provinceAdapter.setSelectedName(areaName);
                        finish();
                    }
                }

                break;
        }
    }

    /**
     * Shows a blocking wait dialog and then requests the province array; validate accepts only a
     * response whose code is 1.
     */
    private void loadProvinces() {
        ViewUtils.showWaitDialog(this);
        UserApi.getProvinces(new ApiCallbacks.ArrayCallback() {
            @Override
            public boolean validate(JSONObject result) {
                return result.getIntValue("code") == 1;
            }

            @Override
            public void onUIResponse(JSONArray list) {
                onProvincesFinished(list);
            }

            @Override
            public void onDataResponse(JSONArray list) {
                onProvincesLoaded(list);
            }

            public void onProvincesFinished(JSONArray list) {
                // Runs after a successful request; on failure the base onFailResponse closes the dialog.
                ViewUtils.hideWaitDialog();
            }

            // A null array leaves the list empty; otherwise the array is serialised and re-parsed
            // so that each element becomes a NewProvinceInfo, and it is appended to provinceList
            // rather than replacing it.
            public void onProvincesLoaded(JSONArray list) {
                if (list != null) {
                    provinceList.addAll(JSONArray.parseArray(list.toJSONString(), NewProvinceInfo.class));
                    //初始化数据
                    provinceAdapter.setData(provinceList);
                }
            }

            @Override
            public void onFailResponse(JSONObject json) {
                // Failure handling is passed to the base activity's handler.
                NewNceeProvinceActivity.super.onFailResponse(json, false);
            }
        }, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the adapter's items rather than provinceList because, after a search, row
        // positions refer to the filtered data.
        NewProvinceInfo selectProvince = provinceAdapter.items.get(position);
        int selectProvinceId = selectProvince.getId();
        String selectProvinceName = selectProvince.getAreaName();
        Intent intent = new Intent();
        intent.putExtra("NceeProvinceId", selectProvinceId);
        intent.putExtra("NceeProvince", selectProvinceName);
        setResult(ResultCode.RES_CODE_SET_NCEE_PROVINCE_SUCCESS, intent);
        provinceAdapter.setSelectedName(selectProvinceName);
        finish();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the search action filters; for any other action this returns false so the default
        // editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 先隐藏键盘
            ((InputMethodManager) searchEditText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    (null == getCurrentFocus()) ? v.getWindowToken()
                            : getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            String strSearch = searchEditText.getText().toString();
            filterProvinces(strSearch);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client that initViews started.
        Application.instance().mLocationClient.stop();
    }
}
