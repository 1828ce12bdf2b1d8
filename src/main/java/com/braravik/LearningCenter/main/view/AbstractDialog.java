/*
 * Base for the app's dialogs: the constructor builds an untitled, translucent Dialog whose content
 * comes from the subclass layout, and subclasses then fill title texts and buttons by view id.
 * Each button dismisses the dialog after its listener runs, and setters return this so calls can
 * be chained before show().
 */
package com.braravik.LearningCenter.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braravik.LearningCenter.R;

public abstract class AbstractDialog {

    private Context context;
    protected Dialog dialog;

    public AbstractDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getContentViewID runs inside this constructor, before subclass fields are set, so
        // overrides must return a constant layout id.
        dialog.setContentView(getContentViewID());
    }

    public Context getContext() {
        return context;
    }

    abstract protected int getContentViewID();

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }

    public Window getWindow() {
        return dialog != null ? dialog.getWindow() : null;
    }

    protected AbstractDialog setTitle(int res, String title) {
        // The id must exist in the subclass layout, or findViewById yields null and setText
        // throws.
        TextView textView = (TextView) dialog.findViewById(res);
        textView.setText(title);
        return this;
    }

    protected AbstractDialog setButton(int res, String text, final View.OnClickListener onClickListener) {
        Button button = (Button) dialog.findViewById(res);
        // A null text keeps the label the layout already has.
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public AbstractDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public AbstractDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }
}
