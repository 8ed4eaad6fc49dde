/*
 * Runs the schedule screens under Robolectric against the test backend: opening a timetable from
 * the list, cancelling or joining it, viewing enrolled members, signing in by scanning a QR code,
 * and formatting time spans. openDetail signs in, opens the list for a type, checks a row's title
 * and time and builds the detail screen from the intent the row tap started; the list activity
 * stays in a field so a result can later be delivered back to it. Scanning is driven end to end: a
 * generated camera frame carrying a QR code is fed to the capture screen and its result handed to
 * the detail screen.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrorio.happyrabbit.ui.contacts.UniversalBookActivity;
import com.valrorio.happyrabbit.ui.schedule.ScheduleActivity;
import com.valrorio.happyrabbit.ui.schedule.ScheduleDetialActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends BackendTestBase {
    /** The list the last detail screen was opened from. */
    private ScheduleActivity schedules;

    /**
     * Opens ScheduleActivity with the type, waits for its list and taps the row, then starts the
     * detail screen with the intent the tap started.
     */
    private ScheduleDetialActivity openDetail(int type, int position, String title, String time) throws Exception {
        signIn();
        schedules = Robolectric.buildActivity(ScheduleActivity.class,
                new Intent(context(), ScheduleActivity.class).putExtra("type", type)).setup().get();
        // Waits until the adapter exists and every item has a laid-out row, so
        // getChildAt(position) below is valid.
        final ListView list = (ListView) schedules.findViewById(R.id.lv_scheduleList);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount();
            }
        });
        assertEquals(title, ((TextView) list.getChildAt(position).findViewById(R.id.title)).getText().toString());
        assertEquals(time, ((TextView) list.getChildAt(position).findViewById(R.id.time)).getText().toString());
        // The tap passes the position as the item id too.
        list.performItemClick(list.getChildAt(position), position, position);
        // The detail screen is started for a result, which is how the list later learns to reload.
        Intent detail = shadowOf(schedules).getNextStartedActivityForResult().intent;
        assertEquals(ScheduleDetialActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(ScheduleDetialActivity.class, detail).setup().get();
    }

    /**
     * Presses sign-in and waits for the scanner the press starts (from another thread).
     */
    private static Intent scan(ScheduleDetialActivity detail) throws Exception {
        detail.findViewById(R.id.btn_sign).performClick();
        final ShadowActivity shadow = shadowOf(detail);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the request in place; it is consumed only once it exists.
                return shadow.peekNextStartedActivityForResult() != null;
            }
        });
        return shadow.getNextStartedActivityForResult().intent;
    }

    @Test
    public void scheduleListOpensDetailWhereCancelEndsTheEnrolment() throws Exception {
        final ScheduleDetialActivity detail = openDetail(1, 0, "战略管理研修班（第一期）", "2099.06.01 09:00-06.02 17:00");
        // Timetable 1 starts with two members, member 1 among them, so the button offers
        // cancelling.
        assertEquals("2人", text(detail, R.id.joined_num));
        assertEquals("取消报名", text(detail, R.id.btn_cancle));
        detail.findViewById(R.id.btn_cancle).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1人".equals(text(detail, R.id.joined_num));
            }
        });
        // After the server confirms, the count drops by one, the button offers joining again,
        // sign-in is disabled and RESULT_OK is set for the list.
        assertFalse(holds("timetables", "1", "enrolled", 1));
        assertEquals("报名", text(detail, R.id.btn_cancle));
        assertFalse(detail.findViewById(R.id.btn_sign).isEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // 日程 is the member's own schedule: the reloaded list holds only the timetable still joined.
        shadowOf(schedules).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
        // Waits for the reload the result triggers before checking which rows remain.
        final ListView list = (ListView) schedules.findViewById(R.id.lv_scheduleList);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(list, R.id.title).equals(Arrays.asList("财务报表解读沙龙"));
            }
        });
    }

    @Test
    public void cancellingTooLateShowsTheReasonThenRefusesWithoutAsking() throws Exception {
        final ScheduleDetialActivity detail = openDetail(1, 1, "财务报表解读沙龙", "2020.09.12 09:00-09.12 12:00");
        // The first press reaches the server, which refuses with its reason; the second press is
        // refused at once with a different message, asserted without waiting, so no request is
        // made. Neither press changes the enrolment or the count.
        detail.findViewById(R.id.btn_cancle).performClick();
        waitForToast("已过取消报名时间，不能取消报名");
        detail.findViewById(R.id.btn_cancle).performClick();
        assertEquals("已过取消报名时间，不能取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(holds("timetables", "2", "enrolled", 1));
        assertEquals("2人", text(detail, R.id.joined_num));
    }

    @Test
    public void courseEnrolmentEnablesSignInAndListsTheMember() throws Exception {
        // Type 2 lists courses; timetable 3 is not yet joined, so sign-in starts disabled.
        final ScheduleDetialActivity detail = openDetail(2, 0, "领导力与团队建设", "2099.07.10 14:00-07.10 17:00");
        final Button join = (Button) detail.findViewById(R.id.btn_cancle);
        assertEquals("报名", join.getText().toString());
        assertFalse(detail.findViewById(R.id.btn_sign).isEnabled());
        join.performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The join button disables itself once the server's answer is applied, which is
                // the signal to check.
                return !join.isEnabled();
            }
        });
        assertTrue(holds("timetables", "3", "enrolled", 1));
        assertEquals("已报名", join.getText().toString());
        assertTrue(detail.findViewById(R.id.btn_sign).isEnabled());
        assertEquals("2人", text(detail, R.id.joined_num));

        // Tapping the member count opens the member book with the timetable id as the string extra
        // tt_id.
        detail.findViewById(R.id.num).performClick();
        Intent members = shadowOf(detail).getNextStartedActivity();
        assertEquals(UniversalBookActivity.class.getName(), members.getComponent().getClassName());
        assertEquals("3", members.getStringExtra("tt_id"));
        UniversalBookActivity book = Robolectric.buildActivity(UniversalBookActivity.class, members).setup().get();
        assertEquals("已报名会员", text(book, R.id.title_text));
        final ListView list = (ListView) book.findViewById(R.id.universal_book_list_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the adapter count and the laid-out rows must reach two before rows are
                // read.
                return list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
            }
        });
        assertEquals(Arrays.asList("张伟", "李娜"), Arrays.asList(
                ((TextView) list.getChildAt(0).findViewById(R.id.name_view)).getText().toString(),
                ((TextView) list.getChildAt(1).findViewById(R.id.name_view)).getText().toString()));
    }

    @Test
    public void scanningTheTimetablesCodeSignsIn() throws Exception {
        // Camera permission is granted up front so the sign-in press goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final ScheduleDetialActivity detail = openDetail(1, 0, "战略管理研修班（第一期）", "2099.06.01 09:00-06.02 17:00");
        final Button sign = (Button) detail.findViewById(R.id.btn_sign);
        Intent scan = scan(detail);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // The fake holder doesn't call its callbacks itself, so surfaceCreated is called by hand
        // to start capturing; iterating over a copy keeps the loop valid if a callback adds or
        // removes callbacks meanwhile.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The frame is decoded during this call: the capture screen has already finished,
        // returning the scanned text as the result extra.
        capture.onPreviewFrame(frameShowing("1;tt1-sign-7391"), Camera.open());
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("1;tt1-sign-7391", result.getStringExtra("result"));

        // Delivering the scan result makes the detail screen send the sign-in; once the server
        // accepts, the sign button disables itself and reads signed-in.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, result);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !sign.isEnabled();
            }
        });
        assertTrue(holds("timetables", "1", "signedIn", 1));
        assertEquals("已签到", sign.getText().toString());
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeOfAnotherTimetableOrAWrongKeyDoesNotSignIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScheduleDetialActivity detail = openDetail(1, 0, "战略管理研修班（第一期）", "2099.06.01 09:00-06.02 17:00");
        // The first code names another timetable and is rejected with no wait, so it is turned
        // down before any request; the second names timetable 1 with another key, so the test
        // waits for a second toast from the server's refusal.
        shadowOf(detail).receiveResult(scan(detail), Activity.RESULT_OK,
                new Intent().putExtra("result", "2;tt2-sign-2846"));
        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).receiveResult(scan(detail), Activity.RESULT_OK,
                new Intent().putExtra("result", "1;tt2-sign-2846"));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == 2;
            }
        });
        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
        assertFalse(holds("timetables", "1", "signedIn", 1));
        assertTrue(detail.findViewById(R.id.btn_sign).isEnabled());
    }

    @Test
    public void timeSpanNamesTheEndYearOnlyWhenItDiffers() {
        // Start and end in the same year print the end as month.day only; across a year boundary
        // the end gets its year too.
        assertEquals("2099.06.01 09:00-06.02 17:00", CommonUtils.getTime("2099-06-01 09:00:00", "2099-06-02 17:00:00"));
        assertEquals("2024.12.31 20:00-2025.01.01 02:30",
                CommonUtils.getTime("2024-12-31 20:00:00", "2025-01-01 02:30:00"));
    }

    /**
     * A 640x480 NV21 preview frame (white) with the QR code of text in its middle.
     */
    private static byte[] frameShowing(String text) throws Exception {
        // NV21 holds a full-size luminance plane followed by a half-size interleaved chroma plane:
        // 640*480*3/2 = 460800 bytes, the first 307200 being luminance. Filling with 255 makes
        // every pixel white, and dark modules are written as 0 into the luminance plane only.
        int width = 640;
        int height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // Centres the code: with the 300x300 matrix asked for, left = (640-300)/2 = 170 and top =
        // (480-300)/2 = 90, so module (x, y) lands at index (90+y)*640+170+x.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
