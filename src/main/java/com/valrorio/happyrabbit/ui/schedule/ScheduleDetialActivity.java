/*
 * Shows one schedule or course entry, picked by position from a parcelled ScheduleBean, and lets
 * the user change enrollment, sign in by scanning a code, view enrolled members and, for
 * non-course entries, open document and discussion pages. onCreate reads the extras, derives the
 * starting join state, fills the six-item menu, binds views and then calls inIt to fill and enable
 * the UI. Enrollment and sign-in each post a form to the same endpoint using the shared params
 * map, then update buttons and counts from the response code. The activity result reports whether
 * the join state differs from the one at start.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.ScheduleBean;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.ui.contacts.UniversalBookActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.valrorio.happyrabbit.utilites.UIUtil;
import com.valrorio.happyrabbit.zxing.activity.CaptureActivity;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetialActivity extends BaseActivity {
    @Bind(R.id.cover)
    ImageView cover;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.period)
    TextView period;
    @Bind(R.id.teacher)
    TextView teacher;
    @Bind(R.id.address)
    TextView address;
    @Bind(R.id.course_desc)
    TextView courseDesc;
    @Bind(R.id.btn_cancle)
    Button btnCancle;
    @Bind(R.id.btn_sign)
    Button btnSign;
    @Bind(R.id.joined_num)
    TextView joinedNum;
    @Bind(R.id.lv_data)
    ListView lvData;
    @Bind(R.id.content)
    LinearLayout content;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.course)
    ImageView course;
    @Bind(R.id.num)
    RelativeLayout num;
    private ScheduleBean scheduleBean;
    /**
     * Index of the shown entry in msgJson, taken from the "position" extra.
     */
    private int position;
    private List<ScheduleBean.MsgJsonBean> msgJson;
    private ScheduleBean.MsgJsonBean msgJsonBean;
    private List<String> list;
    /**
     * Join state as this screen tracks it; join() sends it as the status and flips it on a "40000"
     * reply.
     */
    private boolean isJoin;
    /**
     * Equal to COURSE for course timetables; any other value, including the default 0, is treated
     * as a schedule.
     */
    private int type;
    private int COURSE = 2;
    /**
     * Extra keys for DocListActivity, carrying the menu title and the icon resource.
     */
    private String DOCNAME = "name";
    private String RESID = "resId";
    private Intent intent;
    /**
     * Shared by the join and sign-in requests; each clears it before filling so no key from the
     * other request is sent.
     */
    private HashMap<String, String> params = null;
    private String signInStatus;
    private String enrollStatus;
    /**
     * Matched in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int CAMERA_REQUEST_CODE = 101;
    private String ttId;
    private String uid;
    /**
     * Starting join state, compared with isJoin after each change to pick the activity result.
     */
    private boolean joinedAtStart;
    public static final String DATATYPE = "datatype";
    public static final String COURSE_ID = "course_id";
    /**
     * Only written to the log here.
     */
    private String cancelTimestr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduledetial);
        uid = "" + CommonUtils.getUserId(UIUtil.getContext());
        // The "scheduleBean" extra is required; missing position and type extras default to 0, so
        // the first entry is shown as a schedule.
        scheduleBean = getIntent().getParcelableExtra("scheduleBean");
        msgJson = scheduleBean.getMsgJson();
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 0);
        msgJsonBean = msgJson.get(position);
        ttId = msgJsonBean.getId() + "";
        cancelTimestr = msgJsonBean.getCancelTimestr();
        enrollStatus = msgJsonBean.getEnrollStatus();
        // enrollStatus must be non-null here. Enrolled entries start joined; unenrolled ones start
        // joined unless they are courses, e.g. status "0" with type 2 gives false and with type 0
        // gives true, matching the isJoin value inIt sets.
        if (enrollStatus.equals("1")) {
            joinedAtStart = true;
        } else {
            if (type == COURSE) {
                joinedAtStart = false;
            } else {
                joinedAtStart = true;
            }
        }
        signInStatus = msgJsonBean.getSignInStatus();

        if (list == null) {
            list = new ArrayList<>();
        }
        // The order of these six entries must match cases 0 to 5 in the item click handler below.
        list.add(getString(R.string.doc));
        list.add(getString(R.string.teach_example));
        list.add(getString(R.string.support_doc));
        list.add(getString(R.string.course_homework));
        list.add(getString(R.string.course_survey));
        list.add(getString(R.string.ask_talk));
        // Binding must come before scrollView.requestFocus and inIt, which use the bound fields.
        ButterKnife.bind(this);

        scrollView.requestFocus();
        inItTitle();
        inIt();
    }

    private void inItTitle() {
        setTitleText("详情");
        setPageName(type == COURSE ? "课表详情" : "日程详情");
    }

    private void inIt() {
        // An unenrolled course offers joining with sign-in disabled; an enrolled course shows the
        // already-joined label and disables the button, so join() cannot be reached from it.
        if (type == COURSE) {
            if (!TextUtils.equals("1", enrollStatus)) {
                btnCancle.setText(getString(R.string.course_join));
                btnSign.setEnabled(false);
                isJoin = false;
            } else {
                btnCancle.setText(getString(R.string.already_joined));
                btnCancle.setEnabled(false);
            }
        } else {
            // Non-course entries count as joined, so the first press of the button sends status
            // "2".
            isJoin = true;
        }
        // A signed-in entry disables the sign button whatever its enrollment.
        if (TextUtils.equals("1", signInStatus)) {
            btnSign.setEnabled(false);
            btnSign.setText(getString(R.string.signed));
        }
        Log.d("TAG", "inIt: " + cancelTimestr);
        PicUtils.setPicIntoView(this, msgJsonBean.getCoverImage(), cover);
        title.setText(msgJsonBean.getTimetableName());
        time.setText(CommonUtils.getTime(msgJsonBean.getBTimestr(), msgJsonBean.getETimestr()));
        period.setText(msgJsonBean.getClassHour() + "课时");
        teacher.setText(msgJsonBean.getTeacherNames());
        address.setText(msgJsonBean.getAddress());
        courseDesc.setText(msgJsonBean.getIntroduce());
        joinedNum.setText(msgJsonBean.getRegCount() + "人");
        if (TextUtils.equals(msgJsonBean.getCourseType(), "1")) {
            course.setBackgroundResource(R.drawable.kb);
        } else {
            course.setBackgroundResource(R.drawable.kc);
        }
        // The document menu appears only for non-course entries.
        if (type != COURSE) {
            lvData.setAdapter(new DocAdapter(this, list));
            lvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    intent = new Intent(ScheduleDetialActivity.this, DocListActivity.class);
                    // position here is the clicked row, shadowing the field of the same name.
                    switch (position) {
                        case 0:
                            intent.putExtra(DOCNAME, getString(R.string.doc));
                            intent.putExtra(RESID, R.drawable.icon_coursedoc);
                            break;
                        case 1:
                            intent.putExtra(DOCNAME, getString(R.string.teach_example));
                            intent.putExtra(RESID, R.drawable.icon_teachexample);
                            break;
                        case 2:
                            intent.putExtra(DOCNAME, getString(R.string.support_doc));
                            intent.putExtra(RESID, R.drawable.icon_supportdata);
                            break;
                        case 3:
                            intent.putExtra(DOCNAME, getString(R.string.course_homework));
                            intent.putExtra(RESID, R.drawable.icon_homework);
                            break;
                        case 4:
                            intent.putExtra(DOCNAME, getString(R.string.course_survey));
                            intent.putExtra(RESID, R.drawable.icon_coursesearch);
                            break;
                        case 5:
                            // The discussion row replaces the intent, so it gets no title or icon
                            // extras, only the id and type added below.
                            intent = new Intent(ScheduleDetialActivity.this,
                                    DiscussionActivity.class);
                            break;
                    }
                    intent.putExtra(COURSE_ID, ttId);
                    // DATATYPE carries the clicked row index, 0 to 5.
                    intent.putExtra(DATATYPE, position);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Turned off by a "40009" reply; after that the cancel button only shows a toast and sends
     * nothing.
     */
    private boolean canCancel = true;

    @OnClick({R.id.btn_cancle, R.id.btn_sign, R.id.num})
    public void onClick(View view) {
        switch (view.getId()) {
            // The same button joins and cancels; join() picks the direction from isJoin.
            case R.id.btn_cancle:
                if (canCancel) {
                    join();
                } else {
                    ToastUtil.show("已过取消报名时间，不能取消！");
                }
                break;
            case R.id.btn_sign:
                // From API 23 camera access is granted at runtime, so it is checked first; older
                // versions start the scanner directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAppPermission();
                } else {
                    startCamera();
                }
                break;
            case R.id.num:
                // The show type is a static field on UniversalBookActivity, assigned here before
                // that screen is started with the entry id.
                UniversalBookActivity.mShowType = UniversalBookActivity.ShowType
                        .已报名会员;
                Bundle bundle = new Bundle();
                bundle.putString(UniversalBookActivity.TT_ID, ttId);
                UniversalBookActivity.start(this, bundle);
                break;
        }
    }

    private void checkAppPermission() {
        //SDK>=23检查app占有的权限是否需要动态添加
        int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        // When permission is missing the request completes later, and the scanner is started from
        // onRequestPermissionsResult if it is granted.
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CAMERA_REQUEST_CODE);
        } else {
            startCamera();
        }
    }

    private void startCamera() {
        new Thread() {
            @Override
            public void run() {
                intent = new Intent(ScheduleDetialActivity.this, CaptureActivity.class);
                // Request code 1; the scan result comes back in onActivityResult, which checks
                // only the result code.
                startActivityForResult(intent, 1);
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        //权限回调
        switch (requestCode) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            case CAMERA_REQUEST_CODE:
                //同意了Camera权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    ToastUtil.show("请在设置中赋予应用使用摄像头的权限");
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    private void join() {
        if (params == null) {
            params = new HashMap<>();
        }
        params.clear();
        params.put("appInterface", "updateEnrollment");
        params.put("ttId", ttId);
        // A joined user sends "2" and an unjoined one sends "1".
        params.put("status", isJoin ? "2" : "1");
        params.put("uid", uid);
        OkHttpClientManager.postAsyn("http://app.schedule.example/happy/openapi/user?", new OkHttpClientManager
                .ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.show(getString(R.string.network_unavailable));
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply missing either key throws JSONException, which is only printed,
                    // leaving the UI unchanged.
                    String code = jsonObject.getString("ResponseCode");
                    String msg = jsonObject.getString("ResponseDesc");
                    if (TextUtils.equals(code, "40000")) {
                        ToastUtil.show(msg);
                        // isJoin flips only on a "40000" reply; other replies just show their
                        // message.
                        isJoin = isJoin ? false : true;
                        if (type == COURSE) {
                            // For courses only the join direction updates the UI, since an
                            // enrolled course's button is disabled.
                            if (isJoin) {
                                btnCancle.setText(getString(R.string.joined));
                                btnCancle.setEnabled(false);
                                btnSign.setEnabled(true);
                                // The count is derived from the original regCount, not the shown
                                // text; regCount "12" shows "13人".
                                joinedNum.setText(Integer.valueOf(msgJsonBean.getRegCount()) + 1
                                        + "人");
                            }

                        } else {
                            // Counts again derive from the original regCount, so with "12" a
                            // cancel shows "11人" and rejoining shows "12人".
                            if (!isJoin) {
                                btnSign.setEnabled(false);
                                btnCancle.setText(getString(R.string.course_join));
                                lvData.setVisibility(View.GONE);
                                joinedNum.setText(Integer.valueOf(msgJsonBean.getRegCount()) - 1 +
                                        "人");
                            } else {
                                btnSign.setEnabled(true);
                                btnCancle.setText(getString(R.string.cancle_join));
                                lvData.setVisibility(View.VISIBLE);
                                joinedNum.setText(Integer.valueOf(msgJsonBean.getRegCount()) +
                                        "人");
                            }
                        }
                        // RESULT_OK means the join state now differs from the start; toggling
                        // twice returns to RESULT_CANCELED.
                        if (isJoin == joinedAtStart) {
                            setResult(RESULT_CANCELED);
                            Log.d("TAG", "onResponse: 状态没变");
                        } else {
                            setResult(RESULT_OK);
                            Log.d("TAG", "onResponse: 状态变了");
                        }
                    } else if (TextUtils.equals(code, "40009")) {
                        ToastUtil.show(msg);
                        canCancel = false;
                    } else {
                        ToastUtil.show(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (resultCode == RESULT_OK) {
            // Any RESULT_OK return is treated as a scan, and data must carry a "result" extra.
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // The scan text is expected as "ttId;key"; for "123;abc" the part 123 must equal this
            // entry's ttId, and abc is sent as the key.
            String[] split = scanResult.split(";");
            if (!TextUtils.equals(split[0], ttId)) {
                ToastUtil.show(getString(R.string.error));
            } else {
                if (params == null) {
                    params = new HashMap<>();
                }
                // A scan without ";" makes split[1] throw ArrayIndexOutOfBoundsException, caught
                // here as an error toast with no request sent.
                try {
                    params.clear();
                    params.put("appInterface", "updateSignIn");
                    params.put("ttId", split[0]);
                    params.put("uid", uid);
                    params.put("key", split[1]);
                } catch (Exception e) {
                    ToastUtil.show(getString(R.string.error));
                    return;
                }
                OkHttpClientManager.postAsyn("http://app.schedule.example/happy/openapi/user?", new OkHttpClientManager
                        .ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.show(getString(R.string.network_unavailable));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String code = json.getString("ResponseCode");
                            // The ResponseDesc value is not used, but a reply without it throws
                            // JSONException and no toast appears.
                            json.getString("ResponseDesc");
                            // Only "40000" marks the entry signed; any other code shows the
                            // generic error.
                            if (TextUtils.equals(code, "40000")) {
                                ToastUtil.show(getString(R.string.sign_ok));
                                btnSign.setEnabled(false);
                                btnSign.setText(getString(R.string.signed));
                            } else {
                                ToastUtil.show(getString(R.string.error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, params);
            }
        }
    }
}
