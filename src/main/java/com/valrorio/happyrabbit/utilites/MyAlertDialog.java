/*
 * Builds a styled dialog from a layout and fills it through chained setters. builder() must run
 * first, since it creates the dialog and finds the message and button views that the setters write
 * to. Each button's click runs the caller's listener and then dismisses the dialog.
 */
package com.valrorio.happyrabbit.utilites;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;

/**
 * A message with a positive and a negative button; each button runs its listener and closes the
 * dialog.
 */
public class MyAlertDialog {
    private Activity mActivity;
    private Dialog mDialog;
    private TextView mMsgView;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public MyAlertDialog(Activity activity) {
        mActivity = activity;
    }

    public MyAlertDialog builder() {
        // Inflated with no parent, because setContentView makes the dialog the view's parent.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog, null);
        mMsgView = (TextView) view.findViewById(R.id.alert_msg);
        mPositiveButton = (Button) view.findViewById(R.id.alert_positive_button);
        mNegativeButton = (Button) view.findViewById(R.id.alert_negative_button);
        mDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        mMsgView.setText(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
        return this;
    }

    /**
     * The listener is called without a null check, so every button set up here needs a real
     * listener; the dialog closes only after that listener returns.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
    }
}
