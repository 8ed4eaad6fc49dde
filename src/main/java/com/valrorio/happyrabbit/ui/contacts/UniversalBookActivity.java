/*
 * Hosts one contacts list screen. When the activity is created it picks the fragment and page name
 * from the static mShowType, then shows that constant's name as the title.
 */
package com.valrorio.happyrabbit.ui.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrorio.happyrabbit.ui.BaseActivity;

public class UniversalBookActivity extends BaseActivity {
    public static final String TT_ID = "tt_id";
    public enum ShowType {
        同学录,
        讲师录,
        已报名会员,
    }
    /**
     * Static and read in onCreate, so a value meant for a launch has to be set before start; it
     * keeps its last value across launches and starts as 同学录.
     */
    public static ShowType mShowType = ShowType.同学录;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (mShowType) {
            case 同学录:
                setupContentFragment(new UniversalBookFragment());
                setPageName("同学录");
                break;
            case 讲师录:
                setupContentFragment(new LecturerBookFragment());
                setPageName("讲师录");
                break;
            case 已报名会员:
                // Only this case passes the launch extras on, as the fragment's arguments,
                // together with the post type 已报名会员.
                Intent intent = getIntent();
                Bundle data = intent.getExtras();
                UniversalBookFragment fragment = new UniversalBookFragment();
                fragment.mPostType = UniversalBookFragment.PostType.已报名会员;
                fragment.setArguments(data);
                setupContentFragment(fragment);
                setPageName("已报名会员");
                break;
            default:
                break;
        }

        initTitle();
    }
    private void initTitle(){
        // The title is the constant's own name, separate from the page name set in onCreate.
        setTitleText(mShowType.name());
    }

    /**
     * A null bundle starts the activity without extras.
     */
    public static void start(Context context, Bundle data) {
        Intent intent = new Intent(context, UniversalBookActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        context.startActivity(intent);
    }
}
