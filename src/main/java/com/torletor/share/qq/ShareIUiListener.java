/*
 * Forwards the QQ SDK's complete, error and cancel callbacks one to one to an IShareListener. The
 * response and error object only reach the debug log, because the IShareListener calls take no
 * arguments.
 */
package com.torletor.share.qq;

import android.util.Log;

import com.torletor.share.interf.IShareListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Hands QQ's answer to a share to the IShareListener (the answer itself is only logged).
 */
public class ShareIUiListener implements IUiListener {
    /**
     * Each callback calls this without a null check, so it must be non-null.
     */
    private final IShareListener iShareListener;

    public ShareIUiListener(IShareListener iShareListener) {
        this.iShareListener = iShareListener;
    }

    @Override
    public void onComplete(Object response) {
        Log.d("ShareIUiListener", "onComplete " + response);
        iShareListener.onComplete();
    }

    @Override
    public void onError(UiError error) {
        Log.d("ShareIUiListener", "onError " + error);
        iShareListener.onError();
    }

    @Override
    public void onCancel() {
        iShareListener.onCancel();
    }
}
