/*
 * Opens a screen that shows one notice in a NotifyDetailFragment, titled by the notice type passed
 * in through start().
 */
package com.valrorio.happyrabbit.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrorio.happyrabbit.entities.NotifyItem;
import com.valrorio.happyrabbit.ui.BaseActivity;

public class NotifyDetailActivity extends BaseActivity {
    /**
     * Key for the notice both in the launching Intent and in the fragment arguments that
     * NotifyDetailFragment reads back.
     */
    public static final String NOTIFY = "notify";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        NotifyItem notify = intent.getParcelableExtra(NOTIFY);
        String title;
        // Only TYPE_BRANCH gets the branch title. Any other value, including -1 when the extra
        // is absent, gets the system title.
        if(intent.getIntExtra(NotifyListFragment.MESSAGE_TYPE, -1) == NotifyListFragment.TYPE_BRANCH) {
            title = "分社通知";
        } else {
            title = "系统消息";
        }
        // The notice is placed in new fragment arguments under the same NOTIFY key; the fragment
        // reads only these arguments, not the Intent.
        Bundle args = new Bundle();
        args.putParcelable(NOTIFY, notify);
        Fragment detailFragment = new NotifyDetailFragment();
        detailFragment.setArguments(args);
        setupContentFragment(detailFragment);
        setPageName(title);
        setTitleText(title);
    }

    /**
     * notifyType is stored under MESSAGE_TYPE, and only TYPE_BRANCH changes the title in onCreate.
     */
    public static void start(Context context, NotifyItem notify, int notifyType) {
        Intent intent = new Intent(context, NotifyDetailActivity.class);
        intent.putExtra(NotifyListFragment.MESSAGE_TYPE, notifyType);
        intent.putExtra(NOTIFY, notify);
        context.startActivity(intent);
    }
}
