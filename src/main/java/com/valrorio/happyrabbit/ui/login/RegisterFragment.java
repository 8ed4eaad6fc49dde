/*
 * Completes registration for a phone number passed in the arguments: the user enters a password
 * twice and a name, and picks a branch from a server list. Tapping the branch view fetches the
 * list once, keeps Branch objects and their names in two parallel lists, and shows a dialog whose
 * chosen index is kept in mSelectedBranchIndex. register validates network, passwords, name and
 * branch in that order and posts the request with the id of the chosen branch. On a success code
 * it saves the user, closes the activity and opens the main screen.
 */
package com.valrorio.happyrabbit.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.entities.BaseListBean;
import com.valrorio.happyrabbit.entities.Branch;
import com.valrorio.happyrabbit.entities.UserInfo;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.MD5Utils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RegisterFragment extends LoadingFragment {

    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private EditText mUserNameEditText;
    private TextView mBranchView;
    private Button mFinishRegisterButton;
    /**
     * mBranchList and mBranchNameList share their order, so an index picked from the dialog's name
     * list also selects the Branch whose id is sent.
     */
    private List<Branch> mBranchList;
    private SelectBranchDialog mSelectBranchDialog;
    private List<String> mBranchNameList;
    private String mPassword;
    private String mConfirmPassword;
    private String mUserName;
    private int mBranchId;
    /**
     * -1 means nothing is chosen yet; checkBranch rejects it, and the dialog listener updates the
     * label only for other values.
     */
    private int mSelectedBranchIndex = -1;
    private String mPhoneNum;
    private UserInfo mUserInfo;
    private int uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.finish_register_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupViews(view);
        mPhoneNum = getPhoneNum();
    }

    private void setupViews(View rootView) {
        mPasswordEditText = (EditText) rootView.findViewById(R.id.password_edit_view);
        mConfirmPasswordEditText = (EditText) rootView.findViewById(R.id.confirm_password_edit_text);
        mUserNameEditText = (EditText) rootView.findViewById(R.id.name_edit_text);
        mBranchView = (TextView) rootView.findViewById(R.id.branch_name_view);
        mBranchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null list means no fetch has produced a list yet, so each tap sends the
                // request again; once a list exists, a tap only opens the dialog.
                if (mBranchList == null) {
                    getBranchList();
                } else {
                    selectBranch();
                }
            }
        });
        mFinishRegisterButton = (Button) rootView.findViewById(R.id.finish_register_button);
        mFinishRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private String getPhoneNum() {
        Bundle bundle = getArguments();
        return bundle.getString(RegisterActivity.PHONE_NUM);
    }

    /**
     * The dialog is built on first use with the name list of that moment and reused afterwards;
     * later taps only show it again. With a null list this does nothing, for example after a
     * response with no msgJson.
     */
    private void selectBranch() {
        if (mBranchList != null) {
            if (mSelectBranchDialog == null) {
                mSelectBranchDialog = new SelectBranchDialog(getContext(), new SelectBranchDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        mSelectedBranchIndex = index;
                        if (mSelectedBranchIndex != -1) {
                            mBranchView.setText(mBranchNameList.get(mSelectedBranchIndex));
                        }
                    }
                }, mBranchNameList);
            }
            mSelectBranchDialog.show();
        }
    }

    /**
     * Each check shows its own message and stops at the first failure, so mSelectedBranchIndex is
     * not -1 by the time the branchId parameter is built.
     */
    private void register() {
        if (!checkNetwork()) {
            return;
        }
        if (!checkPassword()) {
            return;
        }
        if (!checkUserName()) {
            return;
        }
        if (!checkBranch()) {
            return;
        }
        // Only the first password field goes through MD5Utils.MD5; the confirmation is used just
        // for validation.
        String encryptPw = MD5Utils.MD5(mPassword);
        OkHttpClientManager.Param[] params = {
                new OkHttpClientManager.Param("appInterface", "register"),
                new OkHttpClientManager.Param("account", mPhoneNum),
                new OkHttpClientManager.Param("passwd", encryptPw),
                new OkHttpClientManager.Param("userName", mUserName),
                new OkHttpClientManager.Param("branchId", mBranchList.get(mSelectedBranchIndex).getId() + ""),

        };
        OkHttpClientManager.postAsyn("http://app.service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                CommonUtils.showToast(getContext(), "网络连接异常,请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                if (isRegisterSuccessful(response)) {
                    finishRegister();
                }
            }
        }, params);
    }

    /**
     * Toasts the server's description for every response; only code 40000 stores the returned
     * user, which finishRegister needs.
     */
    private boolean isRegisterSuccessful(String json) {
        boolean registerSuccessful = false;
        Type type = new TypeToken<BaseBean<UserInfo>>() {
        }.getType();
        Gson gson = new Gson();
        BaseBean<UserInfo> userInfoBean = gson.fromJson(json, type);
        String responseCode = userInfoBean.getResponseCode();
        String responseMsg = userInfoBean.getResponseDesc();
        CommonUtils.showToast(getContext(), responseMsg);
        if (responseCode.equals("40000")) {
            mUserInfo = userInfoBean.getMsgJson();
            registerSuccessful = true;
        }
        return registerSuccessful;
    }

    /**
     * Saves the user with the password as typed, then finishes the host activity before starting
     * MainActivity.
     */
    private void finishRegister() {
        CommonUtils.saveUserInfo(getContext(), mUserInfo, mPassword);
        uid = mUserInfo.getUid();
        getActivity().finish();
        MainActivity.start(getContext());
    }

    private boolean checkPassword() {
        mPassword = mPasswordEditText.getText().toString();
        mConfirmPassword = mConfirmPasswordEditText.getText().toString();
        return CommonUtils.checkPassword(getContext(), mPassword, mConfirmPassword);
    }

    /**
     * On success the list, the names and the dialog follow one another in one callback, so the tap
     * that loads the list also opens the dialog. On error mBranchList stays null and the next tap
     * retries.
     */
    private void getBranchList() {
        if (!checkNetwork()) {
            return;
        }
        OkHttpClientManager.Param[] params = {
                new OkHttpClientManager.Param("appInterface", "getBranch")
        };
        OkHttpClientManager.postAsyn("http://app.service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                CommonUtils.showToast(getContext(), "获取分社列表失败");
            }

            @Override
            public void onResponse(String response) {
                mBranchList = parseResultJson(response);
                mBranchNameList = getBranchNames(mBranchList);
                selectBranch();
            }

        }, params);
    }

    /**
     * Returns the msgJson list of the response, which may be null; getBranchNames turns a null
     * list into an empty one.
     */
    private List<Branch> parseResultJson(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<BaseListBean<Branch>>() {
        }.getType();
        BaseListBean<Branch> branchListBean = gson.fromJson(json, type);
        return branchListBean.getMsgJson();
    }

    /**
     * Example: branches A and B give the names [A, B] at indices 0 and 1, matching their positions
     * in mBranchList.
     */
    private List<String> getBranchNames(List<Branch> branches) {
        List<String> branchNames = new ArrayList<>();
        if (branches != null) {
            for (Branch branch : branches) {
                branchNames.add(branch.getBranchName());
            }
        }
        return branchNames;
    }

    private boolean checkBranch() {
        boolean valid = mSelectedBranchIndex != -1;
        if (!valid) {
            CommonUtils.showToast(getContext(), "请选择分社");
        }
        return valid;
    }

    /**
     * Only an empty field is rejected; a name made only of spaces passes, because isEmpty does not
     * trim.
     */
    private boolean checkUserName() {
        mUserName = mUserNameEditText.getText().toString();
        boolean valid = !mUserName.isEmpty();
        if (!valid) {
            CommonUtils.showToast(getContext(), "请输入姓名");
        }
        return valid;
    }
}
