/*
 * Callback for how a share attempt ended: completed, failed or cancelled.
 */
package com.torletor.share.interf;

public interface IShareListener {

    void onComplete();

    void onError();

    void onCancel();
}
