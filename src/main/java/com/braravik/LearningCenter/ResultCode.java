/*
 * Result codes reporting that a settings change or homework commit succeeded. Codes 225 to 233 are
 * contiguous and 3600 stands apart.
 */
package com.braravik.LearningCenter;

public class ResultCode {
    /**
     * No fixed offset links these to ReqCode. Sex 1 gives 225, QQ 2 gives 226 and email 3 gives
     * 227, but goal university 4 pairs with 230, so match the two tables by name.
     */
    public static final int RES_CODE_SET_SEX_SUCCESS=225;
    public static final int RES_CODE_SET_QQ_SUCCESS=226;
    public static final int RES_CODE_SET_EMAIL_SUCCESS= 227;
    public static final int RES_CODE_SET_NCEE_PROVINCE_SUCCESS = 228;
    public static final int RES_CODE_SET_HIGH_SCHOOL_SUCCESS= 229;
    public static final int RES_CODE_SET_GOAL_UNIVERSITY_SUCCESS= 230;
    public static final int RES_CODE_SET_SUBJECT_ATTR_SUCCESS = 231;
    public static final int RES_CODE_SET_NCEE_YEAR_SUCCESS = 232;
    public static final int RES_CODE_UPDATE_STATUS_FOR_SMALL_VIDEO_SUCCESS = 233;
    public static final int RES_CODE_COMMINT_HOMEWORK_SUCCESS = 3600;
}
