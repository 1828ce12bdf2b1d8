package com.braravik.LearningCenter.account.api;

import com.android.volley.Response;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户相关请求 (新版页面); 登录、验证码、注册、重置密码见 AccountManager
 */
public class AccountApi {

    /**
     * 上传设备信息
     * @param deviceInfo 设备信息 (DeviceUtil.getDeviceInfo)
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void uploadDeviceInfo(Map<String, String> deviceInfo, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error) {
        Map<String, String> params = new HashMap<>(deviceInfo);
        DataManagerFactory.networkManager().httpPost("/appMsg/saveAppDeviceSetupInfo", params, listener, error);
    }

    /**
     * 用户注册 - 号码已绑定时仍重新发送验证码
     * @param phone 电话号码
     * @param listener 服务端数据回调
     * @param error 通讯异常回调
     */
    public static void resendVerificationCode(String phone, NetworkManager.JSONObjectResponseListener listener, Response.ErrorListener error) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);         // 电话
        DataManagerFactory.networkManager().httpPost("/userApp/resendVerifyCodeForRegister", params, listener, error);
    }
}
