/*
 * Shows and edits the signed-in user's profile. onCreate registers for EventBus events, binds the
 * rows and loads the profile into them through UserInfoManager.getUserInfo. Each row tap does one
 * of three things: it opens a bottom popup (sex, exam year, subject) that saves the pick at once,
 * it starts a sub-activity whose answer comes back in onActivityResult, or it starts a school
 * picker whose choice arrives as an EventBus event. A new head icon travels from
 * ChoosePhotoActivity through SchoolbagCache into onRestart. onResume then scales it, fetches an
 * upload token, uploads the bytes and saves the resulting URL. Every change ends in saveUserInfo,
 * which sends a map of field names to string values.
 */
package com.braravik.LearningCenter.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ReqCode;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.ChoosePhotoActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.schoolbag.data.SchoolbagCache;
import com.braravik.LearningCenter.user.data.GoalCollegeBySearchInfo;
import com.braravik.LearningCenter.user.data.GoalCollegeInfo;
import com.braravik.LearningCenter.user.data.MiddleSchoolBySearchInfo;
import com.braravik.LearningCenter.user.data.UserInfo;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.braravik.LearningCenter.user.view.NceeYearPickerPopup;
import com.braravik.LearningCenter.user.view.SexPickerPopup;
import com.braravik.LearningCenter.user.view.SubjectPickerPopup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * Implements OnClickListener itself, so every profile row and the back container share the single
 * onClick switch.
 */
public class NewUserDetailActivity extends AbstractActivity implements
        View.OnClickListener {

    private ImageView headIconView;
    private TextView accountView;
	private ImageLoader imageLoader;
	private String headImageUrl;
	private TextView sexView;

	private TextView emailView;
	private TextView highSchoolView;
	private TextView goalUniversityView;
	private TextView qqView;
	private TextView provinceView;
	private TextView nceeYearView;
	private TextView subjectView;
	
	private SexPickerPopup sexDialog;
    private String sexText;
    private NceeYearPickerPopup nceeYearDialog;
    private String nceeYear;
    private SubjectPickerPopup subjectDialog;
    private String subjectText;

    /**
     * Static, so the last names copied here in onClick stay readable without an instance and
     * outlive this activity; they are only written, never cleared, in this class.
     */
    public static String goalUniversityName = "";
    public static String highSchoolName = "";
	/**
	 * Shared across calls. Keys added by earlier sub-activity results stay in the map, so each
	 * later save resends them together with the new value.
	 */
	private HashMap<String,String> updateParams;
	
    /**
     * Set on the main thread by the upload-info callback and read by uploadHeadImage. They must
     * hold values before an upload starts.
     */
    private static String uploadToken;
    private static String uploadKey;
	/**
	 * An empty string means no photo is waiting. onRestart fills it, and onResume consumes it and
	 * resets it.
	 */
	private String headIconPath = "";
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so that school choices posted while picker activities are on
        // top reach the onEvent methods; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initViews();
        loadUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_detail_info_new;
    }

    private void initViews() {
        // 自定义头部
        LinearLayout llCustomBackContainer = (LinearLayout) findViewById(R.id.ll_custom_back_container);
        llCustomBackContainer.setVisibility(View.VISIBLE);
        llCustomBackContainer.setOnClickListener(this);
        TextView tvBackText = (TextView) findViewById(R.id.tv_action_back_text);
        tvBackText.setText(R.string.main_mine_text);
        TextView tvTitleContent = (TextView) findViewById(R.id.tv_action_title_content);
        tvTitleContent.setText(R.string.personal_information_text);

        // Created here, before any click can start a sub-activity, because onActivityResult writes
        // into it unconditionally.
        updateParams = new HashMap<>();

        accountView = (TextView) findViewById(R.id.tv_user_detail_info_account);

        imageLoader = ImageLoader.getInstance();
        headIconView = (ImageView) findViewById(R.id.iv_user_detail_info_head_icon);
        RelativeLayout rlHeadIconContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_head_icon_container);
        rlHeadIconContainer.setOnClickListener(this);

        sexView = (TextView) findViewById(R.id.tv_user_detail_info_sex);
        RelativeLayout rlSexContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_sex_container);
        rlSexContainer.setOnClickListener(this);

        qqView = (TextView) findViewById(R.id.tv_user_detail_info_qq);
        RelativeLayout rlQQContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_qq_container);
        rlQQContainer.setOnClickListener(this);

        emailView = (TextView) findViewById(R.id.tv_user_detail_info_email);
        RelativeLayout rlEmailContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_email_container);
        rlEmailContainer.setOnClickListener(this);

        provinceView = (TextView) findViewById(R.id.tv_user_detail_info_ncee_province);
        RelativeLayout rlNceeProvinceContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_ncee_province_container);
        rlNceeProvinceContainer.setOnClickListener(this);

        goalUniversityView = (TextView) findViewById(R.id.tv_user_detail_info_goal_university);
        RelativeLayout rlGoalUniversityContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_goal_university_container);
        rlGoalUniversityContainer.setOnClickListener(this);

        highSchoolView = (TextView) findViewById(R.id.tv_user_detail_info_high_school);
        RelativeLayout rlHighSchoolContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_high_school_container);
        rlHighSchoolContainer.setOnClickListener(this);

        nceeYearView = (TextView) findViewById(R.id.tv_user_detail_info_ncee_year);
        RelativeLayout rlNceeYearContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_ncee_year_container);
        rlNceeYearContainer.setOnClickListener(this);

        subjectView = (TextView) findViewById(R.id.tv_user_detail_info_subject_attr);
        RelativeLayout rlSubjectAttrContainer = (RelativeLayout) findViewById(R.id.rl_user_detail_info_subject_attr_container);
        rlSubjectAttrContainer.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Drops any avatar URL left from an earlier upload. A text edit then does not resend it,
    	// and saveUserInfo's failure path can still hide the wait dialog, since that path checks
    	// for this key.
    	updateParams.remove("headImageUrl");
    	switch (requestCode) {
		case ReqCode.REQ_CODE_SET_NECC_PEOVINCE:
			switch(resultCode)
			{
			case ResultCode.RES_CODE_SET_NCEE_PROVINCE_SUCCESS:
				String newNceeProvince = data.getStringExtra("NceeProvince");
				if(newNceeProvince != null)
				{
					provinceView.setText(newNceeProvince);
					// Falls back to -100 when the extra is missing, and that value is still sent
					// as the string "-100".
					int nceeProvinceId = data.getIntExtra("NceeProvinceId",-100);
					updateParams.put("provinceId",String.valueOf(nceeProvinceId));
				}
				break;
			default:break;
			}
			break;
		case ReqCode.REQ_CODE_SET_QQ:
			switch(resultCode)
			{
			case ResultCode.RES_CODE_SET_QQ_SUCCESS:
				String newQQ = data.getStringExtra("QQ");
				if(newQQ != null)
				{
					qqView.setText(newQQ);
					updateParams.put("qq",newQQ);
				}
				break;
			}
			break;
		case ReqCode.REQ_CODE_SET_EMAIL:
			switch(resultCode)
			{
			case ResultCode.RES_CODE_SET_EMAIL_SUCCESS:
				String newEmail = data.getStringExtra("Email");
				if(newEmail != null)
				{
					emailView.setText(newEmail);
					updateParams.put("email",newEmail);
				}
				break;
			}
			break;
		case ReqCode.REQ_CODE_SET_NCEE_YEAR:
			switch(resultCode)
			{
			case ResultCode.RES_CODE_SET_NCEE_YEAR_SUCCESS:
				String newNceeYear = data.getStringExtra("NceeYear");
				if(newNceeYear != null)
				{
					nceeYearView.setText(newNceeYear);
					updateParams.put("examYear",newNceeYear);
				}
				break;
			}
			break;
		default:break;
		}
    	// Runs after every returned activity, whatever the request or result code, so a cancelled
    	// or unmatched result still sends the current contents of updateParams, which may be
    	// empty.
    	saveUserInfo(updateParams);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume after onRestart, so a path stored there is processed here on the
        // same return from the photo picker.
        if(headIconPath != null && headIconPath.length() > 0)
        {
        	final Bitmap smallHeadBm = BitmapUtil.getSmallBitmap(headIconPath);
        	// the chosen photo is handled once
        	headIconPath = "";
        	if(smallHeadBm != null)
        	{
        		// The wait dialog stays up through both network steps. The upload completion
        		// handler hides it, not this callback.
        		ViewUtils.showWaitDialog(this);
        		UserInfoManager.getQiNiuYunInfo(new ApiCallbacks.ResponseListener() {

					@Override
					public void onUIResponse(JSONObject msg) {
						handleFailure(msg);
					}

					@Override
					public void onDataResponse(JSONObject msg) {
						handleSuccess(msg);
					}

					public void handleSuccess(JSONObject result) {
						if(result != null)
						{
							// Token and key are copied into the static fields before
							// uploadHeadImage reads them, which is why that call comes last.
							uploadToken = result.getString("uploadToken");
				            uploadKey = result.getString("key");
				            uploadHeadImage(BitmapUtil.Bitmap2Bytes(smallHeadBm));
						}
					}

					public void handleFailure(JSONObject result) {}

					@Override
					public void onFailResponse(JSONObject errMsg) {
						NewUserDetailActivity.super.onFailResponse(errMsg);
					};
        		},this);
        	}
        	else
        	{
        		// Reached when the scaled bitmap could not be built. No dialog was shown on this
        		// path, so hiding is only defensive, and the user gets an error alert instead.
        		ViewUtils.hideWaitDialog();
        		DataManagerFactory.alertManager().showAlertDialog(this, "图片上传失败", null, null);
        	}
        }
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
        	Intent it;
            switch (v.getId()) {
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.rl_user_detail_info_head_icon_container:
            	// Started without a result code. The chosen path comes back through SchoolbagCache
            	// and onRestart, so the extras ask for single selection capped at one image.
            	it = new Intent(this, ChoosePhotoActivity.class);
            	it.putExtra("select_count_mode", 1);
        		it.putExtra("max_select_count", 1);
        		it.putExtra("UserHeadIcon", true);
        		startActivity(it);
                break;
            case R.id.rl_user_detail_info_sex_container:
            	// The current label is kept in a field so the popup can open with it preselected.
            	sexText = sexView.getText().toString();
            	showSexDialog();
                break;
            case R.id.rl_user_detail_info_qq_container:
            	String qq = qqView.getText().toString();
            	it = new Intent(this, NewQQActivity.class);
            	it.putExtra("QQ", qq);
            	startActivityForResult(it, ReqCode.REQ_CODE_SET_QQ);
                break;
            case R.id.rl_user_detail_info_email_container:
            	String email = emailView.getText().toString();
            	it = new Intent(this, NewEmailActivity.class);
            	it.putExtra("Email", email);
            	startActivityForResult(it, ReqCode.REQ_CODE_SET_EMAIL);
            	break;
            case R.id.rl_user_detail_info_ncee_province_container:
            	String nceeProvince = provinceView.getText().toString();
            	it = new Intent(this, NewNceeProvinceActivity.class);
            	it.putExtra("NceeProvinceName", nceeProvince);
            	startActivityForResult(it, ReqCode.REQ_CODE_SET_NECC_PEOVINCE);
            	break;
            case R.id.rl_user_detail_info_goal_university_container:
            	// The current name goes both into the static field and into the extra handed to
            	// the province picker.
            	String goalUniversityNameText = goalUniversityView.getText().toString();
            	goalUniversityName = goalUniversityNameText;
            	it = new Intent(this, NewGoalSchoolProvincesActivity.class);
            	it.putExtra("GoalUniversity", goalUniversityNameText);
            	startActivityForResult(it, ReqCode.REQ_CODE_SET_GOAL_UNIVERSITY);
            	break;
            case R.id.rl_user_detail_info_high_school_container:
            	String highSchoolNameText = highSchoolView.getText().toString();
            	highSchoolName = highSchoolNameText;
            	it = new Intent(this, NewMiddleSchoolProvincesActivity.class);
            	it.putExtra("HighSchool", highSchoolNameText);
            	startActivityForResult(it, ReqCode.REQ_CODE_SET_HIGH_SCHOOL);
            	break;
            case R.id.rl_user_detail_info_ncee_year_container:
            	nceeYear = nceeYearView.getText().toString();
            	showNceeYearDialog();
            	break;
            case R.id.rl_user_detail_info_subject_attr_container:
            	subjectText = subjectView.getText().toString();
            	showSubjectDialog();
            	break;
            }
        }
    }

    private void showSexDialog()
    {
        sexDialog = new SexPickerPopup(this, sexSelectListener,sexText);
        // Anchored to the page container at the bottom centre. The background drawable set below
        // lets a touch outside close the popup on older platform versions, and the dismiss
        // listener undoes the dimming.
        sexDialog.showAtLocation((View) findViewById(R.id.ll_user_info_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        sexDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        sexDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sexDialog.setFocusable(true);
        sexDialog.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);
        sexDialog.setOnDismissListener(new PopupDismissListener());
    }
    
    /**
     * Same popup setup as the sex picker, with the current exam year preselected.
     */
    private void showNceeYearDialog()
    {
    	nceeYearDialog = new NceeYearPickerPopup(this, nceeYearSelectListener,nceeYear);
    	nceeYearDialog.showAtLocation((View) findViewById(R.id.ll_user_info_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	nceeYearDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    	nceeYearDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	nceeYearDialog.setFocusable(true);
    	nceeYearDialog.setBackgroundDrawable(new BitmapDrawable());
    	setWindowAlpha(0.5f);
    	nceeYearDialog.setOnDismissListener(new PopupDismissListener());
    }
    
    /**
     * Same popup setup again, with the current subject text preselected.
     */
    private void showSubjectDialog()
    {
    	subjectDialog = new SubjectPickerPopup(this, subjectSelectListener,subjectText);
    	subjectDialog.showAtLocation((View) findViewById(R.id.ll_user_info_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	subjectDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    	subjectDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    	subjectDialog.setFocusable(true);
    	subjectDialog.setBackgroundDrawable(new BitmapDrawable());
    	setWindowAlpha(0.5f);
    	subjectDialog.setOnDismissListener(new PopupDismissListener());
    }

	/**
	 * Changes the alpha of the whole activity window: 0.5 dims the page behind a popup, and 1.0
	 * restores it.
	 */
	public void setWindowAlpha(float bgAlpha)
    {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = bgAlpha;
	    getWindow().setAttributes(lp);
    }
    
    /**
     * Shared by all three popups so the window is undimmed however the popup closes.
     */
    class PopupDismissListener implements PopupWindow.OnDismissListener
    {

		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
    	
    }
	
	/**
	 * Uploads the bytes to Qiniu under the key and token fetched earlier. On a response it builds
	 * the public URL from the returned key, shows it and saves it with the other pending fields.
	 */
	public void uploadHeadImage(byte[] image)
	{
	    UploadManager uploadManager = new UploadManager();
	    uploadManager.put(image, uploadKey, uploadToken,
	        new UpCompletionHandler() {

	    		@Override
	            public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
	    			if (response != null) {
	                try {
	                	// The stored URL is a fixed base plus the key the storage service echoed
	                	// back, not the locally requested key.
	                	headImageUrl = "http://media-bucket.example/" + response.getString("key");
	                	imageLoader.displayImage(headImageUrl, headIconView);
	                	updateParams.put("headImageUrl", headImageUrl);
	                	saveUserInfo(updateParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    			}
	    		// Runs after saveUserInfo has shown the wait dialog again, so the dialog is closed
	    		// here whether or not the response parsed. That is why saveUserInfo skips hiding
	    		// it for avatar saves.
	    		ViewUtils.hideWaitDialog();
	            }}, null);
	}
	
	/**
	 * Fetches the profile once per creation and fills every row. Later edits only change the
	 * labels locally and do not reload.
	 */
	private void loadUserInfo(){
        ViewUtils.showWaitDialog(this);
        UserInfoManager.getUserInfo(new ApiCallbacks.ResponseListener() {
        	
        	private UserInfo userInfo;
        	
			@Override
			public void onUIResponse(JSONObject jsonObj) {
				handleFailure(jsonObj);
			}
			
			@Override
			public void onDataResponse(JSONObject jsonObj) {
				handleSuccess(jsonObj);
			}
			
			public void handleSuccess(JSONObject result) {
				if(result != null)
				{
					// Converts the fastjson object to UserInfo by serialising it to text and
					// parsing it back.
					userInfo = JSONObject.parseObject(result.toJSONString(), UserInfo.class);
				}
				// A null response leaves userInfo null, and the rows keep their layout defaults.
				if (userInfo == null) {
					return;
				}
                emailView.setText(userInfo.getEmail());
                sexView.setText(userInfo.getSex());
                highSchoolView.setText(userInfo.getPresentSchool());
                provinceView.setText(userInfo.getAreaName());
                goalUniversityView.setText(userInfo.getGoalSchool());
                nceeYearView.setText(userInfo.getExamYear());
                qqView.setText(userInfo.getQQ());
                subjectView.setText(userInfo.getWenLike());
                String phoneNum = userInfo.getPhone();
                // Only 11-digit numbers are shown, grouped 3-4-4: "12345678901" becomes "123 4567
                // 8901". Any other length leaves the account label unset.
                int length = phoneNum.length();
                if(length == 11)
                {
                	phoneNum = phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " +
                			phoneNum.substring(7, 11);
                	accountView.setText(phoneNum);
                }
                String headImageUrl = userInfo.getHeadImageUrl();
                // An empty or missing URL shows the bundled default headshot as the view
                // background instead of loading an image.
                if (headImageUrl != null && !headImageUrl.equals("")) {
                    imageLoader.displayImage(headImageUrl, headIconView);
                } else {
                    headIconView.setBackgroundResource(R.drawable.headshot_msg_stu2x);
                }
			}
			
			public void handleFailure(JSONObject errMsg) {
				// Error display is left to the base activity's handlers.
				NewUserDetailActivity.super.onUIResponse(errMsg);
			}
			
			@Override
			public void onFailResponse(JSONObject errMsg) {
				NewUserDetailActivity.super.onFailResponse(errMsg);
			}
		},this);
    }
	
	/**
	 * Sends the given map as one update. A success needs no UI work, because each caller has
	 * already set the label before saving.
	 */
	public void saveUserInfo(final Map<String, String> params)
    {
        ViewUtils.showWaitDialog(this);
        UserInfoManager.updataUserInfo(params, new ApiCallbacks.ResponseListener() {

			@Override
			public void onUIResponse(JSONObject msg) {
				handleFailure(msg);
			}

			@Override
			public void onDataResponse(JSONObject msg) {
				handleSuccess(msg);
			}

			public void handleSuccess(JSONObject result) {}

			public void handleFailure(JSONObject result) {
                // Avatar saves carry headImageUrl. For those the upload completion handler closes
                // the dialog, so it is only hidden here for other saves.
                if(!params.containsKey("headImageUrl"))
                    ViewUtils.hideWaitDialog();
			}

			@Override
			public void onFailResponse(JSONObject errMsg) {
				NewUserDetailActivity.super.onFailResponse(errMsg);
			};
        	},this);
    }
    
    private View.OnClickListener sexSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sexDialog.dismiss();
            String sex = sexDialog.getSelectedText();
            if(sex != null)
            {
            	sexView.setText(sex);
                // Any picked text other than "女" is sent as code 1, and "女" is sent as 2.
                Integer sex_int = 1;
                if(sex.equals("女"))
                	sex_int = 2;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sex", String.valueOf(sex_int));
                saveUserInfo(params);
            }
        }
    };
    
    private View.OnClickListener subjectSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			subjectDialog.dismiss();
			String subject = subjectDialog.getSelectedText();
			if(subject != null)
			{
				subjectView.setText(subject);
				// Starts at -1, so text matching none of the three cases is sent as "-1". The
				// three known labels map to 0, 1 and 2.
				Integer subject_int = -1;
				switch (subject) {
				case "文科":
					subject_int = 0;
					break;
				case "理科":
					subject_int = 1;
					break;
				case "文理科":
					subject_int = 2;
					break;
				default:
					break;
				}
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("wenLike", String.valueOf(subject_int));
                saveUserInfo(params);
			}
		}
	};
	
	private View.OnClickListener nceeYearSelectListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			nceeYearDialog.dismiss();
			// A local variable that shadows the nceeYear field. The popup's choice is sent as the
			// exam year string without conversion.
			String nceeYear = nceeYearDialog.getSelectedText();
			if(nceeYear != null)
			{
				nceeYearView.setText(nceeYear);
		        HashMap<String, String> params = new HashMap<String, String>();
		        params.put("examYear", nceeYear);
		        // Saves only this key, not updateParams, so earlier sub-activity edits are not
		        // resent with it.
		        saveUserInfo(params);
			}
		}
	};
	
	/**
	 * School choices from the province/name pickers arrive here. fromActivity decides whether the
	 * pick is a high school (saved by name) or a goal university (saved by id). A null or unknown
	 * marker still triggers a save with an empty map.
	 */
	@Subscribe
	public void onEvent(GoalCollegeInfo goalCollegeInfo)
	{
		String fromActivity = goalCollegeInfo.getFromActivity();
		String districtname = goalCollegeInfo.getDistrictname();
		int id = goalCollegeInfo.getId();
		HashMap<String, String> params = new HashMap<>();
		if(fromActivity != null)
		{
			if(fromActivity.equals("fromMidSchNamesActivity"))
			{
				highSchoolView.setText(districtname);
				params.put("presentSchool", districtname);
			}
			else if(fromActivity.equals("fromGoalSchNamesActivity"))
			{
				goalUniversityView.setText(districtname);
				params.put("goalSchool", String.valueOf(id));
			}
		}
		saveUserInfo(params);
	}
	
	/**
	 * A goal university found by search is saved by its id, while the label shows its name.
	 */
	@Subscribe
	public void onEvent(GoalCollegeBySearchInfo goalColBySearchInfo)
	{
		String schoolName = goalColBySearchInfo.getSchoolName();
		int schoolId = goalColBySearchInfo.getSchoolId();
		HashMap<String, String> params = new HashMap<>();
		goalUniversityView.setText(schoolName);
		params.put("goalSchool", String.valueOf(schoolId));
		saveUserInfo(params);
	}
	
	/**
	 * A high school found by search is saved by name, matching the list-picker path above.
	 */
	@Subscribe
	public void onEvent(MiddleSchoolBySearchInfo middleSchoolBySearchInfo)
	{
		String schoolName = middleSchoolBySearchInfo.getName();
		HashMap<String, String> params = new HashMap<>();
		highSchoolView.setText(schoolName);
		params.put("presentSchool", schoolName);
		saveUserInfo(params);
	}
	
	/**
	 * Clears the photo cache so a path left behind is not picked up by the next instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		SchoolbagCache.clear();
	}
	
	/**
	 * Runs when returning from ChoosePhotoActivity or any other covering activity. Only the first
	 * cached path is used, and the cache is cleared so the same photo is not uploaded again on a
	 * later restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// takes the photo picked in ChoosePhotoActivity
		if(SchoolbagCache.images.size() > 0)
		{
            headIconPath = SchoolbagCache.images.get(0);
        	SchoolbagCache.clear();
		}
	}
	
}
