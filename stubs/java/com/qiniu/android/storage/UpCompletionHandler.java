/*
 * Stand-in for the Qiniu upload SDK's completion callback
 * (com.qiniu.android.storage.UpCompletionHandler); the upload servers can't be had.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    /** response is {"key": key} on success and null on failure. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
