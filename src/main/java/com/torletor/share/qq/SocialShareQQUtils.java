/*
 * Builds a QQ share request from a ShareContent and passes it to the Tencent SDK. One lazily
 * created instance keeps the context and Tencent client set by init, so init must succeed before
 * shareToQQ. shareToQQ fills a Bundle with title, link, summary, image and app name, and picks the
 * share type from the image string. It then sends the Bundle through the SDK, adding an auto-open
 * Qzone flag when isShareToQZone is true.
 */
package com.torletor.share.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletor.R;
import com.torletor.share.SocialShare;
import com.torletor.share.bean.ShareContent;
import com.torletor.share.interf.IShareListener;
import com.torletor.share.util.ToastUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

public class SocialShareQQUtils {

    private Context mContext;
    private Tencent mTencent;
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static SocialShareQQUtils instance;

    public static SocialShareQQUtils getInstance() {
        if (instance == null) {
            synchronized (SocialShare.class) {
                if (instance == null) {
                    instance = new SocialShareQQUtils();
                }
            }
        }
        return instance;
    }

    /**
     * When QQ is not installed this shows a toast, returns false and leaves mContext and mTencent
     * unchanged.
     */
    public boolean init(Context context) {
        if (QQLoginManager.isInstallQQ(context)) {
            this.mContext = context;
            // The app id comes from SocialShare's config, which must already be set.
            mTencent = Tencent.createInstance(SocialShare.getInstance().getConfig().qqAppId, context);
            return true;
        } else {
            ToastUtil.toast(context, R.string.install_qq_tips);
            return false;
        }
    }


    public void shareToQQ(ShareContent shareContentBean, boolean isShareToQZone, IShareListener iShareListener) {
        Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContentBean.getTitle());
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareContentBean.getTargetUrl());
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareContentBean.getContent());

        boolean isShareLocalImage = false;

        String imageUrl = shareContentBean.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            isShareLocalImage = !imageUrl.startsWith("http");
        }

        if (isShareLocalImage) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrl);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        }
        // Reads mContext, so init must have returned true earlier, or this throws
        // NullPointerException.
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, mContext.getResources().getString(R.string.app_name));

        if (!isShareToQZone) {
            //分享到QQ
            doShareToQQ(mContext, params, iShareListener);
        } else {
            //分享到Qzone
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            // This is the same SDK call as the QQ path; only the Qzone flag set above changes the
            // target.
            doShareToQzone(mContext, params, iShareListener);
        }
    }

    /**
     * context is cast to Activity, so init needs an Activity; with no Tencent client the share is
     * dropped and the listener is never called.
     */
    private void doShareToQQ(Context context, Bundle params, IShareListener iShareListener) {
        if (mTencent != null) {
            mTencent.shareToQQ((Activity) context, params, new ShareIUiListener(iShareListener));
        }
    }

    private void doShareToQzone(Context context, Bundle params, IShareListener iShareListener) {
        if (mTencent != null) {
            mTencent.shareToQQ((Activity) context, params, new ShareIUiListener(iShareListener));
        }
    }
}
