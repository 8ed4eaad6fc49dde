/*
 * Drives the document list, PDF viewer and survey screens through Robolectric against the test
 * backend, checking download, pause and resume, the storage permission flow, error toasts and page
 * memory. openList signs in, grants storage, starts DocListActivity with the extras for one list
 * type and waits until its RecyclerView shows one row. The tests then tap that row and poll the
 * row's status text or backend counters, since those change off the test thread. The pause test
 * points the document's docPath at a local HttpServer that stalls mid-body, so one tap can pause
 * and the next resumes with a Range request. Backend data, read through find and changed only
 * under synchronized(backend), and the file at PDF/1 under external storage are the shared state.
 */
package com.valrorio.happyrabbit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrorio.happyrabbit.multithreaddownload.DownloadManager;
import com.valrorio.happyrabbit.ui.schedule.DocListActivity;
import com.valrorio.happyrabbit.ui.schedule.PdfViewActivity;
import com.valrorio.happyrabbit.ui.schedule.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest extends BackendTestBase {
    /**
     * Opens the document list of timetable 1 with the extras the detail screen sends for the row,
     * and waits for its one row.
     */
    private RecyclerView openList(int dataType, int nameId, int resId) throws Exception {
        signIn();
        // Storage is granted up front so a tap downloads at once instead of asking for permission;
        // the grant-after-tap test denies it again after this helper returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extras match what the detail screen sends: dataType 0 lists documents and 4 lists
        // surveys in these tests, and course_id "1" selects timetable 1.
        Intent intent = new Intent(context(), DocListActivity.class).putExtra("name", context().getString(nameId))
                .putExtra("resId", resId).putExtra("datatype", dataType).putExtra("course_id", "1");
        // setup() runs the activity through create, start and resume, which starts the list
        // request.
        DocListActivity activity = Robolectric.buildActivity(DocListActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyle_view);
        // The list fills asynchronously; waiting for exactly one child means the backend's single
        // row is bound before callers read getChildAt(0).
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        return list;
    }

    /**
     * Polls the row's status TextView until it equals the given text, because download state is
     * posted from worker threads.
     */
    private void waitForStatus(final View row, final String status) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status.equals(text(row, R.id.status));
            }
        });
    }

    private static String pages(Activity viewer) {
        return text(viewer, R.id.pages);
    }

    /**
     * Reads the stub PDF from the working directory, the same bytes the backend serves, so a
     * finished download can be compared byte for byte.
     */
    private static byte[] lectureBytes() throws Exception {
        return Files.readAllBytes(Paths.get("stubs", "files", "lecture.pdf"));
    }

    @Test
    public void downloadedLectureOpensInTheViewerWhichRemembersThePage() throws Exception {
        // Expected save path: external storage, then PDF, then the course id 1, then the file
        // name.
        File lecture = new File(Environment.getExternalStorageDirectory(), "PDF/1/lecture.pdf");
        RecyclerView list = openList(0, R.string.doc, R.drawable.icon_coursedoc);
        View row = list.getChildAt(0);
        assertEquals("课程讲义", text(row, R.id.doc_name));
        // The first tap on a row with no local file starts the download.
        row.performClick();
        waitForStatus(row, "下载完成");
        assertArrayEquals(lectureBytes(), Files.readAllBytes(lecture.toPath()));
        // The backend's download count for document 1 rises to 1 once the app reports the
        // download, which happens asynchronously, so it is polled.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("docs", "id", "1").get("downNum").getAsInt() == 1;
            }
        });

        // A tap on a row whose file is already downloaded opens the viewer instead, passing the
        // local absolute path as the url extra.
        row.performClick();
        Intent open = shadowOf((DocListActivity) list.getContext()).getNextStartedActivity();
        assertEquals(PdfViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(lecture.getAbsolutePath(), open.getStringExtra("url"));
        ActivityController<PdfViewActivity> viewer = Robolectric.buildActivity(PdfViewActivity.class, open).setup();
        // The stub PDF has three pages and the viewer starts on the first.
        assertEquals("1/3", pages(viewer.get()));
        View pdf = viewer.get().findViewById(R.id.pdfView);
        // A horizontal swipe from x 300 to x 50 at the same y within 100 ms turns to the next
        // page, so 1/3 becomes 2/3.
        long now = SystemClock.uptimeMillis();
        pdf.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals("2/3", pages(viewer.get()));
        // Tearing the viewer down saves the current page in the downloadInfo preferences under the
        // file name plus "page", here "lecture.pdfpage" = 2.
        viewer.pause().stop().destroy();
        assertEquals(2, context().getSharedPreferences("downloadInfo", Context.MODE_PRIVATE).getInt("lecture.pdfpage", 0));

        // A new viewer on the same intent reads that key back and opens on page 2.
        PdfViewActivity again = Robolectric.buildActivity(PdfViewActivity.class, open).setup().get();
        assertEquals("2/3", pages(again));
    }

    @Test
    public void grantingStorageAfterTheTapDownloadsTheTappedDocument() throws Exception {
        // openList grants storage; it is denied after the list is shown so the tap itself finds
        // the permission missing.
        RecyclerView list = openList(0, R.string.doc, R.drawable.icon_coursedoc);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        list.getChildAt(0).performClick();
        DocListActivity activity = (DocListActivity) list.getContext();
        // The tap asks for both storage permissions, in the same order as the array.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(storage, request.requestedPermissions);

        // The system grants and answers the activity with the request code it was asked with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(request.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // No second tap follows: the grant callback must download the document tapped earlier,
        // shown by its download count reaching 1.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find("docs", "id", "1").get("downNum").getAsInt() == 1;
            }
        });
    }

    @Test
    public void documentAndSurveyAnswersThatAreNotJsonShowAServerError() throws Exception {
        signIn();
        // Every backend answer becomes an HTML error page, so the app's JSON parsing of the list
        // answer fails.
        answerEverythingWith("<html><body>502 Bad Gateway</body></html>");
        // Type 0 covers the document request and 4 the survey request; the toast history is reset
        // each round so the wait cannot match the previous round's toast.
        for (int dataType : new int[]{0, 4}) {
            ShadowToast.reset();
            Robolectric.buildActivity(DocListActivity.class, new Intent(context(), DocListActivity.class)
                    .putExtra("name", context().getString(R.string.doc)).putExtra("resId", R.drawable.icon_coursedoc)
                    .putExtra("datatype", dataType).putExtra("course_id", "1")).setup();
            waitForToast("服务器异常");
        }
    }

    @Test
    public void viewerRefusesAFileThatIsNotAPdf() {
        // A PNG from the stubs is passed as the file; the viewer must toast the format error and
        // leave the page counter blank.
        Intent intent = new Intent(context(), PdfViewActivity.class)
                .putExtra("url", new File("stubs/files/avatar1.png").getAbsolutePath()).putExtra("docName", "avatar1.png");
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        assertEquals("打开文件失败,文件格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", pages(viewer));
    }

    @Test
    public void tapDuringDownloadPausesAndTheNextTapResumesWithARange() throws Exception {
        final byte[] bytes = lectureBytes();
        // Bytes served before the stall; the pause must land after these are read.
        final int sent = 600;
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // Captures the Range header on the server's handler thread so the test thread can assert
        // on it later.
        final String[] range = new String[1];
        final File lecture = new File(Environment.getExternalStorageDirectory(), "PDF/1/lecture.pdf");
        // Port 0 lets the system choose a free port, read back through getAddress().
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/lecture.pdf", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // A request without Range gets a 200 with the full length declared, 600 bytes, a
                // wait for the pause, 16 more bytes, then a wait until the test ends. A request
                // with Range gets a 206 with the rest of the file.
                String asked = exchange.getRequestHeaders().getFirst("Range");
                exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
                OutputStream out = exchange.getResponseBody();
                try {
                    if (asked == null) {
                        exchange.sendResponseHeaders(200, bytes.length);
                        out.write(bytes, 0, sent);
                        out.flush();
                        paused.await(10, TimeUnit.SECONDS);
                        // a few more bytes, so the reader sees its pause after this read
                        out.write(bytes, sent, 16);
                        out.flush();
                        done.await(10, TimeUnit.SECONDS);
                    } else {
                        range[0] = asked;
                        // For "bytes=616-", "bytes=" is six characters, so substring(6, 9) gives
                        // 616.
                        int from = Integer.parseInt(asked.substring(6, asked.indexOf('-')));
                        exchange.getResponseHeaders().set("Content-Range",
                                "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                        // Content length is the remaining count, total minus from.
                        exchange.sendResponseHeaders(206, bytes.length - from);
                        out.write(bytes, from, bytes.length - from);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    // For the first request this runs only after done is released or its wait
                    // times out, so the stalled connection stays open while the test pauses and
                    // resumes.
                    exchange.close();
                }
            }
        });
        // the resumed request must not wait for the paused one's handler
        ExecutorService executor = Executors.newCachedThreadPool();
        slow.setExecutor(executor);
        slow.start();
        try {
            final String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/lecture.pdf";
            // The backend serves from its own threads and reads this data, so the change is made
            // under its lock.
            synchronized (backend) {
                find("docs", "id", "1").addProperty("docPath", url);
            }
            final View row = openList(0, R.string.doc, R.drawable.icon_coursedoc).getChildAt(0);
            row.performClick();
            // Waits until the row shows the downloading status and the manager has recorded
            // exactly 600 finished bytes, so the pause tap comes after the first chunk is
            // consumed.
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "下载中".equals(text(row, R.id.status))
                            && DownloadManager.getInstance().getDownloadProgress(url).getFinished() == sent;
                }
            });
            // This tap pauses. Releasing the latch afterwards lets 16 more bytes arrive, which the
            // reader writes before it sees the pause, leaving 616 bytes on disk.
            row.performClick();
            paused.countDown();
            waitForStatus(row, "暂停");
            assertEquals(sent + 16, lecture.length());

            // The third tap resumes from the bytes on disk, so the request carries "bytes=616-"
            // and the 206 body completes the file.
            row.performClick();
            waitForStatus(row, "下载完成");
            assertEquals("bytes=" + (sent + 16) + "-", range[0]);
            assertArrayEquals(bytes, Files.readAllBytes(lecture.toPath()));
        } finally {
            // Releases any handler still waiting, stops the server without delay and interrupts
            // the pool's threads.
            done.countDown();
            slow.stop(0);
            executor.shutdownNow();
        }
    }

    @Test
    public void surveyRowOpensTheSurveyPage() throws Exception {
        // Type 4 lists surveys; the one row is the course survey.
        RecyclerView list = openList(4, R.string.course_survey, R.drawable.icon_coursesearch);
        View row = list.getChildAt(0);
        assertEquals("课程满意度调查", text(row, R.id.doc_name));
        row.performClick();
        Intent intent = shadowOf((DocListActivity) list.getContext()).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // The survey link is built from the backend's port and the survey id 1.
        String url = "http://127.0.0.1:" + backend.getPort() + "/survey?id=1";
        assertEquals(url, intent.getStringExtra("url"));
        // SurveyActivity shows the survey name as its title and loads the link in its WebView.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        assertEquals("课程满意度调查", text(survey, R.id.title_text));
        assertEquals(url, shadowOf((WebView) survey.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
