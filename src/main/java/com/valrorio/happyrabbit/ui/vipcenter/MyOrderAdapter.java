/*
 * Feeds a list of order entries into a RecyclerView, one order_item row per entry. Each holder
 * binds its views once through ButterKnife when created. onBindViewHolder then copies the entry's
 * id, product name, price, years, pay time, completion status and cover image into those views.
 * The list given to the constructor is kept by reference, and its size is the item count.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.OrderBean;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.valrorio.happyrabbit.utilites.UIUtil;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
    /**
     * Holds the caller's list reference; it must be non-null before the RecyclerView asks for the
     * count.
     */
    public List<OrderBean.MsgJsonBean> datas = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_cover)
        public ImageView mcover;
        @Bind(R.id.order_number)
        public TextView ordernumber;
        @Bind(R.id.name)
        public TextView name;
        @Bind(R.id.price)
        public TextView price;
        @Bind(R.id.druation)
        public TextView druation;
        @Bind(R.id.time)
        public TextView time;
        @Bind(R.id.progress)
        public TextView progress;

        public ViewHolder(View view) {
            super(view);
            // Views are looked up once per holder and reused each time the row is rebound.
            ButterKnife.bind(this, view);
        }
    }

    public MyOrderAdapter(List<OrderBean.MsgJsonBean> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final OrderBean.MsgJsonBean msgJsonBean = datas.get(position);
        viewHolder.ordernumber.setText(msgJsonBean.getId());
        viewHolder.name.setText(msgJsonBean.getProductName());
        // The price goes through CommonUtils.doubleTrans before the "元" suffix is added.
        viewHolder.price.setText(CommonUtils.doubleTrans(msgJsonBean.getPrice()) + "元");
        viewHolder.druation.setText(msgJsonBean.getYears());
        viewHolder.time.setText(msgJsonBean.getPayTimestr());
        viewHolder.progress.setText(msgJsonBean.getCompleteStatus());
        // The cover is loaded with UIUtil's context rather than the row view's own context.
        PicUtils.setPicIntoView(UIUtil.getContext(), msgJsonBean.getProductImage(), viewHolder.mcover);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
