/*
 * Shows an order's icon, price and number, and lets the user pick a payment method from a list and
 * start that method's pay action within a fifteen-minute window. The PayInfo comes from the
 * fragment arguments. The picked list position is kept in mSelectPayToolIndex and looked up in
 * mPayToolList when the pay button is pressed. A CountDownTimer updates the remaining time each
 * second; when it runs out, it swaps the countdown for the reorder layout and disables the pay
 * button. The timer is cancelled when the fragment is destroyed.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.PayInfo;
import com.valrorio.happyrabbit.entities.PayToolItem;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.PicUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PaymentFragment extends LoadingFragment {
    ImageView mOrderIconView;
    TextView mOrderNumView;
    Button mPayButton;
    TextView mPriceView;
    TextView mCountDownView;
    View mCountDownLayout;
    View mReorderLayout;
    ListView mPayToolListView;
    private PayInfo mPayInfo;
    List<PayToolItem> mPayToolList;
    CountDownTimer mCountDownTimer;
    /**
     * 15 * 60 * 1000 = 900000 milliseconds, which is fifteen minutes.
     */
    private static int COUNT_DOWN_TIME = 15 * 60 * 1000;
    /**
     * -1 means no payment method has been picked yet; any other value is an index into
     * mPayToolList.
     */
    private int mSelectPayToolIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPayInfo = getArguments().getParcelable(PaymentActivity.PAY_INFO);
        mPayToolListView = (ListView) view.findViewById(R.id.pay_tool_list_view);
        mOrderIconView = (ImageView) view.findViewById(R.id.order_icon_view);
        PicUtils.setPicIntoView(getContext(), mPayInfo.getIcon(), mOrderIconView);

        mPriceView = (TextView) view.findViewById(R.id.order_price_view);
        mPriceView.setText(mPayInfo.getPrice() + "元");

        mOrderNumView = (TextView) view.findViewById(R.id.order_number_view);
        mOrderNumView.setText(mPayInfo.getOrderNumber());

        mCountDownView = (TextView) view.findViewById(R.id.count_down_view);

        mCountDownLayout = view.findViewById(R.id.count_down_layout);

        mReorderLayout = view.findViewById(R.id.re_order_layout);

        mPayButton = (Button) view.findViewById(R.id.pay_button);


        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing pay before choosing a method only shows a toast asking for one.
                if (mSelectPayToolIndex == -1) {
                    CommonUtils.showToast(getContext(), "请选择支付方式");
                } else {
                    mPayToolList.get(mSelectPayToolIndex).action.startPay();
                }

            }
        });

        // The list must exist before the adapter is set, since the adapter's getCount reads
        // mPayToolList.
        initPayToolItems();
        mPayToolListView.setAdapter(new PayToolAdapter());
        mPayToolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPayToolIndex = position;
            }
        });

        // The timer must be created first, because startCountDown calls start on it.
        initTimer();
        startCountDown();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks and onFinish so they no longer update the views of a destroyed
        // fragment.
        mCountDownTimer.cancel();
    }

    private void initTimer() {
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimeOnView(millisUntilFinished);
            }

            // When time runs out, the countdown is hidden, the reorder layout is shown and the pay
            // button is disabled, so the order can no longer be paid from this screen.
            @Override
            public void onFinish() {
                mCountDownLayout.setVisibility(View.INVISIBLE);
                mReorderLayout.setVisibility(View.VISIBLE);
                mPayButton.setEnabled(false);
            }
        };
    }

    private void updateTimeOnView(long millisUntilFinished) {
        // The remaining milliseconds are formatted as a time after the epoch in UTC, so 899000
        // becomes "14:59". A zone with a half-hour offset would shift the minutes. Minutes and
        // seconds are enough because the countdown starts below one hour.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String time = formatter.format(millisUntilFinished);
        mCountDownView.setText(time);
    }

    private void startCountDown() {
        // Shows the full "15:00" at once, before the timer delivers its first tick.
        updateTimeOnView(COUNT_DOWN_TIME);
        mCountDownTimer.start();
    }

    private void initPayToolItems() {
        mPayToolList = new ArrayList<>();
        // The only pay tool added here, so the only selectable index is 0. Its action opens
        // XianFengPayActivity with the pay URL from PayInfo.
        PayToolItem.PayAction xianFengPayAction = new PayToolItem.PayAction() {
            @Override
            public void startPay() {
                XianFengPayActivity.start(getContext(), mPayInfo.getPayUrl());
            }
        };
        mPayToolList.add(new PayToolItem(R.drawable.xianfeng_pay_logo, "先锋支付", "支付由先锋提供", xianFengPayAction));

    }

    class PayToolAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPayToolList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPayToolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection relies on the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.pay_tool_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.payToolIconView = (ImageView) convertView.findViewById(R.id.pay_tool_icon_view);
                holder.payToolNameView = (TextView) convertView.findViewById(R.id.pay_tool_name_view);
                holder.payToolTipsView = (TextView) convertView.findViewById(R.id.pay_tool_tips_view);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.payToolIconView.setImageResource(mPayToolList.get(position).drawable);
            holder.payToolNameView.setText(mPayToolList.get(position).name);
            holder.payToolTipsView.setText(mPayToolList.get(position).tips);
            return convertView;
        }
    }

    class ViewHolder{
        ImageView payToolIconView;
        TextView payToolNameView;
        TextView payToolTipsView;
    }
}
