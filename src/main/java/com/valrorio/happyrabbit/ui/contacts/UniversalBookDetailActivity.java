/*
 * Hosts UniversalBookDetailFragment and hands it the launch extras as arguments. It picks the page
 * name and title from the ShowType ordinal stored under SHOW_TYPE, which the fragment decodes
 * again from the same extras.
 */
package com.valrorio.happyrabbit.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrorio.happyrabbit.ui.BaseActivity;

public class UniversalBookDetailActivity extends BaseActivity {
    public static final String UNIVERSAL_BOOK_INFO = "universal_book_info";
    public static final String SHOW_TYPE = "show_type";
    public static final String UNIVERSAL_BOOK_PIC_URI = "universal_book_pic_uri";

    UniversalBookActivity.ShowType mShowType = UniversalBookActivity.ShowType.同学录;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        UniversalBookDetailFragment fragment = new UniversalBookDetailFragment();
        fragment.setArguments(data);
        // The stored int indexes ShowType.values(): 0 is 同学录, 1 is 讲师录, 2 is 已报名会员. A missing key
        // reads as 0. start has to be given a bundle, since without extras getExtras yields null
        // and this call fails.
        mShowType = UniversalBookActivity.ShowType.values()[data.getInt(UniversalBookDetailActivity.SHOW_TYPE)];
        if(mShowType == UniversalBookActivity.ShowType.已报名会员){
            setPageName("已报名会员");
        }else if(mShowType == UniversalBookActivity.ShowType.同学录){
            setPageName("同学录详情");
        }else{
            // Any other show type, that is 讲师录, gets this page name.
            setPageName("讲师录详情");
        }
        setupContentFragment(fragment);

        initTitle();
    }

    private void initTitle(){
        // Only 已报名会员 uses the constant's name as the title; both book types share the fixed detail
        // title.
        setTitleText(mShowType == UniversalBookActivity.ShowType.已报名会员?
                UniversalBookActivity.ShowType.已报名会员.name() : "详细信息" );
    }

    public static void start(Context context, Bundle data) {
        Intent intent = new Intent(context, UniversalBookDetailActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        context.startActivity(intent);
    }
}
