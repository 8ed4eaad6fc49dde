/*
 * Shows one product's details, passed in as a Parcelable argument. onViewCreated reads the Product
 * and keeps its image list. setUpViews then fills the title, price, validity, class hours and
 * description, sets up the buy button, and attaches a swipeable picture pager with a circle
 * indicator. The pager adapter reads the mProductPictures field, so that field must be set before
 * setUpViews attaches the adapter. Tapping buy passes the same Product on to ConfirmOrderActivity.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.Product;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * 产品详细页面
 */
public class ProductDetailFragment extends LoadingFragment {
    private ViewPager mProductPicturesView;
    private CirclePageIndicator mPageIndicator;
    private TextView mProductTitleView;
    private TextView mPriceView;
    private TextView mValidPeriodView;
    private TextView mClassCountView;
    private TextView mProductIntroTitle;
    private TextView mDividerLine;
    private TextView mProductIntroDetail;
    private Button mBuyNowButton;
    /**
     * Image addresses from the product. The adapter's page count and each page's picture both come
     * from this list, so it must be non-null before the adapter is attached.
     */
    private List<String> mProductPictures;
    private ProductPictureAdapter mProductPictureAdapter;
    private Product mProductInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.product_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The arguments must hold a Product under ProductDetailActivity.PRODUCT_INFO; nothing
        // checks for null, so a missing argument fails on the next line.
        mProductInfo = getArguments().getParcelable(ProductDetailActivity.PRODUCT_INFO);
        mProductPictures = mProductInfo.getImgList();
        setUpViews(view,mProductInfo);
    }

    private void setUpViews(View rootView, Product product) {
        mProductPicturesView = (ViewPager) rootView.findViewById(R.id.product_pictures_view);
        mPageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.page_indicator);
        mProductTitleView = (TextView) rootView.findViewById(R.id.product_title_view);
        mProductTitleView.setText(product.getProductName());
        mPriceView = (TextView) rootView.findViewById(R.id.price_view);
        // Units are appended as suffixes: a price of 99 shows as "99元", 2 years as "2年" and 48
        // class hours as "48课时".
        mPriceView.setText(product.getPrice()+"元");
        mValidPeriodView = (TextView) rootView.findViewById(R.id.valid_period_view);
        mValidPeriodView.setText(product.getYears()+"年");
        mClassCountView = (TextView) rootView.findViewById(R.id.class_count_view);
        mClassCountView.setText(product.getClassHour()+"课时");
        mProductIntroDetail = (TextView) rootView.findViewById(R.id.product_intro_detail);
        mProductIntroDetail.setText(product.getDescription());
        mBuyNowButton = (Button) rootView.findViewById(R.id.buy_now_button);
        //true的时候是灰色，是不可用
        mBuyNowButton.setEnabled(!mProductInfo.isPurchased());
        // A purchased product gets a disabled, relabelled button, so the click listener below only
        // fires for products not yet bought.
        mBuyNowButton.setText(mProductInfo.isPurchased() ? "已购买":"立即购买");
        mBuyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmOrderActivity.start(getContext(),mProductInfo);
            }
        });
        mProductPictureAdapter = new ProductPictureAdapter();
        mProductPicturesView.setAdapter(mProductPictureAdapter);
        // The indicator is given the pager only after the adapter is set, since it takes its page
        // count from the pager's adapter.
        mPageIndicator.setViewPager(mProductPicturesView);

    }

    /**
     * Builds one ImageView per picture on demand. The page view itself is returned as the key
     * object, which is why isViewFromObject compares by identity.
     */
    class ProductPictureAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return mProductPictures.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and then added by hand, because the pager
            // expects instantiateItem to add the page to the container.
            ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.product_picture_item, container, false);
            container.addView(imageView);
            PicUtils.setPicIntoView(getContext(),mProductPictures.get(position),imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem when the pager drops a page outside its
            // kept range.
            container.removeView((View)object);
        }
    }
}
