/*
 * Stand-in for the Qiniu upload SDK's per-upload options (com.qiniu.android.storage.UploadOptions);
 * the upload servers can't be had. The app only ever passes null, so it holds nothing.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
