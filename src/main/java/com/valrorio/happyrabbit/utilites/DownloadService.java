/*
 * Downloads an APK from a URL passed in the start intent into a folder on external storage, and
 * shows its progress in one ongoing notification. onStartCommand posts the notification and starts
 * an AsyncTask whose background step calls downLoadFile. Progress goes through the listener to
 * publishProgress and comes back on the main thread to update the notification. When the task
 * ends, the notification becomes a tap-to-install entry on success or a failure notice, and the
 * service then stops itself.
 */
package com.valrorio.happyrabbit.utilites;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.valrorio.happyrabbit.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {
    /**
     * Single id shared by setup, progress, success and failure, so each notify call replaces the
     * same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 100;
    private NotificationManager mNotificationManager;
    // 保存文件的路径
    private static final String APK_SAVE_PATH = "";
    private static final String APK_NAME = "XingFuShe";
    private static final String APK_SUFFIX = ".apk";
    /**
     * Folder under the external storage root named after APK_NAME; both downLoadFile and
     * getInstallIntent build the file path from it, so the two always agree.
     */
    private String mApkSavePath;
    /**
     * onCreate sets it to the bare name, but onStartCommand replaces it with APK_NAME plus
     * APK_SUFFIX before any task runs.
     */
    private String mApkSaveName;
    // 下载apk的地址
    private String mApkUrl;
    /**
     * Kept so the progress, success and failure callbacks all update the same notification; each
     * of them does nothing while it is null.
     */
    NotificationCompat.Builder mNotificationBuilder;
    DownloadTask mDownloadTask;

    /**
     * Extra key under which callers must put the download URL in the start intent.
     */
    public static final String INTENT_DOWN_URL="download_url";

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mApkSavePath = Environment.getExternalStorageDirectory() + File.separator + APK_NAME;
        mApkSaveName = APK_NAME;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command overwrites mApkUrl and starts a new DownloadTask, which reads the
        // field itself when its background step begins.
        mApkUrl = intent.getStringExtra(INTENT_DOWN_URL);
        mApkSaveName = APK_NAME + APK_SUFFIX;
        // The builder must exist before the task starts, since the progress and result callbacks
        // skip their work while it is null.
        setUpNotification();
        mDownloadTask = new DownloadTask();
        mDownloadTask.execute();

        // Restarted after its process died, the service gets this intent, and so the URL, again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 设置Notification
     */
    private void setUpNotification() {
        // Maximum of 100 matches the 0 to 100 percentage from downLoadFile; ongoing keeps the user
        // from swiping the notification away mid-download.
        mNotificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle("应用升级")
                .setContentText("下载应用")
                .setProgress(100, 0, false)
                .setOngoing(true)
                .setTicker("开始下载");
        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());

    }

    /**
     * 在下载过程中更新进度
     *
     * @param percentage
     */
    private void onDownloadProgressUpdated(int percentage) {
        if (mNotificationBuilder != null) {
            mNotificationBuilder.setProgress(100, percentage, false)
                    .setContentText("正在下载 %" + percentage);
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        }
    }

    /**
     * 下载成功
     */
    private void onDownLoadSuccess() {
        if (mNotificationBuilder != null) {
            // Points at the file downLoadFile wrote; if that file is absent, an empty intent is
            // used instead.
            Intent intent = getInstallIntent();
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            mNotificationBuilder
                    .setAutoCancel(true)
                    .setTicker("下载成功")
                    .setContentText("下载成功 点击安装应用")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            // The notification outlives the service, and auto-cancel removes it once the user taps
            // it.
            stopSelf();
        }
    }

    /**
     * 下载失败
     */
    private void onDownLoadFailed() {
        if (mNotificationBuilder != null) {
            // Ongoing is cleared here so the user can dismiss the failure notice.
            mNotificationBuilder.setAutoCancel(true)
                    .setContentText("下载失败")
                    .setTicker("应用下载失败下载失败")
                    .setAutoCancel(true)
                    .setOngoing(false);
            mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
            stopSelf();
        }
    }

    /**
     * 获取安装Apk的Intent
     */
    private Intent getInstallIntent() {
        Intent intent;
        File apkfile = new File(mApkSavePath + File.separator + mApkSaveName);
        if (!apkfile.exists()) {
            intent = new Intent();
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file URI with the APK MIME type lets the system package installer open it.
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * 下载的asynTask
     */
    class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the listener hands each percentage to publishProgress,
            // which delivers it to onProgressUpdate on the main thread.
            return downLoadFile(mApkUrl, mApkSavePath, mApkSaveName, new ProgressUpdateListener() {
                @Override
                public void onProgressUpdate(int percentage) {
                    publishProgress(percentage);
                }
            });
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                onDownLoadSuccess();
            } else {
                onDownLoadFailed();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onDownloadProgressUpdated(values[0]);
        }
    }

    /**
     * Lets downLoadFile report progress without depending on the AsyncTask.
     */
    private interface ProgressUpdateListener {
        void onProgressUpdate(int percentage);
    }

    /**
     * 下载文件
     *
     * @param apkUrl  文件的URL地址
     * @param saveDir 保存文件的目录
     * @return 是否下载成功
     */
    private boolean downLoadFile(String apkUrl, String saveDir, String saveName, ProgressUpdateListener listener) {
        // Declared outside the try so the finally block can close whichever streams were opened
        // before a failure.
        InputStream is = null;
        BufferedInputStream bfis = null;
        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;
        try {
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // Total size reported by the server, used as the denominator for the percentage.
            int contentLength = conn.getContentLength();
            is = conn.getInputStream();
            bfis = new BufferedInputStream(is);
            File fileDir = new File(saveDir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(saveDir + File.separator + saveName);
            // Removes any earlier download so that no old content remains in the file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            bfos = new BufferedOutputStream(fos);
            int count = 0;
            byte buf[] = new byte[1024];
            int process = 0;
            int lastPercent = 0;
            while (true) {
                int len = bfis.read(buf);
                if (len < 0) {
                    break;
                }
                count += len;
                // Example: with contentLength 4096 and reads of 1024 bytes, count goes 1024, 2048,
                // 3072, 4096, giving 25, 50, 75 and 100.
                process = (int) (((float) count / contentLength) * 100);
                // Reports only when the percentage has risen by at least one point, so the
                // notification is not rebuilt on every chunk.
                if (process >= lastPercent + 1) {
                    if (listener != null) {
                        listener.onProgressUpdate(process);
                    }
                    lastPercent = process;
                }
                bfos.write(buf, 0, len);
            }
            // The finally block still runs after this return and closes the streams.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (fos != null) {
                    // The buffered wrapper is closed first so its pending bytes reach the file
                    // before the underlying stream closes.
                    bfos.close();
                    fos.close();
                }
                if (is != null) {
                    bfis.close();
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Returning here replaces the try's result, so a failure while closing is reported
                // as a failed download.
                return false;
            }
        }
    }


}
