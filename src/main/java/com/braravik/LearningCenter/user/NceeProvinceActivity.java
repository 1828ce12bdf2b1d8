/*
 * Lets the user choose the province for the national entrance exam and returns its name and id to
 * the caller. Provinces come from a bundled JSON asset, each tagged with an index letter, then
 * sorted with PinyinComparator and shown through SortAdapter. A side bar jumps to a letter's first
 * row, and the search box refilters the list on each edit. With location permission, the location
 * client is started, tvLocation is registered on the application, and tapping that label copies
 * its text into the search box.
 */
package com.braravik.LearningCenter.user;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.Utils.CharacterParser;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.Application;
import com.braravik.LearningCenter.user.data.PinyinComparator;
import com.braravik.LearningCenter.user.data.ProvinceInfo;
import com.braravik.LearningCenter.user.view.SideBar;
import com.braravik.LearningCenter.user.view.SortAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NceeProvinceActivity extends AbstractActivity implements View.OnClickListener {

    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private List<ProvinceInfo> SourceDateList;
    private ListView nceeProLv;
    private TextView tvLocation;
    /**
     * Held by the application object; this screen starts it only when permission allows, and stops
     * it in onStop.
     */
    private LocationClient mLocationClient;
    private SortAdapter adapter;
    /**
     * Set only by tapping a row; edits to the search box do not clear it, so a row tapped earlier
     * is still committed after the filter changes.
     */
    private ProvinceInfo selectorProvence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncee_province);
        initView();
    }

    public void initView() {
        findViewById(R.id.ib_action_back).setOnClickListener(this);
        TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_title_content);
        tvBack.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_action_title_content)).setText(R.string.user_detail_info_ncee_province);

        TextView tvCommit = (TextView) findViewById(R.id.tv_action_commit);
        tvCommit.setVisibility(View.VISIBLE);
        tvCommit.setOnClickListener(this);

        tvLocation = (TextView) findViewById(R.id.tv_user_detail_info_ncee_province_location);
        mLocationClient = Application.instance().mLocationClient;

        // Without fine-location permission the client is not started, the label shows a failure
        // message instead, and it gets no click listener, so tapping it does nothing.
        if(getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED){
            Application.instance().mLocationResult = tvLocation;
            mLocationClient.start();
            tvLocation.setOnClickListener(this);
        }else
        tvLocation.setText("定位失败");


        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        SideBar sideBar = (SideBar) findViewById(R.id.sidrbar);
        TextView dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the letter string is looked up among the adapter's
                // sections, and -1 is skipped. The listener reads adapter and nceeProLv, which are
                // assigned further down but before any touch can arrive.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    nceeProLv.setSelection(position);
                }
            }
        });

        SourceDateList = filledData();

        nceeProLv = (ListView) findViewById(R.id.lv_ncee_province);
        nceeProLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions index adapter.list, the list currently shown, not SourceDateList.
                // Putting the name into the search box also refilters the list to matching
                // provinces.
                selectorProvence = adapter.list.get(position);
                mClearEditText.setText(selectorProvence.getAreaName());
            }
        });

        // The full list is sorted once here, and filterData sorts each filtered list with the same
        // comparator, so the shown order stays consistent.
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList);
        nceeProLv.setAdapter(adapter);

        // Assigned after the row-tap listener is registered; that listener only dereferences it on
        // a tap, by which time this line has run.
        mClearEditText = (ClearEditText) findViewById(R.id.clear_ed_popular_university);

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private List<ProvinceInfo> filledData() {
        List<ProvinceInfo> mProvinceInfoList = new ArrayList<ProvinceInfo>();
        try {
            // On a read or parse error the exception is only logged, and the provinces parsed so
            // far, possibly none, are returned.
            InputStream proInfos = getResources().getAssets().open("provinceInformation.json");
            int size = proInfos.available();
            byte[] buffer = new byte[size];
            proInfos.read(buffer);
            String json = new String(buffer);
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProvinceInfo provinceInfo = new ProvinceInfo();
                provinceInfo.parseJSON(jsonObject);
                String areaName = provinceInfo.getAreaName();
                String pinyin = characterParser.getSelling(areaName);
                // The index letter is the first character of getSelling's result, upper-cased, so
                // getSelling must return a non-empty string or substring throws. E.g. a result
                // starting with 'h' yields "H", and one starting with a digit or symbol yields
                // "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    provinceInfo.setSortLetters(sortString.toUpperCase());
                } else {
                    provinceInfo.setSortLetters("#");
                }
                mProvinceInfoList.add(provinceInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mProvinceInfoList;
    }

    private void filterData(String filterStr) {
        List<ProvinceInfo> filterDateList = new ArrayList<ProvinceInfo>();
        // An empty filter shows SourceDateList itself, not a copy; the sort below then reorders
        // that same list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (ProvinceInfo provinceInfo : SourceDateList) {
                String name = provinceInfo.getAreaName();
                // Same matching rule as the school search: the filter occurs in the name, or
                // getSelling's result for the name starts with it.
                if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
                    filterDateList.add(provinceInfo);
                }
            }
        }

        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        final int id = view.getId();
        switch (id) {
            case R.id.ib_action_back:
            case R.id.tv_action_back_text:
                finish();
                break;
            case R.id.tv_action_commit:
                // Nothing tapped and no row shown: there is nothing to commit.
                if (selectorProvence == null && adapter.list.isEmpty()) {
                    break;
                }
                Intent it = new Intent();
                String NewNceeProvince;
                int province_id;
                if (selectorProvence != null) {
                    NewNceeProvince = selectorProvence.getAreaName();
                    // Area ids are strings in ProvinceInfo and are parsed here; a non-numeric id
                    // throws NumberFormatException.
                    province_id = Integer.parseInt(selectorProvence.getAreaId());
                } else {
                    // With no row tapped, the first row of the currently shown list is committed.
                    selectorProvence = adapter.list.get(0);
                    NewNceeProvince = selectorProvence.getAreaName();
                    province_id = Integer.parseInt(selectorProvence.getAreaId());
                }
                it.putExtra("NceeProvince", NewNceeProvince);
                it.putExtra("NceeProvinceId", province_id);
                setResult(ResultCode.RES_CODE_SET_NCEE_PROVINCE_SUCCESS, it);
                finish();
                break;
            case R.id.tv_user_detail_info_ncee_province_location:
                // Whatever the label currently reads is copied, including the failure text; the
                // text watcher then filters the list by it. The case falls into default, which
                // only breaks.
                String locNceeProvince = tvLocation.getText().toString();
                mClearEditText.setText(locNceeProvince);
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the client even when initView never started it, e.g. when permission was missing.
        mLocationClient.stop();
    }
}
