/*
 * Hosts two notice lists in one container and switches between them with two tabs, showing one and
 * hiding the other. The fragments are found by tag after a recreation and are only built when
 * absent; each is told its list type through its arguments. A receiver, registered at the end of
 * onCreate and unregistered in onDestroy, passes each JPush notification-received broadcast to
 * both lists, the hidden one included.
 */
package com.valrorio.happyrabbit.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.BaseActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * The system and branch notice lists, one shown at a time; a new push message reloads both.
 */
public class NotifyActivity extends BaseActivity {

    public interface OnNewNotifyListener {
        void onNewNotify();
    }

    private NotifyListFragment mSystemFragment;
    private NotifyListFragment mBranchFragment;
    private View mSystemTab;
    private View mBranchTab;

    /**
     * Runs on the main thread for each matching broadcast and reads both fragment fields, which
     * onCreate sets before registering it.
     */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSystemFragment.onNewNotify();
            mBranchFragment.onNewNotify();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        setTitleText("通知");
        setPageName("通知");
        FragmentManager manager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores both lists under these tags,
        // so reusing them keeps a second pair from stacking in the container.
        mSystemFragment = (NotifyListFragment) manager.findFragmentByTag("system");
        mBranchFragment = (NotifyListFragment) manager.findFragmentByTag("branch");
        // Both lists are added in the same transaction below, so the system list alone stands for
        // the pair.
        if (mSystemFragment == null) {
            mSystemFragment = newList(NotifyListFragment.TYPE_SYSTEM);
            mBranchFragment = newList(NotifyListFragment.TYPE_BRANCH);
            // commitNow attaches both right away, so the show/hide transaction in showList finds
            // them already added.
            manager.beginTransaction()
                    .add(R.id.notify_container, mSystemFragment, "system")
                    .add(R.id.notify_container, mBranchFragment, "branch")
                    .commitNow();
        }
        mSystemTab = findViewById(R.id.system_notify_tab);
        mBranchTab = findViewById(R.id.branch_notify_tab);
        mSystemTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(true);
            }
        });
        mBranchTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(false);
            }
        });
        showList(true);
        registerReceiver(mPushReceiver, new IntentFilter(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mPushReceiver);
        super.onDestroy();
    }

    private NotifyListFragment newList(int type) {
        NotifyListFragment fragment = new NotifyListFragment();
        Bundle args = new Bundle();
        args.putInt(NotifyListFragment.MESSAGE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private void showList(boolean system) {
        // The tab of the list being shown is disabled and the other enabled, so a press on the
        // current tab does nothing; e.g. showList(false) enables the system tab and disables the
        // branch tab.
        mSystemTab.setEnabled(!system);
        mBranchTab.setEnabled(system);
        getSupportFragmentManager().beginTransaction()
                .show(system ? mSystemFragment : mBranchFragment)
                .hide(system ? mBranchFragment : mSystemFragment)
                .commit();
    }
}
