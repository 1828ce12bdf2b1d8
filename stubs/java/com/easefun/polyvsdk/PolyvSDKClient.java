/*
 * Stand-in for the Polyv video SDK client (com.easefun.polyvsdk.PolyvSDKClient), whose video cloud can't be had.
 * It keeps the account settings and the download folder, which it creates on start.
 */
package com.easefun.polyvsdk;

import android.content.Context;

import java.io.File;

public class PolyvSDKClient {

    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();

    private String readtoken;
    private String writetoken;
    private String privatekey;
    private String userId;
    private File downloadDir;

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public void setReadtoken(String readtoken) {
        this.readtoken = readtoken;
    }

    public void setWritetoken(String writetoken) {
        this.writetoken = writetoken;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    public void startService(Context context) {
        if (downloadDir != null) {
            downloadDir.mkdirs();
        }
    }
}
