/*
 * Stand-in for the Qiniu upload SDK's result info (com.qiniu.android.http.ResponseInfo); the
 * upload servers can't be had. Holds the status of one stand-in upload.
 */
package com.qiniu.android.http;

public final class ResponseInfo {

    /** 200 when the bytes were stored, -1 otherwise */
    public final int statusCode;
    /** why the upload failed, null on success */
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{statusCode:" + statusCode + ", error:" + error + "}";
    }
}
