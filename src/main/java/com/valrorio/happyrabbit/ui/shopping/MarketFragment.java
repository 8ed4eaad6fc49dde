/*
 * Lists the products the server returns for the current user and opens the detail screen for a
 * tapped one. Each time the fragment resumes, getProducts posts a request while a loading dialog
 * is shown. The response is parsed into mProducts and the adapter is told to redraw. The adapter
 * and the click listener both read the mProducts field at call time, so assigning a new list is
 * enough for them to see it.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseListBean;
import com.valrorio.happyrabbit.entities.Product;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends LoadingFragment {
    ListView mProductListView;
    /**
     * Starts empty, so the list shows nothing until the first successful response, and is replaced
     * as a whole on each successful load.
     */
    List<Product> mProducts;
    ProductAdapter mAdapter;
    private int mUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.market_layout,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mProductListView = (ListView) view.findViewById(R.id.product_list_view);
        setupProductListView();
        // Set in onViewCreated, which runs before onResume, where getProducts sends it as the uid
        // parameter.
        mUid = CommonUtils.getUserId(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the products from the
        // server.
        getProducts();
        showLoadingDialog("正在努力加载中");
    }

    private void setupProductListView() {
        mProducts = new ArrayList<>();
        mAdapter = new ProductAdapter();
        mProductListView.setAdapter(mAdapter);
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the current mProducts, the same list the adapter draws
                // from.
                showProductDetails(mProducts.get(position));
            }
        });
    }

    private void getProducts() {
        String interfaceName = "getProduct";
        String urlStr = "https://app.example/happy/openapi/user?";
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("appInterface", interfaceName),
                new OkHttpClientManager.Param("uid", mUid + "")
        };
        OkHttpClientManager.postAsyn(urlStr, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
                // On a network failure the previously loaded list stays on screen.
                CommonUtils.showToast(getContext(), "网络连接异常,请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                hideLoadingDialog();
                parseProductList(response);
            }
        }, params);
    }

    private void parseProductList(String json) {
        Type type = new TypeToken<BaseListBean<Product>>(){}.getType();
        BaseListBean<Product> productListBean = new Gson().fromJson(json, type);
        String responseCode = productListBean.getResponseCode();
        // Only the code "40000" updates the list; any other code keeps the current products and
        // shows a load-failure toast.
        if (responseCode.equals("40000")) {
            mProducts = productListBean.getMsgJson();
            // Needed because the adapter keeps no copy: getCount and getView read mProducts
            // directly.
            mAdapter.notifyDataSetChanged();
        }else{
            CommonUtils.showToast(getContext(), "加载失败");
        }

    }

    private void showProductDetails(Product product) {
        ProductDetailActivity.start(getContext(), product);
    }

    class ProductAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return mProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is passed in. The ViewHolder stored in
            // the tag spares later calls from repeating findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.product_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_view);
                holder.badgeView = (TextView) convertView.findViewById(R.id.badge_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                holder.priceView = (TextView) convertView.findViewById(R.id.price_view);
                holder.validPeriodView = (TextView) convertView.findViewById(R.id.valid_period_view);
                holder.classCountView = (TextView) convertView.findViewById(R.id.class_count_view);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Product product = mProducts.get(position);
            // INVISIBLE rather than GONE keeps the badge's space in the row layout whether or not
            // the product was purchased.
            int badgeVisibility = product.isPurchased() ? View.VISIBLE : View.INVISIBLE;
            PicUtils.setPicIntoView(getContext(), product.getIcon(), holder.iconView);
            holder.badgeView.setVisibility(badgeVisibility);
            holder.nameView.setText(product.getProductName());
            holder.priceView.setText(product.getPrice() + "元");
            holder.validPeriodView.setText(product.getYears() + "年");
            holder.classCountView.setText(product.getClassHour() + "课时");
            return convertView;
        }
    }

    class ViewHolder{
        ImageView iconView;
        TextView badgeView;
        TextView nameView;
        TextView priceView;
        TextView validPeriodView;
        TextView classCountView;
    }
}
