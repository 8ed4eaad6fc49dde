/*
 * Each subclass gets a title bar set up in onCreate, so the title and button methods are usable
 * only after super.onCreate. The loading dialog is created on the first addDialog, counted down by
 * removeDialog, and dismissed in onDestroy.
 */
package com.valrorio.happyrabbit.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;

/**
 * Every screen's frame: a title bar in the action bar (back button, title, right button) and a
 * loading dialog that stays up while addDialog calls outnumber removeDialog calls.
 */
public class BaseActivity extends AppCompatActivity {
    private ActionBar mActionBar;
    private TextView mBackButton;
    private TextView mTitleView;
    private TextView mRightButton;
    private ProgressDialog mLoadingDialog;
    /**
     * Number of addDialog calls not yet matched by removeDialog; never below 0.
     */
    private int mDialogCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs a theme with an action bar; without one this returns null and the next line
        // throws.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The bar's views exist only after this inflate, which is why the lookups follow it.
        mActionBar.setCustomView(R.layout.title_bar);
        View titleBar = mActionBar.getCustomView();
        mBackButton = (TextView) titleBar.findViewById(R.id.title_back_button);
        mTitleView = (TextView) titleBar.findViewById(R.id.title_text);
        mRightButton = (TextView) titleBar.findViewById(R.id.title_right_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a subclass override also handles the title back
                // button.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive its window, whatever the count.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public void setupContentFragment(Fragment fragment) {
        setContentView(R.layout.fragment_container_layout);
        // Replaces any fragment already in the container rather than stacking on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void setTitleText(String title) {
        mTitleView.setText(title);
    }

    public void showTitle(boolean show) {
        // INVISIBLE keeps the title's space in the bar, unlike the right button, which uses GONE.
        mTitleView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showBackButton(boolean show) {
        mBackButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showBackButtonAsText(String text) {
        mBackButton.setText(text);
        showBackButton(true);
    }

    public void showRightButton(boolean show) {
        mRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reports false for both GONE and INVISIBLE.
     */
    public boolean isRightButtonShow() {
        return mRightButton.getVisibility() == View.VISIBLE;
    }

    public void setRightButtonText(String text) {
        mRightButton.setText(text);
    }

    public void setRightButtonClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /**
     * A transparent bar; the screen's theme lays the bar over the content.
     */
    public void translucentActionBar() {
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Also removes the bar's shadow so nothing is drawn over the content.
        mActionBar.setElevation(0);
    }

    /**
     * The page's name, given to the window as its title.
     */
    public void setPageName(String pageName) {
        // Sets the window title only; the text in the bar comes from setTitleText.
        setTitle(pageName);
    }

    public void addDialog() {
        // Counts every call, even when the dialog is already up: two adds need two removes, and
        // the first remove leaves the dialog showing.
        mDialogCount++;
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("正在加载中");
        }
        // The dialog is reused, so calls after the first only reshow it.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void removeDialog() {
        // Extra removes leave the count at 0 instead of going negative.
        if (mDialogCount > 0) {
            mDialogCount--;
        }
        // Also dismisses when the count was already 0, so a stray remove hides any dialog left
        // showing.
        if (mDialogCount == 0 && mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
