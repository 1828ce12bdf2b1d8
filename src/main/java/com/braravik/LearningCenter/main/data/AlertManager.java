/*
 * Shows app-wide dialogs and toasts through one shared instance that remembers what it last
 * showed. The four dialog builder methods each create a dialog and pass it to showDialog, which
 * first closes the dialog it showed last. A separate slot holds the wait dialog, so a spinner and
 * an ordinary dialog can be on screen together. showToast creates one Toast on first use and then
 * rewrites its text, custom view and gravity on every call, so each message replaces the last.
 */
package com.braravik.LearningCenter.main.data;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braravik.LearningCenter.main.view.AbstractDialog;
import com.braravik.LearningCenter.main.view.AlertDialog;
import com.braravik.LearningCenter.main.view.AlertSubtitleDialog;
import com.braravik.LearningCenter.main.view.ConfirmDialog;
import com.braravik.LearningCenter.main.view.ConfirmSubtitleDialog;
import com.braravik.LearningCenter.main.view.WaitDialog;

public class AlertManager {

    private WaitDialog waitDialog;
    /**
     * Holds the last dialog passed to showDialog and keeps it after dismissal, so isDialogShowing
     * asks the dialog itself instead of only testing for null.
     */
    private AbstractDialog dialog;
    /**
     * Created on the first showToast call and reused after that, so a new message reuses the same
     * toast instead of stacking another one.
     */
    private Toast toast;

    /** 构造函数 - 外部无法调用保证唯一性  */
    protected AlertManager(){

    }

    /** 是否有弹出框打开 */
    public boolean isDialogShowing(){
        return dialog != null ? dialog.isShowing() : false;
    };

    /** 是否有加载框打开 */
    public boolean isWaitDialogShowing(){
        return waitDialog != null ? waitDialog.isShowing() : false;
    }

    /** 打开框 */
    public void showDialog(AbstractDialog dialog){
        // 已结束的主页面，不显示Dialog
        if(!((Activity)dialog.getContext()).isFinishing()) {
            // The previous dialog is closed before its reference is overwritten, because nothing
            // else could close it afterwards. Because of this, only one dialog shown through this
            // manager is visible at a time.
            dismissDialog();
            this.dialog = dialog;
            this.dialog.show();
        }
    }

    /** 关闭框 */
    public void dismissDialog(){
        if(dialog != null)dialog.dismiss();
    }

    /** 关闭加载框 */
    public void dismissWaitDialog(){
        if(waitDialog != null)waitDialog.dismiss();
    }

    /**
     * 显示AlertDialog
     */
    public void showAlertDialog(Context context, String title, String text, View.OnClickListener listener){
        // The setter chain returns the dialog, so the button is already configured when showDialog
        // calls show().
        showDialog(new AlertDialog(context, title).setButton(text, listener));
    }

    /**
     * 显示AlertSubtitleDialog
     */
    public void showAlertSubTitleDialog(Context context, String title, String subTitle, String text, View.OnClickListener listener){
        showDialog(new AlertSubtitleDialog(context, title).setSubTitle(subTitle).setButton(text, listener));
    }

    /**
     * 显示ConfirmDialog
     */
    public void showConfirmDialog(Context context, String title, String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener){
        showDialog(new ConfirmDialog(context, title).setLeftButton(leftText, leftListener).setRightButton(rightText, rightListener));
    }

    /**
     * 显示ConfirmSubtitleDialog
     */
    public void showConfirmSubTitleDialog(Context context, String title, String subTitle, String leftText, View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener){
        showDialog(new ConfirmSubtitleDialog(context, title).setSubTitle(subTitle).setLeftButton(leftText, leftListener).setRightButton(rightText, rightListener));
    }

    /**
     * 显示WaitDialog, 只可打开一个
     */
    public void showWaitDialog(Context context, boolean cancelable){
        // Closes any earlier wait dialog first, so it cannot be left running with no reference to
        // dismiss it.
        dismissWaitDialog();
        waitDialog = new WaitDialog(context);
        waitDialog.setCancelable(cancelable);
        waitDialog.show();
    }

    /**
     * 显示Toast, 只可打开一个
     * @param context
     * @param content 显示内容, 输入null可使用原文本
     * @param selfView 自定义View, 输入null显示默认模式View
     */
    public void showToast(Context context, String content, View selfView) {
        if(toast == null){
            // Starts with empty text so that later calls can fill it in through setText.
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        // Null or empty content keeps the old text. For example, a second call with null shows the
        // previous message again.
        if(!TextUtils.isEmpty(content)){
            toast.setText(content);
        }
        LinearLayout toastView = (LinearLayout) toast.getView();
        // 文字 Toast 由系统绘制时 (targetSdk >= 30) 没有 View, 只显示文字
        if(toastView != null && toastView.getChildCount() == 2)toastView.removeViewAt(0);
        if(selfView != null && toastView != null){
            toastView.addView(selfView, 0);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            // A throwaway toast supplies the platform's default gravity and offsets, which undoes
            // the CENTER gravity left by an earlier call with a custom view.
            Toast temp = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            toast.setGravity(temp.getGravity(), temp.getXOffset(), temp.getYOffset());
        }
        toast.show();
    }

}
