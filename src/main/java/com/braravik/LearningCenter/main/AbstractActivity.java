/*
 * Base activity that carries one Serializable payload under the "data" key through intents and
 * saved state. It starts other activities with different back-stack flags and gives default
 * handlers for network responses. Resume and pause are passed on to JPush and Umeng analytics and
 * tracked in isResume; onDestroy closes the shared alert and wait dialogs. Every response handler
 * hides the wait dialog. A failure with code -100 clears the stored account and goes back to
 * LoginActivity, other failures may show the response's "desc" text, and transport errors log the
 * body and show a toast.
 */
package com.braravik.LearningCenter.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.account.LoginActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.AlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public abstract class AbstractActivity extends FragmentActivity implements NetworkManager.JSONObjectResponseListener, Response.ErrorListener {

    public static final String DATA_KEY = "data";
    /**
     * Read in onCreate, saved in onSaveInstanceState, and null when neither the saved state nor
     * the intent carries it.
     */
    protected Serializable data;
    public boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a nonzero id is set here, and that happens before data is read, so getLayoutId must
        // not depend on data.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Saved state is checked first, so a value changed through setData outlives recreation
        // instead of the original intent extra.
        if (savedInstanceState != null) {
            data = savedInstanceState.getSerializable(DATA_KEY);
        } else {
            data = getIntent().getSerializableExtra(DATA_KEY);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(DATA_KEY, data);
    }

    /**
     * @return 页面布局, 0 表示由子类自行 setContentView
     */
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause.
        isResume = true;
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the app-wide alert and wait dialogs so they do not outlive this activity.
        DataManagerFactory.alertManager().dismissDialog();
        ViewUtils.hideWaitDialog();
    }

    public void pushActivity(Class<? extends Activity> clazz) {
        pushActivity(clazz, null);
    }

    public void pushActivity(Class<? extends Activity> clazz, Serializable data) {
        Intent intent = new Intent(this, clazz);
        // A null payload adds no extra, so the started activity's data is null unless it restores
        // saved state.
        if (data != null) {
            intent.putExtra(DATA_KEY, data);
        }
        startActivity(intent);
    }

    public void popActivity(Class<? extends Activity> clazz) {
        popActivity(clazz, null);
    }

    public void popActivity(Class<? extends Activity> clazz, Serializable data) {
        Intent intent = new Intent(this, clazz);
        if (data != null) {
            intent.putExtra(DATA_KEY, data);
        }
        // FLAG_ACTIVITY_CLEAR_TOP如果该Activity在当前的Task堆栈中正在运行，则当调用它的时候,
        // 将会把在它之上的Activity都清除出堆栈，使它处于栈顶，而不会重新创建一个新的。
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void pushTopActivity(Class<? extends Activity> clazz) {
        pushTopActivity(clazz, null);
    }

    /**
     * 压栈启动Activity（如果已在栈顶则不重新创建）
     */
    public void pushTopActivity(Class<? extends Activity> clazz, Serializable data) {
        Intent intent = new Intent(this, clazz);
        if (data != null) {
            intent.putExtra(DATA_KEY, data);
        }
        //FLAG_ACTIVITY_SINGLE_TOP：该activity已经在task的栈顶时不会重新被创建
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * 压栈启动对话框Activity（离开后不保留在历史栈中）
     */
    public void dialogActivity(Class<? extends Activity> clazz) {
        dialogActivity(clazz, null);
    }

    public void dialogActivity(Class<? extends Activity> clazz, Serializable data) {
        Intent intent = new Intent(this, clazz);
        if (data != null) {
            intent.putExtra(DATA_KEY, data);
        }
        //以FLAG_ACTIVITY_NO_HISTORY方式创建activity，离开后不保留在历史栈中
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    @Override
    public boolean validate(JSONObject rawResponse) {
        // Response validation is handed entirely to NetworkUtils.
        return NetworkUtils.validate(rawResponse);
    }

    @Override
    public void onDataResponse(JSONObject data) {
    }

    @Override
    public void onUIResponse(JSONObject data) {
        // The default UI handler only hides the wait dialog.
        ViewUtils.hideWaitDialog();
    }

    @Override
    public void onFailResponse(JSONObject response) {
        // The one-argument form always shows the alert for codes other than -100.
        onFailResponse(response, true);
    }

    /**
     * @param showAlert false: 页面自行提示, 不弹出本类的提示框
     */
    public void onFailResponse(JSONObject response, boolean showAlert) {
        ViewUtils.hideWaitDialog();
        Log.d("AbstractActivity", response.toJSONString());
        // fastjson's getIntValue gives 0 for a missing code, so such a response takes the alert
        // branch.
        if (-100 == response.getIntValue("code")) {
            DataManagerFactory.localManager().clearAccount();
            // The activity finishes after starting login, so it leaves the stack even if
            // LoginActivity was not below it.
            popActivity(LoginActivity.class);
            finish();
        } else if (showAlert) {
            new AlertDialog(this, response.getString("desc")).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ViewUtils.hideWaitDialog();
        // The empty catch covers errors with no networkResponse, such as a failed connection, so
        // logging can never stop the toast. The body is decoded with the platform default charset.
        try {
            byte[] htmlBodyBytes = error.networkResponse.data;
            Log.e("AbstractActivity", new String(htmlBodyBytes), error);
        } catch (Exception e) {
        }
        DataManagerFactory.alertManager().showToast(this, "网络发生错误，请重试！", null);
    }
}
