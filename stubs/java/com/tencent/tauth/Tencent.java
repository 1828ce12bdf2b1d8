// Stand-in for the Tencent (QQ) SDK's Tencent (com.tencent.tauth): QQ sign-in and share, a service that no
// served package runs here. shareToQQ checks the request as QQ would (an image share needs an existing local
// image, a link share a title and target URL) and answers on the main thread through the IUiListener:
// onComplete with a JSON object of what was shared, or onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        Object answer;
        int type = params.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        String localImage = params.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL);
        if (type == QQShare.SHARE_TO_QQ_TYPE_IMAGE && (localImage == null || !new File(localImage).isFile())) {
            answer = new UiError(-6, "image not found", localImage);
        } else if (type == QQShare.SHARE_TO_QQ_TYPE_DEFAULT
                && (TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TITLE))
                || TextUtils.isEmpty(params.getString(QQShare.SHARE_TO_QQ_TARGET_URL)))) {
            answer = new UiError(-6, "title and targetUrl required", null);
        } else {
            JSONObject shared = new JSONObject();
            try {
                shared.put("ret", 0);
                shared.put("appId", appId);
                for (String key : params.keySet()) {
                    shared.put(key, params.get(key));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer = shared;
        }
        final Object result = answer;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result instanceof UiError) {
                    listener.onError((UiError) result);
                } else {
                    listener.onComplete(result);
                }
            }
        });
    }
}
