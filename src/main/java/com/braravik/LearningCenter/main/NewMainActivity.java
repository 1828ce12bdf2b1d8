package com.braravik.LearningCenter.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.classroom.NewClassRoomFragment;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.JPushReceiver;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.schoolbag.NewSchoolBagFragment;
import com.braravik.LearningCenter.user.NewMineFragment;
import com.braravik.LearningCenter.user.api.MessageApi;
import com.braravik.LearningCenter.user.data.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewMainActivity extends AbstractActivity implements View.OnClickListener {

	private TextView classRoomLabel;
	private TextView schoolBagLabel;
	private TextView mineLabel;

	private ImageView classRoomIcon;
	private ImageView schoolBagIcon;
	private ImageView mineIcon;
	public ImageView mineRedDot;

	private FragmentManager fragmentManager;
	private NewClassRoomFragment classRoomFragment;
	private NewSchoolBagFragment schoolBagFragment;
	private NewMineFragment mineFragment;

	private Fragment currentFragment;

	private MainReceiver statusReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();

		fragmentManager = getSupportFragmentManager();

		switchTab(R.id.ll_main_classroom_container);

		MessageApi.requestMessages(this, null, null);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_main_new;
	}

	private void initViews() {

		mineRedDot = (ImageView) findViewById(R.id.iv_main_mine_red_dot);

		LinearLayout llClassRoom = (LinearLayout) findViewById(R.id.ll_main_classroom_container);
		llClassRoom.setOnClickListener(this);
		classRoomIcon = (ImageView) findViewById(R.id.iv_main_bottom_actionbar_classroom);
		classRoomLabel = (TextView) findViewById(R.id.tv_main_bottom_actionbar_classroom);

		LinearLayout llSchoolBag = (LinearLayout) findViewById(R.id.ll_main_schoolbag_container);
		llSchoolBag.setOnClickListener(this);
		schoolBagIcon = (ImageView) findViewById(R.id.iv_main_bottom_actionbar_schoolbag);
		schoolBagLabel = (TextView) findViewById(R.id.tv_main_bottom_actionbar_schoolbag);

		LinearLayout llMine = (LinearLayout) findViewById(R.id.ll_main_mine_container);
		llMine.setOnClickListener(this);
		mineIcon = (ImageView) findViewById(R.id.iv_main_bottom_actionbar_mine);
		mineLabel = (TextView) findViewById(R.id.tv_main_bottom_actionbar_mine);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_main_classroom_container:
			switchTab(R.id.ll_main_classroom_container);
			break;
		case R.id.ll_main_schoolbag_container:
			switchTab(R.id.ll_main_schoolbag_container);
			break;
		case R.id.ll_main_mine_container:
			switchTab(R.id.ll_main_mine_container);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 24 && resultCode == RESULT_OK) {
			finish();
		}
	}

	public void switchTab(int actionId) {

		refreshMessageBadge();

		switch (actionId) {
		case R.id.ll_main_classroom_container:

			classRoomLabel.setTextColor(Color.parseColor("#00a0e9"));
			schoolBagLabel.setTextColor(Color.parseColor("#797979"));
			mineLabel.setTextColor(Color.parseColor("#797979"));

			classRoomIcon.setBackgroundResource(R.drawable.icn_fills_ketang);
			schoolBagIcon.setBackgroundResource(R.drawable.icn_borders_shubao);
			mineIcon.setBackgroundResource(R.drawable.icn_borders_wode);

			if (classRoomFragment == null) {
				classRoomFragment = new NewClassRoomFragment();

			}
			currentFragment = classRoomFragment;

			break;
		case R.id.ll_main_schoolbag_container:
			schoolBagLabel.setTextColor(Color.parseColor("#00a0e9"));
			classRoomLabel.setTextColor(Color.parseColor("#797979"));
			mineLabel.setTextColor(Color.parseColor("#797979"));

			classRoomIcon.setBackgroundResource(R.drawable.icn_borders_ketang);
			schoolBagIcon.setBackgroundResource(R.drawable.icn_fills_shubao);
			mineIcon.setBackgroundResource(R.drawable.icn_borders_wode);

			if (schoolBagFragment == null) {
				schoolBagFragment = new NewSchoolBagFragment();

			}
			currentFragment = schoolBagFragment;

			break;
		case R.id.ll_main_mine_container:
			mineLabel.setTextColor(Color.parseColor("#00a0e9"));
			classRoomLabel.setTextColor(Color.parseColor("#797979"));
			schoolBagLabel.setTextColor(Color.parseColor("#797979"));

			classRoomIcon.setBackgroundResource(R.drawable.icn_borders_ketang);
			schoolBagIcon.setBackgroundResource(R.drawable.icn_borders_shubao);
			mineIcon.setBackgroundResource(R.drawable.icn_fills_wode);

			if (mineFragment == null) {
				mineFragment = new NewMineFragment();

			}
			currentFragment = mineFragment;

			break;
		default:
			break;
		}

		if (!currentFragment.isAdded()) {// 先判断是否被add过
			fragmentManager.beginTransaction()
					.replace(R.id.main_content_new, currentFragment)
					.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataManagerFactory.alertManager()
					.showConfirmDialog(this, "真的要退出示例应用吗？", null, null, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});

		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 必须调用这句，否则intent为原来的intent
		setIntent(intent);
	}

	public void refreshMessageBadge() {

		MessageApi.requestUnreadCount(new ApiCallbacks.ResponseCallback() {
			@Override
			public void onUIResponse(String data) {
				updateRedDot(data);
			}

			public void onFailure(Object data) {
				handleFailure((String) data);
			}

			@Override
			public boolean validate(JSONObject rawResponse) {
				return NetworkUtils.validate(rawResponse);
			}

			public void handleFailure(String data) {
			}

			public void updateRedDot(String data) {

				if (!TextUtils.isEmpty(data) && Integer.valueOf(data) > 0) {
					if (mineRedDot != null) {
						mineRedDot.setVisibility(View.VISIBLE);
					}
					if (currentFragment instanceof NewMineFragment) {
						mineFragment.messageAlertDot.setVisibility(View.VISIBLE);
					}
				} else {
					if (mineRedDot != null) {
						mineRedDot.setVisibility(View.INVISIBLE);
					}
					if (currentFragment instanceof NewMineFragment) {
						mineFragment.messageAlertDot.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFailResponse(JSONObject response) {
				NewMainActivity.super.onFailResponse(response, false);
			}
		}, this);

	}

    @Override
    protected void onResume() {
        super.onResume();
		statusReceiver = new MainReceiver();
		IntentFilter intentFilter = new IntentFilter(JPushReceiver.JPUSH_INTENT_FILTER);
		registerReceiver(statusReceiver, intentFilter);

		MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("MessageInfo");
		if (messageInfo != null){

			switchTab(R.id.ll_main_classroom_container);

			String createTime = messageInfo.getCreateTime();
			String nowTime = TimeUtil.getNowTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());  //指定时间格式
			try {
				Date dateCreateTime = sdf.parse(createTime);
				Date dateNowTime = sdf.parse(nowTime);
				if (dateCreateTime.before(dateNowTime)) {
					classRoomFragment.onSegmentSelected(classRoomFragment.segmentView, 1);
				} else {
					classRoomFragment.onSegmentSelected(classRoomFragment.segmentView, 0);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 要移除
			getIntent().removeExtra("MessageInfo");

		}

    }

    @Override
    protected void onPause() {
        super.onPause();

		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
		}

    }

    private class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mineRedDot != null) {
				mineRedDot.setVisibility(View.VISIBLE);
			}
			if (currentFragment instanceof NewMineFragment) {
				mineFragment.messageAlertDot.setVisibility(View.VISIBLE);
			}

			classRoomFragment.refreshCourses();

		}
	}
}
