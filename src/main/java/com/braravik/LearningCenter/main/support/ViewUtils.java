/*
 * Shows and hides the app's wait dialog by passing both calls to the alert manager obtained from
 * DataManagerFactory.
 */
package com.braravik.LearningCenter.main.support;

import android.content.Context;

import com.braravik.LearningCenter.main.data.DataManagerFactory;

public class ViewUtils {

    public static void showWaitDialog(Context context) {
        DataManagerFactory.alertManager().showWaitDialog(context, false);
    }

    public static void hideWaitDialog() {
        DataManagerFactory.alertManager().dismissWaitDialog();
    }
}
