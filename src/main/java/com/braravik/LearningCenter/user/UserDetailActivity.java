/*
 * Shows the user's profile and lets each field be edited in its own activity, launched for a
 * result. onActivityResult shows each returned value and stores the matching server field in the
 * params map; that map is sent through UserInfoManager.updataUserInfo at the end of every
 * onActivityResult call, on back, and after a head icon upload. getUserInfoDetail loads the
 * current profile at creation and fills the text views. A head icon change starts from a bottom
 * popup offering camera or album and goes through BitmapUtil. The resulting bitmap is uploaded
 * with a token and key obtained from UserInfoManager.getQiNiuYunInfo, and the returned URL is
 * shown and sent.
 */
package com.braravik.LearningCenter.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.ReqCode;
import com.braravik.LearningCenter.ResultCode;
import com.braravik.LearningCenter.Utils.BitmapUtil;
import com.braravik.LearningCenter.Widgets.BottomPopWindow;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.user.data.UserInfo;
import com.braravik.LearningCenter.user.data.UserInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class UserDetailActivity extends AbstractActivity implements View.OnClickListener{

    /**
     * A new popup is created on each tap of the head icon row; itemsOnClick dismisses it whenever
     * one of its buttons is tapped.
     */
    private BottomPopWindow changeHeadIconPopWin;
    /**
     * Static, so all instances share them. Both are filled from the upload-info response just
     * before uploadHeadImage reads them.
     */
    private static String uploadToken;
    private static String uploadKey;
    private ImageLoader imageLoader;
    /**
     * Set only inside the upload completion handler, from the key that the upload response
     * returns.
     */
    private String finalUrl;
    private TextView tvAccount;
    private ImageView ivHeadIcon;
    private TextView tvSex;
    private TextView tvQQ;
    private TextView tvEmail;
    private TextView tvHighSchool;
    private TextView tvNceeProvince;
    private TextView tvSubjectAttr;
    private TextView tvGoalUniversity;
    private TextView tvNceeYear;
    /**
     * Server field names mapped to string values. The map is never cleared, so each update call
     * sends every field changed since the activity started, not just the latest one.
     */
    private HashMap<String, String> params;

    /**
     * initView must run before getUserInfoDetail, because the response handler writes into the
     * text views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_info);
        initView();
        getUserInfoDetail();
    }

    private void initView() {

        final View ibBack = findViewById(R.id.ib_action_back);
        ibBack.setOnClickListener(this);

        TextView tvBack = (TextView)findViewById(R.id.tv_action_back_text);
        tvBack.setText(R.string.action_back_text);
        tvBack.setOnClickListener(this);

        final TextView tvTitle = (TextView)findViewById(R.id.tv_action_title_content);
        tvTitle.setText(R.string.action_title_content);

        params = new HashMap<String,String>();

        tvAccount = (TextView)findViewById(R.id.tv_user_detail_info_account) ;
        imageLoader = ImageLoader.getInstance();
        ivHeadIcon = (ImageView)findViewById(R.id.iv_user_detail_info_head_icon);

        RelativeLayout rlHeadIconContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_head_icon_container);
        rlHeadIconContainer.setOnClickListener(this);

        tvSex = (TextView)findViewById(R.id.tv_user_detail_info_sex) ;
        RelativeLayout rlSexContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_sex_container);
        rlSexContainer.setOnClickListener(this);

        tvQQ = (TextView)findViewById(R.id.tv_user_detail_info_qq) ;
        RelativeLayout rlQQContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_qq_container);
        rlQQContainer.setOnClickListener(this);

        tvEmail = (TextView)findViewById(R.id.tv_user_detail_info_email) ;
        RelativeLayout rlEmailContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_email_container);
        rlEmailContainer.setOnClickListener(this);

        tvNceeProvince = (TextView)findViewById(R.id.tv_user_detail_info_ncee_province) ;
        RelativeLayout rlNceeProvinceContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_ncee_province_container);
        rlNceeProvinceContainer.setOnClickListener(this);

        tvGoalUniversity = (TextView)findViewById(R.id.tv_user_detail_info_goal_university) ;
        RelativeLayout rlGoalUniversityContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_goal_university_container);
        rlGoalUniversityContainer.setOnClickListener(this);

        tvHighSchool = (TextView)findViewById(R.id.tv_user_detail_info_high_school) ;
        RelativeLayout rlHighSchoolContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_high_school_container);
        rlHighSchoolContainer.setOnClickListener(this);

        tvNceeYear = (TextView)findViewById(R.id.tv_user_detail_info_ncee_year) ;
        RelativeLayout rlNceeYearContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_ncee_year_container);
        rlNceeYearContainer.setOnClickListener(this);

        tvSubjectAttr = (TextView)findViewById(R.id.tv_user_detail_info_subject_attr) ;
        RelativeLayout rlSubjectAttrContainer = (RelativeLayout)findViewById(R.id.rl_user_detail_info_subject_attr_container);
        rlSubjectAttrContainer.setOnClickListener(this);
    }
    /**
     * The switch handles results from the profile editors, and the if-chain after it handles the
     * head icon request codes 0, 1 and 2. Both parts run for every result, and the update call at
     * the end runs whether or not anything matched, including on cancel.
     */
    @Override
    protected void  onActivityResult(int requestCode,int resultCode,Intent data) {

        switch (requestCode){
            case ReqCode.REQ_CODE_SEX_CHOICE:
                if (resultCode == ResultCode.RES_CODE_SET_SEX_SUCCESS ){
                    String newSex = data.getStringExtra("Sex");
                    if (newSex != null){
                        tvSex.setText(newSex);

                        Integer sex = 1; //默认为男（1），选择女时为 2
                        // Example: a returned "女" stores "2" under "sex", and any other non-null
                        // text stores "1".
                        if(newSex.equals("女")){
                            sex = 2;
                        }
                        params.put("sex", String.valueOf(sex));
                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_QQ:
                if (resultCode == ResultCode.RES_CODE_SET_QQ_SUCCESS){
                    String newQQ = data.getStringExtra("QQ");
                    if (newQQ != null){
                        tvQQ.setText(newQQ);
                        params.put("qq", newQQ);
                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_EMAIL:
                if (resultCode == ResultCode.RES_CODE_SET_EMAIL_SUCCESS){
                    String newEmail = data.getStringExtra("Email");
                    if (newEmail != null){
                        tvEmail.setText(newEmail);
                        params.put("email", newEmail);
                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_GOAL_UNIVERSITY:
                if (resultCode == ResultCode.RES_CODE_SET_GOAL_UNIVERSITY_SUCCESS){
                    String newGoalUni = data.getStringExtra("GoalUniversity");
                    if (newGoalUni != null){
                        tvGoalUniversity.setText(newGoalUni);

                        // If the editor sent no "GoalUniversityId" extra, the default -100 is
                        // stored as the string "-100".
                        int goalUniversityId = data.getIntExtra("GoalUniversityId", -100);
                        params.put("goalSchool", String.valueOf(goalUniversityId));
                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_HIGH_SCHOOL:
                if (resultCode == ResultCode.RES_CODE_SET_HIGH_SCHOOL_SUCCESS){
                    String newHighSchool = data.getStringExtra("HighSchool");
                    if (newHighSchool != null){
                        tvHighSchool.setText(newHighSchool);

                        // The high school is sent as its display text, unlike goal university and
                        // province, which send numeric ids.
                        params.put("presentSchool", newHighSchool);
                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_NCEE_YEAR:
                if (resultCode == ResultCode.RES_CODE_SET_NCEE_YEAR_SUCCESS){
                    String newNceeYear = data.getStringExtra("NceeYear");
                    if (newNceeYear != null){
                        tvNceeYear.setText(newNceeYear);

                        params.put("examYear", newNceeYear);

                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_SUBJICT_STTR:
                if (resultCode == ResultCode.RES_CODE_SET_SUBJECT_ATTR_SUCCESS){
                    String newSubAttr = data.getStringExtra("SubjectAttr");
                    if (newSubAttr != null){
                        // Only the text view changes here, with no params entry, because
                        // SubjectActivity sends its own "wenLike" update before it returns this
                        // result.
                        tvSubjectAttr.setText(newSubAttr);

                    }
                }
                break;
            case ReqCode.REQ_CODE_SET_NECC_PEOVINCE:
                if (resultCode == ResultCode.RES_CODE_SET_NCEE_PROVINCE_SUCCESS){
                    String newNceeProvince = data.getStringExtra("NceeProvince");
                    if (newNceeProvince != null){
                        tvNceeProvince.setText(newNceeProvince);

                        // As with the goal university, a missing "NceeProvinceId" extra stores
                        // "-100".
                        int nceeProvinceId = data.getIntExtra("NceeProvinceId", -100);
                        params.put("provinceId", String.valueOf(nceeProvinceId));
                    }
                }
                break;
            default:
                break;
        }
        /**
         * 上传图片同调相机 修改头像
         */
        // 结果码不等于取消时候
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) { //启动相机程序

            // Camera result: the image referenced by BitmapUtil.CAMERA is handed to
            // BitmapUtil.startPhotoZoom together with this activity.
            BitmapUtil.startPhotoZoom(BitmapUtil.CAMERA,this);
        }else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {   //启动相册
            // Album result: the picked image's content Uri is turned into a file path by
            // BitmapUtil.getPath and then passes through the same startPhotoZoom step. A null
            // intent or Uri stops here.
            if (data!=null){
                Uri  originalUri = data.getData();        //获得图片的uri
                if ( originalUri != null ){
                    BitmapUtil.startPhotoZoom(BitmapUtil.getPath(this, originalUri),this);
                }
            }
        }else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Loads a reduced bitmap from BitmapUtil.IMAGE_FILE_LOCATION; a null bitmap means
            // there is nothing to upload. The bitmap is final so the anonymous listener below can
            // capture it.
            final Bitmap bm = BitmapUtil.getSmallBitmap(BitmapUtil.IMAGE_FILE_LOCATION);
           if (bm!=null){

                // The wait dialog is hidden by onUIResponse or onFailResponse of the upload-info
                // request, not when the image upload itself completes.
                ViewUtils.showWaitDialog(this);
                UserInfoManager.getQiNiuYunInfo(new NetworkManager.DefaultResponseListener() {
                    @Override
                    public void onDataResponse(JSONObject data) {
                        if (data != null){
                            // The token and key are stored first, because uploadHeadImage reads
                            // them from the static fields rather than taking them as arguments.
                            uploadToken = data.getString("uploadToken");
                            uploadKey = data.getString("key");
                            uploadHeadImage(BitmapUtil.Bitmap2Bytes(bm));
                        }
                    }

                    @Override
                    public void onUIResponse(JSONObject data) {
                        ViewUtils.hideWaitDialog();
                    }

                    @Override
                    public void onFailResponse(JSONObject response) {
                        ViewUtils.hideWaitDialog();
                    }
                },this);
        }
        }
        /**
         * 上传图片 完毕
         */
        updateUserInfoDetail(params);
    }

    @Override
    public void onClick(View v) {
        if (v!=null){
            int id = v.getId();
            Intent intent;
            switch (id){

                // The popup's buttons are handled by itemsOnClick; the window is dimmed while it
                // is shown.
                case R.id.rl_user_detail_info_head_icon_container:
                    //启动相册或者相机修改头像弹出框
                    popPopupWindowCamera();
                    break;
                case R.id.rl_user_detail_info_sex_container :
                    // Each row below passes its current text to its editor under the same extra
                    // name that onActivityResult reads back, and uses the request code that
                    // onActivityResult switches on.
                    String sex = tvSex.getText().toString();
                    intent = new Intent(this, SexActivity.class);
                    if (sex != null){
                        intent.putExtra("Sex", sex);
                    }else {
                        intent.putExtra("Sex", "");
                    }

                    startActivityForResult(intent, ReqCode.REQ_CODE_SEX_CHOICE);
                    break;
                case R.id.rl_user_detail_info_qq_container:
                    String qq = tvQQ.getText().toString();
                    intent = new Intent(this, QQActivity.class);
                    if (qq != null){
                        intent.putExtra("QQ", qq);
                    }else {
                        intent.putExtra("QQ", "");
                    }
                    startActivityForResult(intent, ReqCode.REQ_CODE_SET_QQ);
                    break;
                case R.id.rl_user_detail_info_email_container:
                    String email = tvEmail.getText().toString();
                    intent = new Intent(this, EmailActivity.class);

                    if (email != null){
                        intent.putExtra("Email", email);
                    }else {
                        intent.putExtra("Email", "");
                    }
                    startActivityForResult(intent,ReqCode.REQ_CODE_SET_EMAIL);
                    break;
                case R.id.rl_user_detail_info_ncee_province_container:

                    String nceeProvince = tvNceeProvince.getText().toString();
                    intent = new Intent(this,NceeProvinceActivity.class);

                    if (nceeProvince != null){
                        intent.putExtra("NceeProvince", nceeProvince);
                    }else {
                        intent.putExtra("NceeProvince", "");
                    }

                    startActivityForResult(intent,ReqCode.REQ_CODE_SET_NECC_PEOVINCE);
                    break;

                case R.id.rl_user_detail_info_goal_university_container:
                    String goalUniversity = tvGoalUniversity.getText().toString();

                    intent = new Intent(this, GoalSchoolActivity.class);
                    if (goalUniversity != null){
                        intent.putExtra("GoalUniversity", goalUniversity);
                    }else {
                        intent.putExtra("GoalUniversity", "");
                    }
                    startActivityForResult(intent, ReqCode.REQ_CODE_SET_GOAL_UNIVERSITY);
                    break;
                case R.id.rl_user_detail_info_high_school_container:
                    String highSchool = tvHighSchool.getText().toString();

                    intent = new Intent(this,SchoolActivity.class);

                    if (highSchool != null){
                        intent.putExtra("HighSchool", highSchool);
                    } else {
                        intent.putExtra("HighSchool", "");
                    }
                    startActivityForResult(intent,ReqCode.REQ_CODE_SET_HIGH_SCHOOL);
                    break;
                case R.id.rl_user_detail_info_ncee_year_container:
                    String nceeYear = tvNceeYear.getText().toString();
                    
                    intent = new Intent(this, NceeYearActivity.class);

                    if (nceeYear != null){
                        intent.putExtra("NceeYear", nceeYear);
                    }else {
                        intent.putExtra("NceeYear", "");
                    }
                    startActivityForResult(intent,ReqCode.REQ_CODE_SET_NCEE_YEAR);
                    break;
                case R.id.rl_user_detail_info_subject_attr_container:
                    String subjectAttr = tvSubjectAttr.getText().toString();
                    Intent subjectAttrIntent = new Intent(this,SubjectActivity.class);


                    if (subjectAttr != null){
                        subjectAttrIntent.putExtra("SubjectAttr", subjectAttr);
                    }else{
                        subjectAttrIntent.putExtra("SubjectAttr", "");
                    }

                    startActivityForResult(subjectAttrIntent, ReqCode.REQ_CODE_SET_SUBJICT_STTR);
                    break;
                case R.id.ib_action_back:
                case R.id.tv_action_back_text:
                    // Sends the accumulated params once more before closing, so every field
                    // changed during this visit is sent again.
                    updateUserInfoDetail(params);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 上传头像 ---》拍照、本地上传 popwindow
     */
    private void popPopupWindowCamera() {
        // The popup is shown first, anchored at the bottom centre of the container, and then
        // configured; the focusable flag together with the background drawable lets a tap outside
        // dismiss it.
        changeHeadIconPopWin = new BottomPopWindow(this,itemsOnClick);
        changeHeadIconPopWin.showAtLocation((View) this.findViewById(R.id.ll_user_info_container), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
            //设置选择头像框软键盘模式
        changeHeadIconPopWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        changeHeadIconPopWin.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            //点击外部popupwindow消失
        changeHeadIconPopWin.setFocusable(true);
            //设置背景，点击空白处可以退出
        changeHeadIconPopWin.setBackgroundDrawable(new BitmapDrawable());
        // Dims the whole window while the popup is open; popupDismissListener sets it back to 1.0
        // when the popup closes by any route.
        backgroundAlpha((float) 0.5); //透明度背景0.0-1.0
        changeHeadIconPopWin.setOnDismissListener(new popupDismissListener());
    }

        //popwindow 消失时恢复背景透明度
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores full opacity, undoing the 0.5 set when the popup opened.
            backgroundAlpha(1.0f);
        }
    }
        // 设置alpha代码
    public void backgroundAlpha(float bgAlpha) {
            // Changes the alpha of the activity's window attributes and reapplies them; 0.0 is
            // fully transparent and 1.0 is opaque.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getWindow().setAttributes(lp);
    }
        //=========================================================== camera and local upload head icon

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Dismissing before the switch closes the popup for every button, whichever one was
            // tapped.
            changeHeadIconPopWin.dismiss();
            switch (v.getId()) {
                //拍照
                case R.id.tv_change_head_icon_from_camera: {
                    // The camera or album screen opened by these helpers reports back through this
                    // activity's onActivityResult.
                    BitmapUtil.getBitmapFromCamera(UserDetailActivity.this);
                }
                break;
                //本地选取
                case R.id.tv_change_head_icon_from_album: {
                    BitmapUtil.getBitmapFromLocal(UserDetailActivity.this);
                }
                break;
                case R.id.btn_change_head_icon_cancel:
                    changeHeadIconPopWin.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
        //==========================================================camera and local upload head icon


        //==========================================================qi niu yun upload
    public void uploadHeadImage(byte[] image){
        // A new UploadManager is created per call. The upload uses the static uploadKey and
        // uploadToken, so it must follow the upload-info response that fills them; the final null
        // argument passes no upload options.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(image,uploadKey,uploadToken,new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, org.json.JSONObject jsonObject) {
                if (jsonObject == null) {
                    // The upload failed: the icon and params stay unchanged.
                    return;
                }
                try {
                    // The URL uses the key from the upload response, not uploadKey. Example: a
                    // response key of "a.jpg" gives the fixed image host prefix followed by
                    // "a.jpg".
                    finalUrl = ("http://images.example/"+jsonObject.getString("key"));
                    // The new image is shown as soon as its URL is known, before the profile
                    // update that follows has completed.
                    imageLoader.displayImage(finalUrl,ivHeadIcon);
                    // This is added only when the upload finishes, after onActivityResult has
                    // already sent its update, so it is sent here.
                    params.put("headImageUrl", finalUrl);
                    updateUserInfoDetail(params);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        },null);
    }
    
    private void getUserInfoDetail(){
        
        // The wait dialog opens before the request; the listener's UI, fail and error callbacks
        // defer to the AbstractActivity handlers.
        ViewUtils.showWaitDialog(this);
        
        UserInfoManager.getUserInfo(new NetworkManager.DefaultResponseListener() {

            private UserInfo userInfo;

            @Override
            public void onDataResponse(JSONObject data) {
                if (data != null) {
                    // The whole response object is re-serialised and mapped onto UserInfo with
                    // fastjson. Null data leaves userInfo null, and the method then returns
                    // without touching any view.
                    userInfo = JSONObject.parseObject(data.toJSONString(), UserInfo.class);
                }
                if (userInfo == null) {
                    return;
                }

                tvEmail.setText(userInfo.getEmail());
                tvSex.setText(userInfo.getSex());
                tvHighSchool.setText(userInfo.getPresentSchool());
                tvNceeProvince.setText(userInfo.getAreaName());
                tvGoalUniversity.setText(userInfo.getGoalSchool());
                tvNceeYear.setText(userInfo.getExamYear());
                tvQQ.setText(userInfo.getQQ());
                // The "wenLike" value is shown as the subject attribute, the same key
                // SubjectActivity updates.
                tvSubjectAttr.setText(userInfo.getWenLike());
                tvAccount.setText(userInfo.getPhone());

                String headImageUrl = userInfo.getHeadImageUrl();
                // A null or empty URL shows the bundled default drawable as the background instead
                // of loading an image.
                if(headImageUrl != null && !headImageUrl.equals(""))
                  imageLoader.displayImage(headImageUrl, ivHeadIcon);
                else
                    ivHeadIcon.setBackgroundResource(R.drawable.headshot_msg_stu3x);
            }

            @Override
            public void onUIResponse(JSONObject data) {
                // UserDetailActivity.super calls the AbstractActivity implementation directly from
                // inside the anonymous listener.
                UserDetailActivity.super.onUIResponse(data);
            }

            @Override
            public void onFailResponse(JSONObject response) {
                UserDetailActivity.super.onFailResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserDetailActivity.super.onErrorResponse(error);
            }
        });
    }

    /**
     * Passes this activity for both listener arguments of updataUserInfo, with whatever params
     * hold at that moment.
     */
    private void updateUserInfoDetail(Map<String,String> params){

        UserInfoManager.updataUserInfo(params,this,this);
    }
}
