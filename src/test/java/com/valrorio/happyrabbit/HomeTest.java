/*
 * Checks MainActivity, the home screen: it sends the user to login when no user is saved, each
 * home entry starts its screen with the right type, and the update check offers a newer APK. In
 * the update path the dialog's confirm button starts DownloadService; the test then creates that
 * service itself and waits for notification 100 to report success before comparing the saved APK
 * with the stub file. Screens are inspected through Robolectric shadows of the next started
 * activity, service, dialog and log.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.ui.contacts.UniversalBookActivity;
import com.valrorio.happyrabbit.ui.login.LoginActivity;
import com.valrorio.happyrabbit.ui.notification.NotifyActivity;
import com.valrorio.happyrabbit.ui.schedule.ScheduleActivity;
import com.valrorio.happyrabbit.ui.shopping.MarketActivity;
import com.valrorio.happyrabbit.ui.vipcenter.VIPCenterActivity;
import com.valrorio.happyrabbit.utilites.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends BackendTestBase {

    @Test
    public void withoutSavedUserTheLauncherOpensLoginAndFinishes() {
        // With nothing signed in, MainActivity starts LoginActivity and finishes itself during
        // setup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachHomeEntryOpensItsScreen() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Schedule and course entries open the same ScheduleActivity, told apart by the type extra
        // 1 or 2; the default 0 would mean the extra was missing.
        assertEquals(1, click(activity, R.id.home_schedule, ScheduleActivity.class).getIntExtra("type", 0));
        assertEquals(2, click(activity, R.id.home_course, ScheduleActivity.class).getIntExtra("type", 0));
        // The lecturer and classmate entries select their mode through the static mShowType
        // instead of an extra, so the static field is read after each click.
        click(activity, R.id.home_lecturer, UniversalBookActivity.class);
        assertEquals(UniversalBookActivity.ShowType.讲师录, UniversalBookActivity.mShowType);
        // Classmates last leaves the static type at its default for other tests.
        click(activity, R.id.home_classmate, UniversalBookActivity.class);
        assertEquals(UniversalBookActivity.ShowType.同学录, UniversalBookActivity.mShowType);
        click(activity, R.id.home_notice, NotifyActivity.class);
        click(activity, R.id.home_market, MarketActivity.class);
        click(activity, R.id.home_vip_center, VIPCenterActivity.class);
    }

    @Test
    public void newerVersionOffersUpdateAndDownloadsTheApkWithNotification() throws Exception {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The version check is asynchronous; waits until an AlertDialog is the latest dialog and
        // showing.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // The title carries the APK size in KB with one decimal, for example "(1234.5KB)"; the
        // pattern accepts any number of integer digits.
        assertTrue(title.getText().toString().matches("检测到新版本 \\(\\d+\\.\\dKB\\)"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the click so the service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        String url = "http://127.0.0.1:" + backend.getPort() + "/files/happyrabbit-2.0.apk";
        assertEquals(url, service.getStringExtra("download_url"));

        // Only create() runs; onStartCommand is called by hand so its return value can be checked.
        DownloadService downloads = Robolectric.buildService(DownloadService.class, service).create().get();
        // Restarted after its process died, the service is handed the same intent again.
        assertEquals(Service.START_REDELIVER_INTENT, downloads.onStartCommand(service, 0, 1));
        final NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 100 carries the download progress; its text starts with the success message
        // once the APK is written.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification n = shadowOf(manager).getNotification(100);
                return n != null && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("下载成功");
            }
        });
        // The APK is saved as XingFuShe/XingFuShe.apk under external storage and must match the
        // stub byte for byte.
        File apk = new File(Environment.getExternalStorageDirectory(), "XingFuShe/XingFuShe.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "files", "happyrabbit-2.0.apk")),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void anUpdateAnswerThatIsNotJsonOffersNothing() throws Exception {
        signIn();
        // Every answer becomes an HTML error page, so the update answer cannot be parsed as JSON.
        answerEverythingWith("<html><body>502 Bad Gateway</body></html>");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A log entry under tag "fyd" marks that the update answer was handled; only then is it
        // safe to assert that no dialog appeared.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowLog.getLogsForTag("fyd").isEmpty();
            }
        });
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Taps the view, asserts the next started activity is the given class and returns its intent
     * for extra checks. getNextStartedActivity removes that intent, so each click is checked
     * exactly once.
     */
    private static Intent click(Activity activity, int id, Class<?> screen) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
