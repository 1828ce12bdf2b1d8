/*
 * Stand-in for the Qiniu upload SDK's uploader (com.qiniu.android.storage.UploadManager); the
 * upload servers can't be had. put() stores the bytes under the key in the folder the setting
 * "learningcenter.uploads" names (by default "qiniu" under the app's cache dir), off the main
 * thread, and reports on the main thread: {"key": key} on success, or an error info with a null
 * response when there are no bytes or the file can't be written. A null key stores the
 * bytes under their SHA-1 in hex. The token is not checked.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.braravik.LearningCenter.util.CacheDirProvider;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public final class UploadManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public void put(final byte[] data, final String key, String token, final UpCompletionHandler completionHandler,
                    UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String storedKey = key;
                ResponseInfo info;
                JSONObject response = null;
                if (data == null) {
                    info = new ResponseInfo(-1, "no data to upload");
                } else {
                    try {
                        if (storedKey == null) {
                            storedKey = sha1(data);
                        }
                        File dir = System.getProperty("learningcenter.uploads") != null ? new File(System.getProperty("learningcenter.uploads"))
                                : new File(CacheDirProvider.getCacheDir(), "qiniu");
                        File file = new File(dir, storedKey);
                        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                            throw new IOException("key leaves the upload folder: " + storedKey);
                        }
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(data);
                        } finally {
                            out.close();
                        }
                        response = new JSONObject();
                        response.put("key", storedKey);
                        info = new ResponseInfo(200, null);
                    } catch (Exception e) {
                        response = null;
                        info = new ResponseInfo(-1, e.toString());
                    }
                }
                final String k = storedKey;
                final ResponseInfo i = info;
                final JSONObject r = response;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (completionHandler != null) {
                            completionHandler.complete(k, i, r);
                        }
                    }
                });
            }
        }).start();
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
