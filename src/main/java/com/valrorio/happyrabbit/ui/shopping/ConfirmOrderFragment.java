/*
 * Shows the product being ordered and the user's masked phone number, and on the pay button asks
 * the server for payment details, then opens PaymentActivity with them. The product arrives in the
 * fragment arguments, and the phone number and user id come from CommonUtils when the view is
 * created. A click shows a loading dialog, and getPayInfo posts the request. Each callback hides
 * the dialog, then either launches the payment screen or shows a failure toast.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.entities.PayInfo;
import com.valrorio.happyrabbit.entities.Product;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;

public class ConfirmOrderFragment extends LoadingFragment {
    ImageView mProductIconView;
    TextView mProductNameView;
    TextView mProductPriceView;
    TextView mValidPeriodView;
    TextView mClassCountView;
    TextView mPhoneNumView;
    TextView mProductBadgeView;
    TextView mPayTipView;
    Button mPayButton;
    Product mProductInfo;
    /**
     * Filled only by parsePayInfo on a successful response, then passed on to PaymentActivity.
     */
    PayInfo mPayInfo;
    String mPhoneNum;
    int mUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.confirm_order_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mProductInfo = getArguments().getParcelable(ProductDetailActivity.PRODUCT_INFO);
        // Read before setupViews, which shows this number in masked form.
        mPhoneNum = CommonUtils.getPhoneNum(getContext());
        setupViews(view, mProductInfo);
        // Used only when the pay button is pressed, as the uid request parameter.
        mUid = CommonUtils.getUserId(getContext());
    }

    private void setupViews(View rootView, Product product) {
        mProductIconView = (ImageView) rootView.findViewById(R.id.icon_view);
        PicUtils.setPicIntoView(getContext(), mProductInfo.getIcon(), mProductIconView);
        mProductBadgeView = (TextView) rootView.findViewById(R.id.badge_view);
        mProductBadgeView.setVisibility(product.isPurchased() ? View.VISIBLE : View.INVISIBLE);

        mPhoneNumView = (TextView) rootView.findViewById(R.id.phone_num_view);
        mPhoneNumView.setText(maskPhoneNum(mPhoneNum));

        mPayTipView = (TextView) rootView.findViewById(R.id.pay_tip_view);
        mPayTipView.setText(Html.fromHtml(getString(R.string.pay_tip)));

        mProductIconView = (ImageView) rootView.findViewById(R.id.icon_view);
        mProductNameView = (TextView) rootView.findViewById(R.id.name_view);
        mProductNameView.setText(product.getProductName());

        mProductPriceView = (TextView) rootView.findViewById(R.id.price_view);
        mProductPriceView.setText(product.getPrice() + "元");

        mValidPeriodView = (TextView) rootView.findViewById(R.id.valid_period_view);
        mValidPeriodView.setText(product.getValidDate() + "年");

        mClassCountView = (TextView) rootView.findViewById(R.id.class_count_view);
        mClassCountView.setText(product.getClassHour() + "课时");

        mPayButton = (Button) rootView.findViewById(R.id.pay_button);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment();
            }
        });
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until one of getPayInfo's callbacks hides it.
                showLoadingDialog("正在加载中");
                getPayInfo();
            }
        });
    }

    private void startPayment() {

    }

    // Masks the middle digits of the phone number with asterisks
    private String maskPhoneNum(String phoneNum) {
        if(!phoneNum.isEmpty()){
            StringBuilder builder = new StringBuilder(phoneNum);
            builder.replace(4, 7, "***");
            phoneNum = builder.toString();
        }
        return phoneNum;
    }

    private void getPayInfo() {
        String interfaceName = "get_purchase";
        String urlStr = "https://app.example/happy/openapi/user?";
        // The request carries the interface name, the user id and the product id, each converted
        // to a string.
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("appInterface", interfaceName),
                new OkHttpClientManager.Param("uid", mUid + ""),
                new OkHttpClientManager.Param("productId", mProductInfo.getId() + "")
        };
        OkHttpClientManager.postAsyn(urlStr, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
                showOrderFailed();
            }

            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                // A response that parses but lacks the success code gets the same failure toast as
                // a network error.
                if(parsePayInfo(response)){
                    PaymentActivity.start(getContext(), mPayInfo);
                }else{
                    showOrderFailed();
                }
            }
        }, params);
    }

    private boolean parsePayInfo(String json) {
        // The TypeToken subclass keeps the generic PayInfo type at runtime, which Gson needs to
        // deserialize the inner object as a PayInfo.
        Type type = new TypeToken<BaseBean<PayInfo>>(){}.getType();
        BaseBean<PayInfo> payInfoBean = new Gson().fromJson(json, type);
        String responseCode = payInfoBean.getResponseCode();
        // Only the response code "40000" counts as success; any other code returns false and
        // leaves mPayInfo as it was.
        if (responseCode.equals("40000")) {
            mPayInfo = payInfoBean.getMsgJson();
            // Price and icon are copied from the product because the payment screen displays them
            // from PayInfo.
            mPayInfo.setPrice(mProductInfo.getPrice());
            mPayInfo.setIcon(mProductInfo.getIcon());
            return true;
        }else{
            return false;
        }

    }

    private void showOrderFailed() {
        CommonUtils.showToast(getContext(), "提交订单失败");
    }
}
