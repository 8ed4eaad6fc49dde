/*
 * Dialog that sits at the bottom of the screen and spans its full width, taking its theme and
 * window animation from app styles. Its window settings are applied in onCreate, once the dialog's
 * window exists.
 */
package com.valrorio.happyrabbit.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.valrorio.happyrabbit.R;

public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("fyd","dialog onCreate");
        initStyle();
    }

        private void initStyle(){


            // The gravity and width are changed on the window's attributes, and setAttributes at
            // the end pushes them back to the window.
            Window window = this.getWindow();
            WindowManager.LayoutParams windowparams = window.getAttributes();
            windowparams.gravity = Gravity.BOTTOM;//设置Dialog在底部
            windowparams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.BottomDialogStyle);
            //设置dialog的属性
            window.setAttributes(windowparams);
        }

}
