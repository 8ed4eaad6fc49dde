/*
 * Shows and edits the signed-in user's profile. onCreate binds the views and wires the clicks,
 * then fills the fields either from a per-user in-memory JSON cache or from the user info
 * endpoint. Each row opens ModifyActivity, a dialog, or the camera or gallery crop chain.
 * onActivityResult writes the returned value into its view, sets isInfoChange or isAvatarChange
 * and shows the save button. confirmChange reads the views back into a form post, and for the
 * avatar it uploads the saved head.jpg and then posts the returned URL. uid, path and the two
 * flags are shared state that onCreate must set before any of this runs.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.cache.LruJsonCache;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.entities.PersonInfoBean;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.GsonTools;
import com.valrorio.happyrabbit.utilites.MyAlertDialog;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.valrorio.happyrabbit.utilites.SharePreferenceUtils;
import com.valrorio.happyrabbit.utilites.StatUtil;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.valrorio.happyrabbit.utilites.UIUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VIPCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Per-user folder that holds head.jpg, set in onCreate. It is static so the static
     * setPicToView can write there, and it stays null until an instance has been created.
     */
    private static String path = null;
    @Bind(R.id.user_headimag_layout) RelativeLayout userHeadimagLayout;
    @Bind(R.id.user_name) TextView userName;
    @Bind(R.id.user_name_layout) RelativeLayout userNameLayout;
    @Bind(R.id.user_company) TextView userCompany;
    @Bind(R.id.user_company_layout) RelativeLayout userCompanyLayout;
    @Bind(R.id.user_position) TextView userPosition;
    @Bind(R.id.user_position_layout) RelativeLayout userPositionLayout;
    @Bind(R.id.user_phone) TextView userPhone;
    @Bind(R.id.user_phone_layout) RelativeLayout userPhoneLayout;
    @Bind(R.id.user_email) TextView userEmail;
    @Bind(R.id.user_email_layout) RelativeLayout userEmailLayout;
    @Bind(R.id.user_sex) TextView userSex;
    @Bind(R.id.user_sex_layout) RelativeLayout userSexLayout;
    @Bind(R.id.user_chain) TextView userChain;
    @Bind(R.id.user_chain_layout) RelativeLayout userChainLayout;
    @Bind(R.id.user_vipdesc_layout) RelativeLayout userVipdescLayout;
    @Bind(R.id.user_password_layout) RelativeLayout userPasswordLayout;
    @Bind(R.id.user_myorder_layout) RelativeLayout userMyorderLayout;
    @Bind(R.id.exit) Button exit;
    @Bind(R.id.user_image) ImageView userImage;
    @Bind(R.id.contents) RelativeLayout contents;
    @Bind(R.id.userinfo_layout) RelativeLayout userinfoLayout;
    @Bind(R.id.desc) TextView desc;

    /**
     * Last cropped avatar bitmap, received through request code 3.
     */
    private Bitmap head;
    /**
     * Set by any confirmed text edit or sex choice; tells confirmChange to post the profile form,
     * and is reset only after a successful save.
     */
    private boolean isInfoChange;
    /**
     * Set when a crop result arrives; tells confirmChange to upload head.jpg, and is reset only
     * after the avatar URL has been accepted.
     */
    private boolean isAvatarChange;
    private String uid;
    private String TAG="TAO";

    /**
     * Reused form maps, created on the first save and cleared before each fill so no key from an
     * earlier save survives.
     */
    private Map<String, String> params;
    private Map<String, String> avatarParams;

    /**
     * Raw profile JSON read from the memory cache, or null when nothing is cached for this uid.
     */
    private String vipcenter;

    private PersonInfoBean.MsgJsonBean msgJson;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE=101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actiivity_vipcenter);
        // Views must be bound before inItEvent attaches listeners to them; otherwise the fields
        // are still null.
        ButterKnife.bind(this);

        inItEvent();
        inItTitle();

        // Appending an empty string turns the id into the String used for requests, cache keys and
        // the image folder.
        uid = CommonUtils.getUserId(UIUtil.getContext()) + "";
        // uid must be known first because it is part of path; initData and parseJson then read
        // both.
        path = getExternalFilesDir(null).getAbsolutePath() + "/HeadImages/" + uid + "/";
        isInfoChange = false;
        isAvatarChange = false;
        initData();

    }

    /**
     * The save button starts hidden and appears only after an edit; tapping it runs confirmChange.
     */
    private void inItTitle() {
        setTitleText("会员中心");
        showRightButton(false);
        setRightButtonText("保存");
        setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmChange();
            }
        });
    }

    /**
     * Uses the cached JSON unless MainActivity.isSave is set. confirmChange sets that flag after a
     * successful profile save, so the next visit fetches fresh data instead of the old copy.
     */
    private void initData() {
        vipcenter = LruJsonCache.getJsonFromMemCache("vipcenter" + uid);
        if (vipcenter != null && !MainActivity.isSave) {
            parseJson(vipcenter);
            Log.d(TAG, "initData: 使用了缓存");
        } else {
            // The loading dialog shown here is removed by onError, by parseJson on failure or when
            // a local avatar exists, or by InternetTask once the avatar download ends.
            addDialog();
            OkHttpClientManager.Param[] params = {
                    new OkHttpClientManager.Param("appInterface", "getUserInfo"),
                    new OkHttpClientManager.Param("uid", uid)
            };
            OkHttpClientManager.postAsyn("http://app.rabbit-center.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    removeDialog();
                    ToastUtil.show("网络连接异常,请检查网络设置");
                }

                @Override
                public void onResponse(String response) {
                    parseJson(response);
                }
            },params);
        }
    }

    /**
     * Only a response whose responseCode equals "40000" is cached and shown. Any other code, or
     * JSON that does not parse, removes the dialog and shows a load-failure toast. A null string
     * does nothing.
     */
    private void parseJson(String json) {
        if (json != null) {
            PersonInfoBean personInfoBean = GsonTools.changeGsonToBean(json, PersonInfoBean.class);
            if (personInfoBean != null && TextUtils.equals("40000", personInfoBean.getResponseCode())) {
                // The raw string is cached under "vipcenter"+uid, the same key initData reads.
                LruJsonCache.addJsonToMemoryCache("vipcenter" + uid, json);
                msgJson = personInfoBean.getMsgJson();
                // The avatar is taken from the local head.jpg first. Only when that file is
                // missing is it downloaded from the server URL, and InternetTask then saves it to
                // the same file.
                Bitmap bt = BitmapFactory.decodeFile(path + "head.jpg");
                if (bt != null) {
                    Drawable drawable = new BitmapDrawable(bt);
                    userImage.setImageDrawable(drawable);
                    removeDialog();
                } else {
                    Log.d(TAG, "parseJson: 删除了头像");
                    new InternetTask().execute(CommonUtils.replace(msgJson.getAvatar()));
                }
                userName.setText(msgJson.getUserName());
                userCompany.setText(msgJson.getCompany());
                userPosition.setText(msgJson.getPosition());
                userPhone.setText(msgJson.getUserAccount());
                userEmail.setText(msgJson.getEmail());
                // Gender 1 shows 男 and 2 shows 女; any other value leaves the view's current text.
                if (msgJson.getGender() == 1) {
                    userSex.setText("男");
                } else if (msgJson.getGender() == 2) {
                    userSex.setText("女");
                }
                userChain.setText(msgJson.getBranchName());
                desc.setText(msgJson.getIntroduce());
            } else {
                removeDialog();
                ToastUtil.show("加载失败");
            }
        }
    }


    /**
     * The phone and chain rows get no listener, so those two values are shown but not editable
     * here.
     */
    private void inItEvent() {
        userHeadimagLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        userCompanyLayout.setOnClickListener(this);
        userPositionLayout.setOnClickListener(this);
        userEmailLayout.setOnClickListener(this);
        userSexLayout.setOnClickListener(this);
        userPasswordLayout.setOnClickListener(this);
        userVipdescLayout.setOnClickListener(this);
        userMyorderLayout.setOnClickListener(this);
        exit.setOnClickListener(this);
    }


    /**
     * Request codes 4 to 8 tell onActivityResult which text row ModifyActivity edited. The
     * password and order screens are started without expecting a result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_headimag_layout:
                showImagePickDialog(this);
                break;
            case R.id.user_name_layout:
                // ModifyActivity receives the current trimmed text as "content" plus a screen
                // title. Its result is read back from the same "content" key.
                Intent intent = new Intent(this, ModifyActivity.class);
                String username = userName.getText().toString().trim();
                intent.putExtra("content", username);
                intent.putExtra("title", "姓名");
                startActivityForResult(intent, 4);
                break;
            case R.id.user_company_layout:
                intent = new Intent(this, ModifyActivity.class);
                String usercompany = userCompany.getText().toString().trim();
                intent.putExtra("content", usercompany);
                intent.putExtra("title", "公司");
                startActivityForResult(intent, 5);
                break;
            case R.id.user_position_layout:
                intent = new Intent(this, ModifyActivity.class);
                String userposition = userPosition.getText().toString().trim();
                intent.putExtra("content", userposition);
                intent.putExtra("title", "职位");
                startActivityForResult(intent, 6);
                break;
            case R.id.user_email_layout:
                intent = new Intent(this, ModifyActivity.class);
                String useremail = userEmail.getText().toString().trim();
                intent.putExtra("content", useremail);
                intent.putExtra("title", "邮箱");
                // The email and introduction editors also get a numeric "code" extra, which the
                // other text rows do not pass.
                intent.putExtra("code", 163);
                startActivityForResult(intent, 7);
                break;
            case R.id.user_sex_layout:
                showSexPickDialog(this);
                break;
            case R.id.user_vipdesc_layout:
                intent = new Intent(this, ModifyActivity.class);
                String vipdesc = desc.getText().toString().trim();
                intent.putExtra("content", vipdesc);
                intent.putExtra("code", 166);
                intent.putExtra("title", "简介");
                startActivityForResult(intent, 8);
                break;
            case R.id.user_password_layout:
                intent = new Intent(this, PassWordManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.user_myorder_layout:
                intent = new Intent(this, MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.exit:
                exit(this);
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing unless a flag is set. When both flags are set, the profile post and the avatar
     * upload run at the same time, and each hides the save button on its own success.
     */
    private void confirmChange() {
        if (isInfoChange) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.clear();
            params.put("uid", uid);
            // The form is rebuilt from what the views show now rather than from msgJson, so every
            // field is sent even if only one changed.
            params.put("userName", userName.getText().toString().trim());
            // Only the exact text 男 sends gender "1"; any other text, including a blank one, sends
            // "2".
            if (TextUtils.equals("男",userSex.getText().toString().trim())){
                params.put("gender","1");
            }else {
                params.put("gender","2");
            }
            params.put("appInterface","updateUserInfo");
            params.put("company",userCompany.getText().toString().trim());
            params.put("position",userPosition.getText().toString().trim());
            params.put("email",userEmail.getText().toString().trim());
            params.put("introduce",desc.getText().toString().trim());
            OkHttpClientManager.postAsyn("http://app.rabbit-center.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d(TAG, "onResponse: 上传个人信息失败");
                    ToastUtil.show("网络连接异常,请检查网络设置");
                }

                @Override
                public void onResponse(String response) {
                    BaseBean<?> result = GsonTools.changeGsonToBean(response, BaseBean.class);
                    if (result == null || !TextUtils.equals("40000", result.getResponseCode())) {
                        ToastUtil.show("保存失败");
                        return;
                    }
                    Log.d(TAG, "onResponse: 上传个人信息成功");
                    isInfoChange=false;
                    // Marks the cached JSON as stale so the next initData refetches instead of
                    // reusing it.
                    MainActivity.isSave=true;
                    ToastUtil.show("保存成功");
                    showRightButton(false);
                }
            },params);
        }
        if (isAvatarChange) {
            // Uploads the file written by setPicToView, so the crop result must already have been
            // saved there.
            File file = new File(path + "head.jpg");
            try {
                // Works in two steps. The multipart upload under the name "head" returns the
                // stored image's URL in msgJson, and that URL is then posted as the avatar through
                // updateUserAvatar.
                OkHttpClientManager.postAsyn("http://app.rabbit-center.example/happy/openapi/user/upPic.do", new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d(TAG, "上传头像失败");
                        ToastUtil.show("网络连接异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response without a msgJson string throws JSONException, which ends
                            // in the upload-failure toast without making the second request.
                            String imageurl = new JSONObject(response).getString("msgJson");
                            if (avatarParams == null) {
                                avatarParams = new HashMap<>();
                            }
                            avatarParams.clear();
                            avatarParams.put("appInterface", "updateUserAvatar");
                            avatarParams.put("uid", uid);
                            avatarParams.put("avatar", imageurl);
                            OkHttpClientManager.postAsyn("http://app.rabbit-center.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    ToastUtil.show("网络连接异常,请检查网络设置");
                                }

                                @Override
                                public void onResponse(String response) {
                                    BaseBean<?> result = GsonTools.changeGsonToBean(response, BaseBean.class);
                                    if (result == null || !TextUtils.equals("40000", result.getResponseCode())) {
                                        ToastUtil.show("保存失败");
                                        return;
                                    }
                                    Log.d(TAG, "上传头像成功");
                                    Log.d(TAG, response);
                                    // Unlike the profile save, this does not set
                                    // MainActivity.isSave.
                                    isAvatarChange=false;
                                    ToastUtil.show("保存成功");
                                    showRightButton(false);
                                }
                            },avatarParams);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.show("上传头像失败");
                        }
                    }
                },file,"head");
            } catch (IOException e) {
                // A failure to build the upload is only printed; no toast appears and
                // isAvatarChange stays set.
                e.printStackTrace();
            }
        }
    }

    /**
     * Choice 0 takes a photo, first checking camera permission on Android 6.0 and later. Choice 1
     * picks from the gallery with request code 1, which onActivityResult passes on to cropping.
     */
    public void showImagePickDialog(Activity activity) {
        String title = "选择上传头像方式";
        String[] items = new String[]{"拍照", "相册"};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkAppPermission();
                                } else {
                                    startCamera();
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, 1);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * The photo is written to hsheadtemp/head.jpg under external storage. onActivityResult case 2
     * rebuilds that same path, so both must change together.
     */
    private void startCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(Environment.getExternalStorageDirectory(),
                "/hsheadtemp");
        if (!file.exists()) {
            file.mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(file, "/head.jpg")));
        startActivityForResult(intent, 2);
    }

    /**
     * When permission is missing, the camera is started later from onRequestPermissionsResult
     * instead of here.
     */
    private void checkAppPermission() {
        if (ContextCompat.checkSelfPermission(VIPCenterActivity.this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VIPCenterActivity.this, new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
        }else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==CAMERA_REQUEST_CODE){
            // An empty result array, which Android returns when the request is interrupted, is
            // handled like a denial.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                startCamera();
            }else {
                ToastUtil.show("请在设置中赋予应用使用摄像头的权限");
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Either choice updates the text and marks the profile changed, even if the same sex is picked
     * again; dismissing the dialog without a choice changes nothing.
     */
    public void showSexPickDialog(Activity activity) {
        String title = "请选择您的性别";
        String[] items = new String[]{"男", "女"};
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                userSex.setText("男");
                                break;
                            case 1:
                                userSex.setText("女");
                                break;
                        }
                        isInfoChange=true;
                        showRightButton(isInfoChange);
                    }
                })
                .show();
    }


    /**
     * Photo flow: code 1 (gallery) or 2 (camera) leads into cropPhoto, whose result returns as
     * code 3. Codes 4 to 8 copy the edited text back into its view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode==Activity.RESULT_OK){
                cropPhoto(data.getData());
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    File temp = new File(Environment.getExternalStorageDirectory()
                            + "/hsheadtemp/head.jpg");
                    cropPhoto(Uri.fromFile(temp));
                }
                break;
            case 3:
                // The crop result is read whenever data is present, without a resultCode check.
                // The bitmap is saved to head.jpg before it is shown, so a later upload finds the
                // file.
                if (data != null) {
                    head = data.getExtras().getParcelable("data");
                    if (head != null) {
                        setPicToView(head);
                        userImage.setImageBitmap(head);
                        isAvatarChange=true;
                    }
                }
                break;
            case 4:
                if (resultCode==Activity.RESULT_OK){
                    String newUsername = data.getStringExtra("content");
                    userName.setText(newUsername);
                    isInfoChange=true;
                }
                break;
            case 5:
                if (resultCode==Activity.RESULT_OK){
                    String newContent = data.getStringExtra("content");
                    userCompany.setText(newContent);
                    isInfoChange=true;
                }
                break;
            case 6:
                if (resultCode==Activity.RESULT_OK){
                    String newContent = data.getStringExtra("content");
                    userPosition.setText(newContent);
                    isInfoChange=true;
                }
                break;
            case 7:
                if (resultCode==Activity.RESULT_OK){
                    String newContent = data.getStringExtra("content");
                    userEmail.setText(newContent);
                    isInfoChange=true;
                }
                break;
            case 8:
                if (resultCode==Activity.RESULT_OK){
                    String newContent = data.getStringExtra("content");
                    desc.setText(newContent);
                    isInfoChange=true;
                }
                break;
        }
        // Any OK result shows the save button, including codes 1 and 2, which only start cropping.
        if (resultCode==RESULT_OK){
            showRightButton(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // return-data makes the crop screen send the bitmap back in the result extras under
        // "data", which case 3 reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to path/head.jpg, creating the folder if needed,
     * and does nothing when external storage is not mounted. parseJson reads this file and
     * confirmChange uploads it.
     */
    public static void setPicToView(Bitmap mBitmap) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fos = null;
            String fileName = path + "head.jpg";
            try {
                fos = new FileOutputStream(fileName);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The stream is flushed and closed in finally, so it is released even if
                // compression throws.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * On confirm, starts LoginActivity, then clears the stored preferences and records the
     * sign-out. The cancel button only closes the dialog.
     */
    public void exit(Activity activity) {
        new MyAlertDialog(activity).builder()
                .setMsg(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.start(getApplicationContext());
                        SharePreferenceUtils.clear(UIUtil.getContext());
                        StatUtil.onSignOut();
                    }
                }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }

    @Override
    public void onBackPressed() {
        // A visible save button marks unsaved edits, so leaving while it shows needs confirmation
        // first.
        if (isRightButtonShow()) {
            saveAlert(this);
        } else {
            super.onBackPressed();
        }
    }

    private void saveAlert(Activity activity) {
        new MyAlertDialog(activity).builder()
                .setMsg(getString(R.string.save))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calls the base onBackPressed directly so the override above is skipped
                        // and the dialog does not reappear; the edits are dropped without saving.
                        VIPCenterActivity.super.onBackPressed();
                    }
                }).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }

    /**
     * Downloads the avatar off the main thread. onPostExecute runs on the main thread, saves the
     * image to head.jpg so the next parseJson finds it locally, and shows it. The loading dialog
     * is removed whether or not a bitmap came back.
     */
    class InternetTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            Log.d(TAG, "doInBackground: 地址" + params[0]);
            // params[0] is the avatar URL after CommonUtils.replace has been applied in parseJson.
            return PicUtils.getBitMapFromUrl(VIPCenterActivity.this, params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                removeDialog();
            } else {
                setPicToView(bitmap);
                removeDialog();
                Drawable drawable = new BitmapDrawable(bitmap);
                userImage.setImageDrawable(drawable);
            }
        }
    }
}
