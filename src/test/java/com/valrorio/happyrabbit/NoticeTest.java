/*
 * Exercises the notice screen's two tabbed lists under Robolectric against the test backend:
 * reading, opening and swipe-deleting a system notice, and reloading the branch list when a push
 * broadcast arrives. Each list lives in a fragment found by its tag, and every server round trip
 * is awaited by polling before the screen or the backend data is checked.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrorio.happyrabbit.entities.NotifyItem;
import com.valrorio.happyrabbit.ui.notification.NotifyActivity;
import com.valrorio.happyrabbit.ui.notification.NotifyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends BackendTestBase {

    @Test
    public void tappingANoticeReadsAndOpensItAndTheSwipeMenuDeletesOne() throws Exception {
        signIn();
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        final ListView list = list(activity, "system");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // The first notice starts unread and the second read; unread titles use the content colour
        // and read ones the label colour.
        assertEquals(Arrays.asList("系统升级通知", "端午节放假安排"), texts(list, R.id.notify_title_view));
        int unread = ContextCompat.getColor(activity, R.color.content_text_color);
        final int read = ContextCompat.getColor(activity, R.color.label_color);
        assertEquals(unread, title(list, 0).getCurrentTextColor());
        assertEquals(read, title(list, 1).getCurrentTextColor());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Writes the passed NotifyItem into a Parcel and reads it back through CREATOR, rewinding
        // to position 0 first since reading starts where writing stopped, so the extra is shown to
        // survive parcelling with its id intact.
        Parcel parcel = Parcel.obtain();
        ((NotifyItem) detail.getParcelableExtra(NotifyDetailActivity.NOTIFY)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(1, NotifyItem.CREATOR.createFromParcel(parcel).id);
        parcel.recycle();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening a notice marks it read both on the server, with member 1 in readBy, and
                // in the list, whose first title turns to the read colour.
                return holds("notices", "1", "readBy", 1) && title(list, 0).getCurrentTextColor() == read;
            }
        });
        NotifyDetailActivity shown = Robolectric.buildActivity(NotifyDetailActivity.class, detail).setup().get();
        assertEquals("系统升级通知", ((TextView) shown.findViewById(R.id.notify_title_view)).getText().toString());
        assertEquals("本周六凌晨系统升级，期间暂停服务。", ((TextView) shown.findViewById(R.id.detail_view)).getText().toString());

        // A leftward drag on the second row: down 10 px from the right edge, moves every 50 px out
        // to 200 px from it, then up, 190 px in all; the tap 50 px from the right edge lands in
        // the strip the drag uncovered. Idling the looper a second lets delayed work from the tap
        // run.
        View row = list.getChildAt(1);
        int y = row.getTop() + row.getHeight() / 2;
        int w = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
        for (int x = w - 50; x >= w - 200; x -= 50) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, w - 200, y);
        touch(list, MotionEvent.ACTION_DOWN, w - 50, y);
        touch(list, MotionEvent.ACTION_UP, w - 50, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return holds("notices", "2", "deletedBy", 1);
            }
        });
        // Only notice 2 is recorded as deleted by member 1 and dropped from the list; notice 1
        // stays in both.
        assertEquals(Arrays.asList("系统升级通知"), texts(list, R.id.notify_title_view));
        assertFalse(holds("notices", "1", "deletedBy", 1));
    }

    @Test
    public void branchTabShowsTheBranchNoticeAndAPushReloadsTheLists() throws Exception {
        signIn();
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        activity.findViewById(R.id.branch_notify_tab).performClick();
        final ListView list = list(activity, "branch");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        // Switching tabs hides the system fragment rather than removing it.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("system").isHidden());
        assertEquals(Arrays.asList("北京分社月度沙龙"), texts(list, R.id.notify_title_view));

        // Adds a fifth notice, type 2 for branch 1, to the backend's data while holding its lock,
        // since the backend answers requests on another thread.
        synchronized (backend) {
            backend.data().getAsJsonArray("notices").add(new Gson().fromJson("{\"id\":5,\"type\":\"2\",\"branchId\":1,"
                    + "\"sendTitle\":\"北京分社新年晚会\",\"sendTime\":\"2024-06-05 10:00:00\",\"sendContent\":\"晚会见。\","
                    + "\"readBy\":[],\"deletedBy\":[]}", JsonObject.class));
        }
        // Only the JPush notification-received action is broadcast, carrying no notice, so the
        // list must re-fetch from the server to show the new notice after the existing one.
        activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        assertEquals(Arrays.asList("北京分社月度沙龙", "北京分社新年晚会"), texts(list, R.id.notify_title_view));
    }

    private static ListView list(NotifyActivity activity, String tag) {
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.notify_list_view);
    }

    private static TextView title(ListView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.notify_title_view);
    }

    /**
     * Down time and event time are both now and metaState is 0; each event goes straight to the
     * list's dispatchTouchEvent and is then recycled back to the pool.
     */
    private static void touch(ListView list, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}
