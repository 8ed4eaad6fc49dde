/*
 * Shows the user's timetable, either the course schedule or the general schedule, depending on the
 * "type" extra. On create it posts a getTimetable request, and parseJson turns the response into a
 * ScheduleAdapter on the ListView. Tapping a row opens ScheduleDetialActivity with the whole bean
 * and the row position. When that screen returns RESULT_OK, the same request is sent again as a
 * refresh, and the existing adapter gets the new list.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.ScheduleBean;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.GsonTools;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

public class ScheduleActivity extends BaseActivity {

    @Bind(R.id.lv_scheduleList)
    ListView lvScheduleList;
    private int type;
    private int SCHEDULE = 1;
    private int COURSE = 2;
    private ScheduleBean scheduleBean;
    private List<ScheduleBean.MsgJsonBean> msgJson;
    private ScheduleAdapter scheduleAdapter;
    private static final int DOLOADDATA = 1;
    private static final int DOREFRESH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        // A missing extra gives 0, which every check here treats as a schedule, not a course.
        type = getIntent().getIntExtra("type", 0);
        ButterKnife.bind(this);
        inItTitle();
        inItData();


    }

    private void inItTitle() {
        setTitleText(type == COURSE ? "课表" : "日程");
        setPageName(type == COURSE ? "课表" : "日程");
    }

    private void inItData() {
        String ttType;
        // The server's ttType is "2" for courses and "1" for everything else.
        ttType = type == COURSE ? "2" : "1";
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[3];
        params[0] = new OkHttpClientManager.Param("appInterface", "getTimetable");
        params[1] = new OkHttpClientManager.Param("uid", "" + CommonUtils.getUserId(this));
        params[2] = new OkHttpClientManager.Param("ttType", ttType);
        doInternetWork(DOLOADDATA, params);
    }


    /**
     * requestType travels through the async callback to parseJson, which uses it to choose between
     * a refresh and a first load.
     */
    private void doInternetWork(final int requestType, OkHttpClientManager.Param[] params) {
        addDialog();
        OkHttpClientManager.postAsyn("http://app.service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {


            @Override
            public void onError(Request request, Exception e) {
                removeDialog();
                ToastUtil.show("网络连接异常,请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                removeDialog();
                parseJson(response, requestType);
            }
        }, params);
    }

    private void parseJson(String response, int requestType) {
        scheduleBean = GsonTools.changeGsonToBean(response, ScheduleBean.class);
        // msgJson is read before the response code is checked; on failure the toast shows and the
        // adapter is left unchanged.
        msgJson = scheduleBean.getMsgJson();
        if (!TextUtils.equals("40000", scheduleBean.getResponseCode())) {
            ToastUtil.show("加载失败");
            return;
        }
        // A refresh updates the existing adapter's list in place. A first load, or a refresh
        // before any adapter exists, builds a new adapter and attaches the click handler.
        if (scheduleAdapter != null && requestType == DOREFRESH) {
            scheduleAdapter.bean = msgJson;
            scheduleAdapter.notifyDataSetChanged();
        } else {
            scheduleAdapter = new ScheduleAdapter(this, msgJson);
            lvScheduleList.setAdapter(scheduleAdapter);
            lvScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ScheduleActivity.this, ScheduleDetialActivity.class);
                    // Passes the whole bean, so the detail screen picks the entry at position
                    // itself.
                    intent.putExtra("scheduleBean", scheduleBean);
                    intent.putExtra("position", position);
                    // Maps an unknown type to SCHEDULE, so the detail screen only ever sees COURSE
                    // or SCHEDULE.
                    intent.putExtra("type", type == COURSE ? COURSE : SCHEDULE);
                    startActivityForResult(intent, 1);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one used when the detail screen is opened. Only RESULT_OK
        // triggers a reload with the same parameters as inItData.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d("TAG", "onActivityResult: 是否刷新了网络");
            String ttType;
            ttType = type == COURSE ? "2" : "1";

            OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[3];
            params[0] = new OkHttpClientManager.Param("appInterface", "getTimetable");
            params[1] = new OkHttpClientManager.Param("uid", "" + CommonUtils.getUserId(this));
            params[2] = new OkHttpClientManager.Param("ttType", ttType);
            doInternetWork(DOREFRESH, params);


        }
    }

}
