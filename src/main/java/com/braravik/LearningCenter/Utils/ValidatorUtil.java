/*
 * Static checks for a phone number, an email address and a password; each one returns false for
 * null and otherwise matches one regular expression against the whole string.
 */
package com.braravik.LearningCenter.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入校验: 手机号码, 邮箱, 密码
 */
public class ValidatorUtil {

    /**
     * @param mobiles 手机号码
     * @return true手机号码 为正确的手机号码
     * @functions 手机号码的校验
     */
    public static boolean isMobileNumber(String mobiles) {
        if (mobiles == null || mobiles.length() != 11) {
            return false;
        } else {
            // One, any digit, then nine digits: eleven characters in all, so 13800000001 passes
            // and 1380000000a fails.
            String reg = "^1\\d[0-9]{9}";
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(mobiles);
            return m.matches();
        }
    }

    /**
     * 邮箱校验: 名称@域名.后缀
     */
    public static boolean isEmail(String email) {
        if (email == null) {
            return false;
        }
        return Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
    }

    /**
     * 密码校验: 8位及以上, 仅支持数字和字母 (区分大小写)
     */
    public static boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }
        // abc12345 passes; abc 1234 fails on the space.
        return Pattern.matches("^[A-Za-z0-9]{8,}$", password);
    }
}
