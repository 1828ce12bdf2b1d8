package com.braravik.LearningCenter.account.data;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户相关数据管理器
 *
 */
public class AccountManager {

    /**
     * 用户登录
     * @param mobile 手机号码
     * @param psw 密码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void login(String mobile, String psw, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error) {
        // A new map is built on every call, so separate requests never share parameters. Values
        // are put as given, with no check here for null or empty input.
        Map<String, String> params = new HashMap<>();
        params.put("phone", mobile);         // 电话
        params.put("password", psw);         // 密码
        // Every method hands its listener and error callbacks straight to httpPost and returns
        // nothing, so results arrive only through those callbacks.
        DataManagerFactory.networkManager().httpPost("/userApp/loginForApp", params, listener, error);
    }

    /**
     * 保存极光推送需要的标识码
     * @param jpushTokenCode 标识码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void uploadJpushCode(String jpushTokenCode, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error) {
        Map<String, String> params = new HashMap<>();
        // Only the token is sent. No phone or account field goes with it.
        params.put("jpushTokenCode", jpushTokenCode);         // 标识码
        DataManagerFactory.networkManager().httpPost("/appMsg/saveAppDeviceSetupInfo", params, listener, error);
    }

    /**
     * 忘记密码 - 发送验证码
     * @param phone 电话号码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void sendVerificationCodeToForgetPwd(String phone, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        DataManagerFactory.networkManager().httpPost("/userApp/sendVerificationCode4ForgotPassword", params, listener, error);
    }

    /**
     * 验证忘记密码的验证码
     * @param phone 电话
     * @param code 验证码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void checkoutValidateCodeToForgetPwd(String phone, String code, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        params.put("verificationCode", code);         // 验证码
        DataManagerFactory.networkManager().httpPost("/userApp/validateCode4ForgotPwd", params, listener, error);
    }

    /**
     * 设置新密码
     * @param phone 电话
     * @param psw 新密码
     * @param code 验证码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void setNewPwd(String phone, String psw, String code, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        params.put("newPassword", psw);         // 新密码
        // The code already checked by checkoutValidateCodeToForgetPwd is sent again with the new
        // password, so the caller must keep it until this call.
        params.put("verificationCode", code);         // 验证码
        DataManagerFactory.networkManager().httpPost("/userApp/setNewPwd", params, listener, error);
    }

    /**
     * 用户注册 - 发送验证码
     * @param phone 电话号码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void sendVerificationCodeToRegister(String phone, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        DataManagerFactory.networkManager().httpPost("/userApp/sendVerifyCodeForRegister", params, listener, error);
    }

    /**
     * 验证注册的验证码
     * @param phone 电话
     * @param code 验证码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void checkoutValidateCodeToRegister(String phone, String code, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        // The code goes under "registerCode" here, while the forgot-password check and setNewPwd
        // use "verificationCode". Each key must match its own endpoint.
        params.put("registerCode", code);         // 验证码
        DataManagerFactory.networkManager().httpPost("/userApp/validateRegisterVerfication", params, listener, error);
    }

    /**
     * 用户注册
     * @param phone 电话
     * @param newPassword 新密码
     * @param name 姓名
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void registerForUser(String phone, String newPassword, String name, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error){
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        // The key is "password", as in login, not "newPassword" as in setNewPwd, even though the
        // argument is named newPassword.
        params.put("password", newPassword);         // 新密码
        params.put("name", name);         // 姓名
        DataManagerFactory.networkManager().httpPost("/userApp/registerForApp", params, listener, error);
    }
}
