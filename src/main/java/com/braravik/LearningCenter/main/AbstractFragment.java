/*
 * Base fragment that inflates its layout once and keeps the view for later onCreateView calls. It
 * also records its host activity and gives the same default network handlers as AbstractActivity,
 * with a toast instead of an alert. On later onCreateView calls the kept view is removed from its
 * old parent before being returned, and initWhenLoaded runs only after the first inflation. Resume
 * and pause are passed on to Umeng analytics with the host as context.
 */
package com.braravik.LearningCenter.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.LoginActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.data.NetworkManager;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class AbstractFragment extends Fragment implements NetworkManager.JSONObjectResponseListener, Response.ErrorListener {

    /**
     * Set only when the host is a MainActivity, otherwise null.
     */
    public MainActivity activity;
    /**
     * The host cast to AbstractActivity; a host of another type makes onCreateView throw
     * ClassCastException.
     */
    public AbstractActivity context;
    public View view;

    /**
     * @return layoutId
     */
    public abstract int getLayoutResId();

    public abstract void initWhenLoaded();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            // A view still attached to its previous container cannot be added to a new one, so it
            // is removed first.
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }
        } else {

            view = inflater.inflate(getLayoutResId(), null);
            context = (AbstractActivity) getActivity();
            if (context instanceof MainActivity) {
                activity = (MainActivity) context;
            }
            // Runs once per fragment instance, after view, context and activity are set.
            initWhenLoaded();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewUtils.hideWaitDialog();
    }

    @Override
    public boolean validate(JSONObject rawResponse) {
        return NetworkUtils.validate(rawResponse);
    }

    @Override
    public void onDataResponse(JSONObject data) {

    }

    @Override
    public void onUIResponse(JSONObject data) {
        ViewUtils.hideWaitDialog();
    }

    @Override
    public void onFailResponse(JSONObject response) {
        ViewUtils.hideWaitDialog();
        Log.d("AbstractActivity", response.toJSONString());
        // Clears the account and starts LoginActivity through the host, but unlike
        // AbstractActivity it does not finish the host.
        if (-100 == response.getIntValue("code")) {
            DataManagerFactory.localManager().clearAccount();
            context.popActivity(LoginActivity.class);
        } else {
            showFinishToast(response.getString("desc"));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ViewUtils.hideWaitDialog();
        try {
            byte[] htmlBodyBytes = error.networkResponse.data;
            Log.e("AbstractActivity", new String(htmlBodyBytes), error);
        } catch (Exception e) {
        }
        DataManagerFactory.alertManager().showToast(context, "网络发生错误，请重试！", null);
    }

    /**
     * Shows the message on a new line together with an emoji image built on the application
     * context.
     */
    private void showFinishToast(String title) {
        ImageView resultView = new ImageView(context.getApplicationContext());
        resultView.setImageResource(R.drawable.btn_global_emoji3x);
        DataManagerFactory.alertManager().showToast(context, "\n" + title, resultView);
    }
}
