/*
 * Hosts the student's main screen. A bottom radio group swaps three lazily created fragments
 * (recent classes, study tasks, study records) in one content slot, and a sliding side menu offers
 * profile, password change and settings. Clicks on the shared top bar go to whichever fragment is
 * current, chosen by the title and label text that setTitleAndFunction writes. Push broadcasts and
 * intent extras, read again in onResume after onNewIntent, can switch screens, pick a day or
 * refresh today's lessons, and checkIsAlertFrameNeedShow shows a join-class bar while a lesson is
 * in progress, with a timer that hides it when the last such lesson ends.
 */
package com.braravik.LearningCenter.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.TimeUtil;
import com.braravik.LearningCenter.Widgets.ClearEditText;
import com.braravik.LearningCenter.account.ForgetModifyPwdActivity;
import com.braravik.LearningCenter.account.ForgetPwdActivity;
import com.braravik.LearningCenter.assistStudy.StudyInRoomInitActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.JPushReceiver;
import com.braravik.LearningCenter.recentClass.RecentClassFragment;
import com.braravik.LearningCenter.recentClass.data.LessonPlan;
import com.braravik.LearningCenter.recentClass.data.MonthOfDayLesson;
import com.braravik.LearningCenter.recentClass.data.RecentClassManager;
import com.braravik.LearningCenter.studyRecord.StudyRecordFragment;
import com.braravik.LearningCenter.studyTask.StudyTaskFragment;
import com.braravik.LearningCenter.user.SettingActivity;
import com.braravik.LearningCenter.user.UserDetailActivity;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AbstractActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener{
    public static final String SWITCH_FRAGMENT_KEY = "switchFragmentKey";
    public static final String INFO_TYPE_KEY = "infoType";
    public static final String LESSON_TIME_KEY = "planStartTime";

	/**
	 * The fragment last chosen by switchFragment; it is set before any transaction runs, and
	 * top-bar clicks test it with instanceof to decide which fragment gets the call.
	 */
	private Fragment fragment;
    /**
     * Each fragment is created on first selection and reused afterwards, so switching tabs back
     * and forth does not build a new instance.
     */
    private RecentClassFragment recentClassFragment;
    private StudyTaskFragment studyTaskFragment;
    private StudyRecordFragment studyRecordFragment;
	private RadioGroup radioGroup;
	private SlidingMenu slidingMenu;
    private ImageView ivHeadIcon, ivArrowMore;
	private TextView tvTitle, tvUserName;
	private TextView tvFunction;
    private RadioButton studyTaskBtn;

    private ImageLoader imageLoader;
	private FragmentManager fragmentManager;
    private ImageView ivHeadIconSm;
    /**
     * Kept in a field so the validation callback can forward the typed old password to the
     * new-password screen.
     */
    private String strOldPwd;
    private int SET_NEW_PWD_ACTIVITY_FROM_RECENT_CLASS = 100;  //点击修改密码跳转到设置密码界面的标识
    /**
     * Holds at most one pending hide task, because checkIsAlertFrameNeedShow cancels the previous
     * timer before it schedules a new one.
     */
    private Timer timer;

    private View alertFrame;  //进入课程的条状框
    private List<LessonPlan> alertLessons;  //用户判断弹出菜单的列表

	/**
	 * Order matters: the side menu, the views and the radio listener are set up before the first
	 * switchFragment, which relies on that listener when the default button is not yet checked.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        initSlidingMenu();
        initView();

		fragmentManager = getSupportFragmentManager();
        imageLoader = ImageLoader.getInstance();

        switchFragment(R.id.action_recent_class);  //默认进来显示的是近期课表的信息
    }

    /**
     * Receives the user info requested in onResume with this activity as listener; a null result
     * still goes to setData but skips the global save and the avatar update.
     */
    @Override
    public void onDataResponse(JSONObject data) {
        setData(data);
        if (data != null) {
            String headImageUrl = data.getString("headImageUrl");  //用户头像的网络地址
            DataManagerFactory.localManager().setUser(data);   //将用户信息保存在全局
            // With no image URL, both the top-bar and side-menu avatars fall back to the same
            // bundled drawable, set as a background rather than as the image.
            if(headImageUrl!=null){
                imageLoader.displayImage(headImageUrl, ivHeadIcon);
                imageLoader.displayImage(headImageUrl, ivHeadIconSm);
            }else{
                ivHeadIcon.setBackgroundResource(R.drawable.headshot_msg_stu3x);
                ivHeadIconSm.setBackgroundResource(R.drawable.headshot_msg_stu3x);
            }
        }
    }
    //初始化侧滑界面
    private void initSlidingMenu(){
        slidingMenu = new SlidingMenu(this,SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.slidingmenu);
        //设置菜单背后的视滑，后面的内容不随显示
        slidingMenu.setBehindScrollScale(0.0f);
        // Integer division runs first: on a 1080-pixel-wide screen, 1080 / 11 = 98, and 98 * 6 =
        // 588 pixels is passed as the behind offset.
        int slidingMenuWidth = Application.instance().getScreenSize()[0] / 11 * 6;
        slidingMenu.setBehindOffset(slidingMenuWidth);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // The three menu entries are looked up through the activity after setMenu, and they share
        // onClick with the top bar.
        findViewById(R.id.tv_sliding_menu_person_info).setOnClickListener(this);
        findViewById(R.id.tv_sliding_menu_change_password).setOnClickListener(this);
        findViewById(R.id.tv_sliding_menu_setting).setOnClickListener(this);

        ivHeadIconSm = (ImageView) findViewById(R.id.iv_sliding_menu_head_icon);
        tvUserName = (TextView) findViewById(R.id.iv_sliding_menu_user_name);
        // The name comes from the locally stored account map, so it shows at once, before the
        // network user info arrives.
        tvUserName.setText(DataManagerFactory.localManager().getAccount().get("userName").toString());
    }

    //初始化响应的控件
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.action_title);
        findViewById(R.id.ll_base_top_title_container).setOnClickListener(this);

        tvFunction = (TextView) findViewById(R.id.action_function);
        tvFunction.setOnClickListener(this);

        ivHeadIcon = (ImageView) findViewById(R.id.action_user_head_icon);
        ivHeadIcon.setOnClickListener(this);

        ivArrowMore = (ImageView) findViewById(R.id.iv_arrow_more);
        ivArrowMore.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.bottom_actionbar);
        radioGroup.setOnCheckedChangeListener(this);

        studyTaskBtn = (RadioButton) findViewById(R.id.action_study_task);
    }

    /**
     * 获取学习任务底部按钮
     */
    public RadioButton getBtn_studyTask() {
        // Returns the study-task tab button found in initView; the activity itself does nothing
        // else with this reference.
        return studyTaskBtn;
    }

    //切换fragment
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each case switches only when the reported button really is checked, so switchFragment
		// goes on to its transaction instead of calling setChecked again.
		switch (checkedId) {
		case R.id.action_recent_class:
            if(((RadioButton) group.findViewById(R.id.action_recent_class)).isChecked()){
                switchFragment(checkedId);
            }
			break;
		case R.id.action_study_task:
            if(((RadioButton) group.findViewById(R.id.action_study_task)).isChecked()){
                switchFragment(checkedId);
            }
			break;
		case R.id.action_study_record:
            if(((RadioButton) group.findViewById(R.id.action_study_record)).isChecked()){
                switchFragment(checkedId);
            }
			break;
		}
	}


    //点击事件注册
    @Override
    public void onClick(View v) {
        Intent intent;
        // Every clickable view of the top bar and side menu lands here and is dispatched by view
        // id.
        switch(v.getId()){
            case R.id.action_user_head_icon:
                slidingMenu.showMenu();
                break;
            case R.id.ll_base_top_title_container:
            case R.id.iv_arrow_more:
                // The title area and the arrow act only while the study-task fragment is current;
                // on the other screens the click does nothing.
                if(fragment!=null){
                    if(fragment instanceof  StudyTaskFragment){
                        studyTaskFragment.showPopupWindow();
                    }
                }
                break;
            case R.id.action_function:
                // The function button has no fixed meaning; its action is picked from the label
                // text that setTitleAndFunction wrote for the current screen.
                String functionString = tvFunction.getText().toString();
                if("今天".equals(functionString)) {
                    if(fragment!=null){
                        if(fragment instanceof  RecentClassFragment) {
                            recentClassFragment.selectToday();
                        }
                    }
                } else if("筛选".equals(functionString)) { //筛选响应
                    if(fragment != null) {
                        if(fragment instanceof StudyRecordFragment){
                            studyRecordFragment.showPopWinSelector(3);
                        }else if(fragment instanceof StudyTaskFragment){
                            // Inside the task fragment, the current title picks the selector code:
                            // 1 for the homework-book title and 2 for the micro-class title, while
                            // the records screen above passes 3.
                            if("作业簿".equals(tvTitle.getText().toString())){
                                studyTaskFragment.showPopWinSelector(1);
                            }else if("微课堂".equals(tvTitle.getText().toString())){
                                studyTaskFragment.showPopWinSelector(2);
                            }
                        }
                    }
                }
                break;
            case R.id.tv_sliding_menu_person_info: //查看个人信息
                intent = new Intent(this, UserDetailActivity.class);
                startActivity(intent);
                slidingMenu.toggle();
                break;
            case R.id.tv_sliding_menu_change_password:  //修改密码
                // The menu is toggled shut before the old-password dialog opens over the content.
                slidingMenu.toggle();
                popFillOldPwdDialog(); //显示填写原密码的弹出框
                break;
            case R.id.tv_sliding_menu_setting:  //设置
                intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                slidingMenu.toggle();
                break;
        }
    }

    //修改密码时首先弹出的填写原密码的弹出框
    private void popFillOldPwdDialog(){
        // First step of a two-step password change: this dialog checks the old password with the
        // server, and only a successful check opens the screen for entering the new one.
        AlertDialog.Builder fillOldPwdBuilder = new AlertDialog.Builder(this);
        View dialogFillOldPwd = LayoutInflater.from(this).inflate(R.layout.dialog_modification_pwd_fill_in_old_pwd,null);
        final AlertDialog dialog = fillOldPwdBuilder.create();
        // The dialog is shown first and then given the custom layout, which replaces the default
        // AlertDialog content.
        dialog.show();
        dialog.setContentView(dialogFillOldPwd);
        // AlertDialog windows can carry ALT_FOCUSABLE_IM, which keeps the keyboard away from a
        // custom edit field; clearing these flags and asking for a visible soft-input state lets
        // the keyboard appear at once.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //显示输入法
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        ((TextView) dialogFillOldPwd.findViewById(R.id.tv_dialog_title)).setText("验证原密码");
        ((TextView) dialogFillOldPwd.findViewById(R.id.tv_dialog_subtitle)).setText("为了你的账号的安全，修改密码前请\n输入原密码");
        final ClearEditText clearEdOldPwd = (ClearEditText) dialogFillOldPwd.findViewById(R.id.clear_ed_dialog_old_pwd);
        //取消按钮
        Button btnCancel = (Button) dialogFillOldPwd.findViewById(R.id.btn_dialog_no);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();   //关闭弹出窗口
            }
        });
        //确定按钮
        Button btnSure = (Button) dialogFillOldPwd.findViewById(R.id.btn_dialog_yes);
        btnSure.setText("确定");
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read only when the button is pressed, and stored in the field
                // that the success callback reads.
                strOldPwd = clearEdOldPwd.getText().toString();  //获取该页面用户输入的密码
                RecentClassManager.validateOldPwd(strOldPwd, new NetworkManager.DefaultResponseListener() {
                    @Override
                    public void onDataResponse(JSONObject data) {
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {
                        // Only the onUIResponse callback navigates; the onDataResponse callback
                        // above is left empty.
                        Intent toFillNewPwd = new Intent(MainActivity.this,ForgetModifyPwdActivity.class);  //跳到修改密码的页面
                        // The extra carries the value 100 from
                        // SET_NEW_PWD_ACTIVITY_FROM_RECENT_CLASS, which marks the new-password
                        // screen as opened from this flow.
                        toFillNewPwd.putExtra("SetNewPwdActivity", SET_NEW_PWD_ACTIVITY_FROM_RECENT_CLASS);
                        toFillNewPwd.putExtra("oldPwd", strOldPwd);  //填写新密码的页面要用户提交原密码，作为参数一并提交
                        MainActivity.this.startActivity(toFillNewPwd);
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        Integer code = response.getInteger("code");  //错误情况下的错误码
                        // Only error code 0 brings up the wrong-password dialog with its
                        // forgot-password shortcut; a missing code or any other code shows nothing
                        // from this screen.
                        if (code != null && code == 0) {  //错误码为0弹出提示
                            DataManagerFactory.alertManager().showConfirmDialog(MainActivity.this,
                                "密码错了，再想想看",
                                "忘记密码",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popActivity(ForgetPwdActivity.class);
                                    }
                                }, "好的", null);
                        }
                    }
                }, MainActivity.this);
                // The dialog closes right after the request is sent, without waiting for the
                // reply, so after a wrong password the user reopens it from the menu.
                dialog.dismiss();  //关闭当前弹出框
            } //btnSure click end
        });
    }

	/**
	 * Picks the fragment for a bottom-bar id, creating it on first use, makes sure the matching
	 * radio button is checked, and only then replaces the content.
	 */
	public void switchFragment(int actionId) {
		switch (actionId) {
		case R.id.action_recent_class:
            if(recentClassFragment==null){
                recentClassFragment = new RecentClassFragment();
            }
			fragment = recentClassFragment;
			break;
		case R.id.action_study_task:
            if(studyTaskFragment==null) {
                studyTaskFragment = new StudyTaskFragment();
            }
			fragment = studyTaskFragment;
			break;
		case R.id.action_study_record:
            if(studyRecordFragment==null){
                studyRecordFragment = new StudyRecordFragment();
            }
			fragment = studyRecordFragment;
			break;
		}
        // Trace: called with the task id while records is checked, fragment is set, setChecked
        // fires onCheckedChanged, and that calls this method again with the button now checked;
        // the inner call commits the replace and this outer call returns.
        if (!((RadioButton) radioGroup.findViewById(actionId)).isChecked()) {
            ((RadioButton) radioGroup.findViewById(actionId)).setChecked(true);  //选中后经onCheckedChanged再进入本方法, 由那一次切换
            return;
        }
        if (fragmentManager.findFragmentById(R.id.main_content) == fragment) {
            return;  //已显示该页面, replace 同一页面会将其移除
        }
		fragmentManager.beginTransaction().replace(R.id.main_content, fragment).commit();
	}

	/**
	 * Sets the top bar for a screen; besides the three bottom-bar ids it accepts the plain codes
	 * 1, 2 and 3 for the task sub-screens, and any other value leaves the bar unchanged. onClick
	 * later compares the titles and labels written here, so the texts in both places must match.
	 */
	public void setTitleAndFunction(int actionId) {
		switch(actionId){
		case R.id.action_recent_class:
			tvTitle.setText("近期课表");
			tvFunction.setText("今天");
			tvFunction.setVisibility(View.VISIBLE);
			ivArrowMore.setVisibility(View.GONE);
			break;
		case R.id.action_study_task:
		// Code 1 shares the task layout: no function label, and only the arrow that opens the task
		// popup.
		case 1:  //学习任务
			tvTitle.setText("学习任务");
			tvFunction.setVisibility(View.GONE);
			ivArrowMore.setVisibility(View.VISIBLE);
			break;
		case 2:  //作业簿
			tvTitle.setText("作业簿");
			tvFunction.setText("筛选");
			tvFunction.setVisibility(View.VISIBLE);
			ivArrowMore.setVisibility(View.VISIBLE);
			break;
		case 3:  //微课堂
			tvTitle.setText("微课堂");
			tvFunction.setText("筛选");
			tvFunction.setVisibility(View.VISIBLE);
			ivArrowMore.setVisibility(View.VISIBLE);
			break;
		case R.id.action_study_record:
			tvTitle.setText("上课记录");
			tvFunction.setText("筛选");
			tvFunction.setVisibility(View.VISIBLE);
			ivArrowMore.setVisibility(View.GONE);
			break;
		}
	}

    /*点击返回键时显示的确认退出的弹出框*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open side menu; otherwise it asks for confirmation, and the
        // activity finishes only from the dialog's confirm button. Other keys skip the if and are
        // also answered with false.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(slidingMenu!=null && slidingMenu.isMenuShowing()) {
                slidingMenu.showContent();
            }else{
                DataManagerFactory.alertManager().showConfirmDialog(this, "真的要退出晨光课堂吗？",null,null,null,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
        return false;
    }

    /*展示进入上课的白色条，条件是当前用户有课*/
    public void checkIsAlertFrameNeedShow() {
        // Field 2 of the current time string, reduced by one, indexes
        // RecentClassManager.monthOfDayLessons, which is treated here as zero-based: a value of 15
        // reads element 14.
        String nowTimeString = TimeUtil.getNowTime();
        long nowTime = TimeUtil.timeStringToDate(nowTimeString).getTime();
        String dayString = TimeUtil.splitDateString(nowTimeString, 2);
        int dayIndex = Integer.valueOf(dayString);
        dayIndex--;
        MonthOfDayLesson monthOfDayLesson = RecentClassManager.monthOfDayLessons[dayIndex];
        // With no entry for today nothing below runs, so a bar already shown and its timer stay as
        // they are.
        if(monthOfDayLesson!=null){
            // The list object is reused across calls and cleared, so onAlertFrameClick reads the
            // latest result.
            if(alertLessons==null) {
                alertLessons = new ArrayList<LessonPlan>();
            }else{
                alertLessons.clear();
            }
            List<LessonPlan> lessonPlans = monthOfDayLesson.getLessonPlansList(); //获取当前天的课表，判断当前天时间范围的课表状态是否匹配
            if(lessonPlans!=null){
                for(LessonPlan lessonPlan:lessonPlans) {
                    String startTime = lessonPlan.getPlanStartTime();  //课表开始时间
                    String realStartTime = lessonPlan.getRealPlanStartTime();  //课表真实开始时间
                    String endTime = lessonPlan.getPlanEndTime();  //课表结束时间
                    int status = lessonPlan.getStatus();  //课表状态
                    //计算开始到结束时间戳
                    long plan = TimeUtil.timeStringToDate(startTime).getTime();
                    if(!TextUtils.isEmpty(realStartTime)) {
                        long real = TimeUtil.timeStringToDate(realStartTime).getTime(); //真实课表开始时间
                        if(plan >= real) {
                            plan = real; //当真实开课时间早于计划开课时间时，取真实开课时间为开始时间
                        }
                    }
                    long end = TimeUtil.timeStringToDate(endTime).getTime(); //课表结束时间--时间戳
                    //若有推送过来的最新消息，那么开课时间为推送过来的时间
                    if(JPushReceiver.lessonPlanId != 0 && JPushReceiver.lessonPlanId == Integer.valueOf(lessonPlan.getLessonPlanId()) && TimeUtil.timeStringToDate(JPushReceiver.lessonStartDate).getTime() < plan) {
                        plan = TimeUtil.timeStringToDate(JPushReceiver.lessonStartDate).getTime();
                        lessonPlan.setRealPlanStartTime(JPushReceiver.lessonStartDate);
                    }
                    // Both bounds are inclusive, and status 3 is left out whatever the time.
                    if(nowTime>=plan && nowTime<=end && status!= 3){
                        alertLessons.add(lessonPlan); //当前时间在课程开始与结束时间之间，且课程状态不为3时加入列表
                    }
                }
            }
            // Sorting uses LessonPlan's own ordering: the first element is the lesson the bar
            // opens, and the end time of the last one sets the hide timer.
            Collections.sort(alertLessons); //对当天的课程列表排序
            if(alertLessons==null || alertLessons.size()==0) {
                showOrHideAlertFrame(false); //页面上隐藏进入课程的条状列表
            }else{
                showOrHideAlertFrame(true);
                Date endTime = TimeUtil.timeStringToDate(alertLessons.get(alertLessons.size()-1).getPlanEndTime());  //列表中最后一节课的结束时间
                // The timer is replaced only while that end is still ahead. The scheduled task
                // runs on the Timer's own thread, so the hide is posted back to the UI thread.
                if(nowTime<endTime.getTime()){ //若当前时间早于结束时间，那么继续后续操作
                    if(timer!=null){ //取消之前的计时器
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOrHideAlertFrame(false); //隐藏当前进入课表信息条
                                }
                            });
                        }
                    },endTime);
                }
            }
        }
    }
    /*是否展示弹出条状框using this boolean value*/
    private void showOrHideAlertFrame(boolean isShow){
        // The bar view is inflated once, on the first show, and reused after that.
        if(alertFrame==null && isShow){
            alertFrame = LayoutInflater.from(this).inflate(R.layout.layout_alert_frame,null);
        }
        if(isShow) {
            View container = findViewById(R.id.abstract_container);
            if(container !=null && container instanceof LinearLayout){ //condition to display the specified pop-up window
                // The bar goes in at child index 1 of the container, and only if it is not already
                // there, so repeated checks do not stack copies.
                if( ((LinearLayout) container).indexOfChild(alertFrame)==-1) {
                    ((LinearLayout) container).addView(alertFrame, 1);
                }
            }
            // 判断是否是从极光推送点击小屏幕进来的
            if(getIntent().getIntExtra(INFO_TYPE_KEY,-1) == 1){
                // When the activity was opened with info type 1, the class prompt opens by itself,
                // and the extra is reset to -1 so this happens once per intent.
                onAlertFrameClick(null);
                getIntent().putExtra(INFO_TYPE_KEY,-1);
            }
        }else {
            // Hiding removes the bar from the container but keeps the inflated view for the next
            // show.
            View container = findViewById(R.id.abstract_container);
            if(container !=null && container instanceof LinearLayout){
                ((LinearLayout) container).removeView(alertFrame);  //移除条状进入课程的框
            }
        }
    }

    /*进入课程下的条状框提示框*/
    public void onAlertFrameClick(View v) {
        // The view argument is not used; showOrHideAlertFrame passes null. The list is checked
        // again at confirm time, because checkIsAlertFrameNeedShow may have emptied it since the
        // bar was shown.
        DataManagerFactory.alertManager().showConfirmDialog(this, "做好上课的准备了么?~","稍等一会儿",null,"开始上课",
            new View.OnClickListener() {  //确定按钮，点击后跳布啊到准备进入课程页面
                @Override
                public void onClick(View v) {
                    if(alertLessons.size()>0) {
                        // The first lesson in sorted order is handed to the class-entry screen as
                        // a Serializable extra.
                        popActivity(StudyInRoomInitActivity.class, (Serializable) alertLessons.get(0)); //当前有课，显示第一个课
                    }else{
                        DataManagerFactory.alertManager().showToast(MainActivity.this, "课程已结束,请重试", null);
                    }
                }
        });
    }

    /*receiving JPush messages*/
    private JpushBroadcastReceiver receiver;
    /**
     * The receiver is registered here and unregistered in onStop, so push broadcasts are handled
     * only while the activity is visible; each start creates a new instance.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 极光推送广播接收器的注册
        receiver = new JpushBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(JPushReceiver.JPUSH_INTENT_FILTER);

        registerReceiver(receiver,intentFilter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is requested on every resume with this activity as listener, so onDataResponse
        // refreshes the stored user and the avatars each time.
        UserInfoManager.getUserInfo(this,this);

        // A switch request comes first; its value is a bottom-bar id, and it is reset to -1 so
        // returning to the screen does not repeat it.
        if(getIntent() != null) {
            int switchFragmentValue = getIntent().getIntExtra(SWITCH_FRAGMENT_KEY,-1);
            if(switchFragmentValue != -1) {
                switchFragment(switchFragmentValue);
                getIntent().putExtra(SWITCH_FRAGMENT_KEY,-1);
            } else {
                // Push-opened intents need both a type and a lesson time, and each handled type
                // shows the recent-class screen on that lesson's day. Types 2 and 3 are reset
                // here, while type 1 stays so that showOrHideAlertFrame can still find it, open
                // the class prompt and clear it there.
                int infoTypeValue = getIntent().getIntExtra(INFO_TYPE_KEY,-1);
                String lessonPlanTime = getIntent().getStringExtra(LESSON_TIME_KEY);
                if(!TextUtils.isEmpty(lessonPlanTime) && infoTypeValue != -1) {
                    switch (infoTypeValue) {
                        case 1:
                            switchFragment(R.id.action_recent_class);
                            // switchFragment has just created recentClassFragment if it was
                            // missing, so it is non-null here.
                            recentClassFragment.selectDay(lessonPlanTime);
                            break;
                        case 2:
                            switchFragment(R.id.action_recent_class);
                            recentClassFragment.selectDay(lessonPlanTime);
                            getIntent().putExtra(INFO_TYPE_KEY,-1);
                            break;
                        case 3:
                            switchFragment(R.id.action_recent_class);
                            recentClassFragment.selectDay(lessonPlanTime);
                            getIntent().putExtra(INFO_TYPE_KEY,-1);
                            break;
                    } // switch end
                } // page info end
            } // switch info end
        } // intent end
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume, which runs after this, read the new extras
        // instead of the launch ones.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers a stop with no receiver yet; the reference is kept after
        // unregistering and replaced on the next onStart.
        if(receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /*广播接收者内部类，用于接收JPush的消息*/
    private class JpushBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles three push types: 1 reloads the lesson list and rechecks the join bar, 2 shows a
         * teacher-in-class alert whose button jumps to that lesson's day, and 3 shows the text
         * from the data extra. Any other type is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int infoType = intent.getIntExtra(INFO_TYPE_KEY,-1);
            // The lesson time is final so the dialog's click listener can still read it after
            // onReceive returns.
            final String lessonPlanTime = intent.getStringExtra(LESSON_TIME_KEY);

            switch (infoType) {
                case 1:
                    // The recheck runs only from the refresh's onUIResponse callback; a failed
                    // refresh leaves the bar as it was.
                    RecentClassManager.refreshLessonPlanList(null,null,new NetworkManager.DefaultResponseListener(){
                        @Override
                        public void onDataResponse(JSONObject data) {

                        }

                        @Override
                        public void onUIResponse(JSONObject data) {
                            checkIsAlertFrameNeedShow();
                        }

                        @Override
                        public void onFailResponse(JSONObject response) {

                        }
                    },MainActivity.this);
                    break;
                case 2:
                    DataManagerFactory.alertManager().showAlertDialog(MainActivity.this,
                            "老师已经进入课堂啦，赶快登录网页版学习中心进行上课吧",null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switchFragment(R.id.action_recent_class);
                                    recentClassFragment.selectDay(lessonPlanTime);
                                }
                            });
                    break;
                case 3:
                    DataManagerFactory.alertManager().showAlertDialog(MainActivity.this,intent.getStringExtra("data"),null,null);
                    break;
            }
        }
    }
}
