/*
 * Shows the signed-in user's orders in a vertical list. onCreate binds views, sets the layout
 * manager and title, then posts an asynchronous getOrder request with the user id. A loading
 * dialog is added before the request and removed in both the error and response callbacks. A reply
 * is parsed into OrderBean, and its order list goes to a new MyOrderAdapter.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.OrderBean;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.GsonTools;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.List;

public class MyOrderActivity extends BaseActivity {

    @Bind(R.id.rl_myorder)
    RecyclerView rlMyorder;
    private List<OrderBean.MsgJsonBean> msgJson;
    private MyOrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        ButterKnife.bind(this);
        // Sets the layout manager before any adapter arrives, since RecyclerView needs one to lay
        // out items.
        inIt();
        inItTitle();
        inItData();
    }

    private void inItTitle() {
        setTitleText("我的订单");
        setPageName("我的订单");
    }

    private void inItData() {
        // Item changes do not resize the list view itself, so RecyclerView can skip a full
        // relayout.
        rlMyorder.setHasFixedSize(true);
        //加载提示--加
        addDialog();
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[2];
        params[0] = new OkHttpClientManager.Param("appInterface", "getOrder");
        // The numeric user id is sent as text by concatenating it with an empty string.
        params[1] = new OkHttpClientManager.Param("uid", CommonUtils.getUserId(this)+"");
        OkHttpClientManager.postAsyn("http://api.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                //加载提示--减
                removeDialog();
                ToastUtil.show("网络连接异常,请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                //加载提示-减
                removeDialog();
                parseJson(response);
            }
        }, params);
    }

    private void parseJson(String json) {
        if (json != null) {
            OrderBean orderBean = GsonTools.changeGsonToBean(json, OrderBean.class);
            // A reply that fails to parse or lacks the order list shows a failure toast and leaves
            // the list empty. A null response is skipped without any message.
            if (orderBean == null || orderBean.getMsgJson() == null) {
                ToastUtil.show("加载失败");
                return;
            }
            msgJson = orderBean.getMsgJson();
            // Each parsed reply replaces any earlier adapter with a new one.
            mAdapter = new MyOrderAdapter(msgJson);
            rlMyorder.setAdapter(mAdapter);
        }
    }

    private void inIt() {
        rlMyorder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

}
