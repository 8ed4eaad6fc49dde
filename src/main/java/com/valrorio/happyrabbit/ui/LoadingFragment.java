/*
 * Gives subclasses one reusable loading dialog, dismissed in onDestroyView, and a network check
 * that also informs the user.
 */
package com.valrorio.happyrabbit.ui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.valrorio.happyrabbit.utilites.CommonUtils;

/**
 * A fragment with a loading dialog and a network check.
 */
public class LoadingFragment extends Fragment {
    private ProgressDialog mLoadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog("正在加载中");
    }

    public void showLoadingDialog(String msg) {
        if (mLoadingDialog == null) {
            // Built on first use from the host activity, so it needs the fragment attached; later
            // calls reuse it.
            mLoadingDialog = new ProgressDialog(getActivity());
        }
        // The message is set on each call, so a reused dialog shows the newest text.
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so a dialog shown for this view does not stay open.
        hideLoadingDialog();
        super.onDestroyView();
    }

    /**
     * False, after telling the user, when no network is connected.
     */
    public boolean checkNetwork() {
        // Shows the prompt only on the failing path; a true result says nothing to the user.
        if (!CommonUtils.checkNetwork(getContext())) {
            CommonUtils.promptNetworkUnavailable(getContext());
            return false;
        }
        return true;
    }
}
