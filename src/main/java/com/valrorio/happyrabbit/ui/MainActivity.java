/*
 * Decides at launch whether a user is saved: without one it opens login and closes itself,
 * otherwise it shows the home grid and may check for an app update. Each grid entry shares one
 * click handler, which either starts a screen with an extra or sets a static display mode before
 * starting it. start() clears the task so the home screen becomes its only activity.
 */
package com.valrorio.happyrabbit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.contacts.UniversalBookActivity;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.ui.notification.NotifyActivity;
import com.valrorio.happyrabbit.ui.schedule.ScheduleActivity;
import com.valrorio.happyrabbit.ui.shopping.MarketActivity;
import com.valrorio.happyrabbit.ui.vipcenter.VIPCenterActivity;
import com.valrorio.happyrabbit.utilites.AppUpdateUtils;
import com.valrorio.happyrabbit.utilites.CommonUtils;

/**
 * The home screen and the app's start: without a saved user it goes to login.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once the member's info was saved, so the member centre fetches it again.
     */
    public static boolean isSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user id of -1 means nobody is signed in.
        if (CommonUtils.getUserId(this) == -1) {
            LoginActivity.start(this);
            // Finished so back from the login screen does not return here.
            finish();
            // Returns before setContentView, so the home views and the update check are skipped.
            return;
        }
        setContentView(R.layout.activity_main);
        showBackButton(false);
        setTitleText("首页");
        setPageName("首页");
        // These ids must exist in activity_main, as findViewById would return null and setting the
        // listener would throw.
        int[] entries = {R.id.home_schedule, R.id.home_course, R.id.home_classmate, R.id.home_lecturer,
                R.id.home_notice, R.id.home_market, R.id.home_vip_center};
        for (int entry : entries) {
            findViewById(entry).setOnClickListener(this);
        }
        // Reached only with a saved user, after the home screen is set up.
        AppUpdateUtils.updateAppIfNeed(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_schedule:
                // The same screen opens in two modes: type 1 from the schedule entry, 2 from the
                // course entry.
                startActivity(new Intent(this, ScheduleActivity.class).putExtra("type", 1));
                break;
            case R.id.home_course:
                startActivity(new Intent(this, ScheduleActivity.class).putExtra("type", 2));
                break;
            case R.id.home_classmate:
                // The list kind is passed through a static field, so it must be set before start
                // and holds for that screen until changed.
                UniversalBookActivity.mShowType = UniversalBookActivity.ShowType.同学录;
                UniversalBookActivity.start(this, null);
                break;
            case R.id.home_lecturer:
                UniversalBookActivity.mShowType = UniversalBookActivity.ShowType.讲师录;
                UniversalBookActivity.start(this, null);
                break;
            case R.id.home_notice:
                startActivity(new Intent(this, NotifyActivity.class));
                break;
            case R.id.home_market:
                startActivity(new Intent(this, MarketActivity.class));
                break;
            case R.id.home_vip_center:
                startActivity(new Intent(this, VIPCenterActivity.class));
                break;
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        // Clearing the task makes this the only activity, so back from home leaves the app rather
        // than returning to an earlier screen.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }
}
