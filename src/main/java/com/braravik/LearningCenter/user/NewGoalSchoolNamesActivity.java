/*
 * Shows the schools of one province, whose id and name arrive in the starting intent, and reports
 * the user's pick through EventBus. initView reads the intent, labels the header, builds the
 * adapter over the shared goalColleges list and requests that province's schools; the callback
 * appends the parsed rows to the list and refreshes the adapter. A row tap marks the row as
 * selected, tags it, posts it as an event and closes the screen. A GoalCollegeBySearchInfo event
 * also closes it, and EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.api.UserApi;
import com.braravik.LearningCenter.user.adapter.SchoolAdapter;
import com.braravik.LearningCenter.user.data.GoalCollegeBySearchInfo;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 显示目标高中
 *
 */
public class NewGoalSchoolNamesActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built over goalColleges; onItemClick reads rows back from its items, so tap positions follow
	 * adapter order.
	 */
	private SchoolAdapter adapter;
	private List<GoalCollegeInfo> goalColleges;
	/**
	 * The empty default holds only until initView, because getStringExtra returns null when the
	 * extra is absent.
	 */
	private String provinceName = "";
	private int provinceId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initView so events posted while this screen is open reach onEvent.
		EventBus.getDefault().register(this);
		initView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_goal_college_name_new;
	}

	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			// These keys must match the ones NewGoalSchoolProvincesActivity puts; with no
			// "ProvinceId" extra, -100 is what gets passed to loadGoalColleges.
			provinceId = intent.getIntExtra("ProvinceId", -100);
			provinceName = intent.getStringExtra("ProvinceName");
		}

		LinearLayout ll_return = findViewById(R.id.ll_custom_back_container);
		ll_return.setVisibility(View.VISIBLE);
		ll_return.setOnClickListener(this);
		TextView tvBack = (TextView) findViewById(R.id.tv_action_back_text);
		tvBack.setText(provinceName);

		TextView tvTitle = (TextView) findViewById(R.id.tv_action_title_content);
		tvTitle.setText(R.string.user_detail_info_target_college_school);

		goalColleges = new LinkedList<GoalCollegeInfo>();

		LinearLayout llGoalCollegeName = (LinearLayout) findViewById(R.id.ll_goal_middle_name_search_container);
		llGoalCollegeName.setOnClickListener(this);

		TextView tvCollegeBelongsPro = (TextView) findViewById(R.id.tv_goal_college_name_belongs_province_name);
		tvCollegeBelongsPro.setText(provinceName);

		// Created before loadGoalColleges so the callback always finds an adapter to update.
		adapter = new SchoolAdapter<GoalCollegeInfo>(this, goalColleges);
		loadGoalColleges(provinceId);

		ListView lvGoalCollege = (ListView) findViewById(R.id.lv_goal_college_name);
		lvGoalCollege.setAdapter(adapter);
		lvGoalCollege.setOnItemClickListener(this);
		// Takes the current choice from a static field of NewUserDetailActivity so the adapter is
		// given it as the selected name.
		String displayGoalCollegeName = NewUserDetailActivity.goalUniversityName;
		adapter.setSelectedName(displayGoalCollegeName);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_custom_back_container:
				finish();
				break;
			case R.id.ll_goal_middle_name_search_container:
				Intent toGoalCollegeSearch = new Intent(this, NewGoalCollegeSearchActivity.class);
				startActivity(toGoalCollegeSearch);
				break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast is needed because adapter.items is read through a raw adapter type.
		GoalCollegeInfo goalCollegeInfo = (GoalCollegeInfo) adapter.items.get(position);

		adapter.setSelectedName(goalCollegeInfo.getDistrictname());
		// Subscribers receive GoalCollegeInfo from several screens, and this tag tells them the
		// event came from here.
		goalCollegeInfo.setFromActivity("fromGoalSchNamesActivity");
		// NewGoalSchoolProvincesActivity subscribes to GoalCollegeInfo and finishes on it, so the
		// pick closes both screens.
		EventBus.getDefault().post(goalCollegeInfo);
		finish();
	}

	private void loadGoalColleges(int provinceId) {
		ViewUtils.showWaitDialog(this);
		final int type = 1;
		UserApi.getGoalColleges(type, provinceId, new ApiCallbacks.ArrayCallback() {
			@Override
			public void onDataResponse(JSONArray o) {
				addGoalColleges(o);
			}

			@Override
			public void onUIResponse(JSONArray o) {
				dismissLoading(o);
			}

			@Override
			public boolean validate(JSONObject rawResponse) {
				// Returns true only when the raw response's code field equals 1.
				if (rawResponse.getIntValue("code") == 1) {
					return true;
				}
				return false;
			}

			public void addGoalColleges(JSONArray data) {
				if (data != null) {
					// The array is re-serialized and parsed as GoalCollegeInfo, then appended to
					// the list the adapter was built with.
					goalColleges.addAll(JSONArray.parseArray(data.toJSONString(), GoalCollegeInfo.class));
					adapter.setData(goalColleges);
				}
			}

			public void dismissLoading(JSONArray data) {
				ViewUtils.hideWaitDialog();
			}

			@Override
			public void onFailResponse(JSONObject response) {

				 // Qualified super reaches AbstractActivity's handler from inside the anonymous
				 // callback.
				 NewGoalSchoolNamesActivity.super.onFailResponse(response);
			}

		}, this);
	}


	/**
	 * Closes this screen when a choice comes from the search screen instead of this list.
	 */
	@Subscribe
	public void onEvent(GoalCollegeBySearchInfo goalColBySearchInfo) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
