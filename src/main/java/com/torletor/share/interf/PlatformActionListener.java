/*
 * Callback for a platform action's outcome: the platform and result map on success, an error
 * message, or cancellation.
 */
package com.torletor.share.interf;

import com.torletor.share.bean.LoginPlatform;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(LoginPlatform platform, HashMap<String, Object> hashMap);

    void onError(String error);

    void onCancel();
}
