/*
 * Integer codes that name which settings, head-icon or study-task action a request belongs to. The
 * values shown are all distinct: 1 to 9, 16 to 22, and 0xff. Callers tell requests apart only by
 * these numbers, so a new code must not reuse one of them.
 */
package com.braravik.LearningCenter;

public class ReqCode {
    public static final int REQ_CODE_SEX_CHOICE = 1;
    public static final int REQ_CODE_SET_QQ = 2;  // QQ绑定   设置
    public static final int REQ_CODE_SET_EMAIL = 3; // 邮箱设置
    public static final int REQ_CODE_SET_GOAL_UNIVERSITY = 4;  // 目标高校设置
    public static final int REQ_CODE_SET_HIGH_SCHOOL = 5;  //  知道学校设置
    public static final int REQ_CODE_SET_NCEE_YEAR = 6;
    public static final int REQ_CODE_SET_SUBJICT_STTR = 7;
    public static final int REQ_CODE_SET_NECC_PEOVINCE = 8; // 参加高考省份设置
    public static final int REQ_CODE_SET_HEAD_ICON_FROM_CAMERA = 9; //  通过相机拍取照片

    /**
     * The numbering jumps from 9 to 16, so 10 to 15 are not used by any constant here.
     */
    public static final int REQ_CODE_SET_HEAD_ICON_FROM_ALBUM = 16; // 图片提取结果
    public static final int REQ_CODE_SAVE_HEAD_ICON = 17; // 保存图片到本地
    /**
     * This and code 22 both concern small-video status updates and differ only by the screen they
     * start from: 18 for the study task and 22 for SV.
     */
    public static final int REQ_CODE_UPDATE_STATUS_FOR_SMALL_VIDEO_FORM_STUDY_TASK= 18;

    public static final int REQ_CODE_UPDATE_ONE_QUESTION_INFO = 19;
    public static final int REQ_CODE_DO_HOMEWORK_FORM_STUDY_TASK = 20;
    public static final int REQ_CODE_DO_HOMEWORK_FORM__HOMEWORK_NOTE = 21;
    public static final int REQ_CODE_UPDATE_STATUS_FOR_SMALL_VIDEO_FORM_SV = 22;
    /**
     * 0xff is 255, far above every other request code in this class.
     */
    public static final int REQ_CODE_QUESTION_ERROR = 0xff;
}
