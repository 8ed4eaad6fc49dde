/*
 * download() registers a task by tag and a progress record by url, then runs the task on its own
 * thread; pause() only raises a flag the thread checks after connecting and after each buffer it
 * writes. The thread removes its tag through finish() when it completes, fails or pauses, so the
 * same tag can start again. mTasks, mInfos and every pause decision are guarded by the manager's
 * monitor, and events reach the main looper in the order they are reported.
 */
package com.valrorio.happyrabbit.multithreaddownload;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files over http, one thread per download, and reports to each download's
 * {@link CallBack} on the main thread. A paused download continues from the bytes already in its
 * file when the server accepts byte ranges, and starts over otherwise.
 */
public class DownloadManager {
    /**
     * Event codes posted by report and mapped to CallBack methods in its switch; each value must
     * stay distinct.
     */
    private static final int STARTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;
    private static final int PROGRESS = 3;
    private static final int COMPLETED = 4;
    private static final int PAUSED = 5;
    private static final int FAILED = 6;

    /**
     * Used for both connecting and each read, so a stalled stream fails after 15 seconds without
     * data.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DownloadManager sInstance;

    /**
     * Running downloads by tag.
     */
    private final Map<String, DownloadTask> mTasks = new HashMap<>();
    /**
     * Progress of every download started in this process, by url.
     */
    private final Map<String, DownloadInfo> mInfos = new HashMap<>();

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * Starts downloading request's url to its file. If a download with this tag is still running
     * it carries on (even if it was asked to pause) and reports to callBack from now on.
     */
    public synchronized void download(DownloadRequest request, String tag, CallBack callBack) {
        // A task stays in mTasks until finish removes it under this same lock, so a task found
        // here has not yet committed to pausing and clearing mPaused lets it go on.
        DownloadTask running = mTasks.get(tag);
        if (running != null) {
            running.mCallBack = callBack;
            running.mPaused = false;
            return;
        }
        // Keyed by url, not tag, so a later start of the same url reuses the record and its
        // mResumable flag.
        DownloadInfo info = mInfos.get(request.getUri());
        if (info == null) {
            info = new DownloadInfo();
            mInfos.put(request.getUri(), info);
        }
        DownloadTask task = new DownloadTask(request, tag, callBack, info);
        // Registered before the thread starts, so a pause right after download() already finds the
        // task.
        mTasks.put(tag, task);
        // Posted from the caller's thread before the worker exists, so onStarted always comes
        // before onConnecting.
        task.report(STARTED, null);
        new Thread(task, "download " + tag).start();
    }

    /**
     * Stops the download after its current read; it then reports onDownloadPaused.
     */
    public synchronized void pause(String tag) {
        DownloadTask task = mTasks.get(tag);
        if (task != null) {
            task.mPaused = true;
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask task : mTasks.values()) {
            task.mPaused = true;
        }
    }

    /**
     * @return the progress of a download of url started in this process, or null
     */
    public synchronized DownloadInfo getDownloadProgress(String url) {
        return mInfos.get(url);
    }

    private class DownloadTask implements Runnable {
        private final DownloadRequest mRequest;
        private final String mTag;
        private final DownloadInfo mInfo;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private volatile CallBack mCallBack;
        private volatile boolean mPaused;
        private volatile boolean mRangeSupport;

        DownloadTask(DownloadRequest request, String tag, CallBack callBack, DownloadInfo info) {
            mRequest = request;
            mTag = tag;
            mCallBack = callBack;
            mInfo = info;
        }

        @Override
        public void run() {
            report(CONNECTING, null);
            HttpURLConnection connection = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                File file = mRequest.getFile();
                // Continues only if the last run paused with range support and the file is still
                // there; for a 3000-byte file this asks for bytes=3000- below.
                long start = mInfo.mResumable && file.exists() ? file.length() : 0;
                // Cleared at once because only stopIfPaused sets it, so a completed or failed run
                // makes the next start begin at 0.
                mInfo.mResumable = false;
                connection = (HttpURLConnection) new URL(mRequest.getUri()).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // An unzipped body keeps the length and byte offsets those of the file.
                connection.setRequestProperty("Accept-Encoding", "identity");
                if (start > 0) {
                    connection.setRequestProperty("Range", "bytes=" + start + "-");
                }
                // Sends the request; a connect timeout or network error throws an IOException and
                // ends as onFailed.
                int code = connection.getResponseCode();
                // Only 200 and 206 go on; any other status fails with its code in the message.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // A server that ignores the range sends the whole file again.
                boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                // finished counts bytes in the file, so with append it begins at the existing
                // size.
                long finished = append ? start : 0;
                // Returns -1 when the server sends no length or the length exceeds the int range,
                // and the total is then treated as unknown.
                int length = connection.getContentLength();
                // Range support is proved by a 206 or announced by Accept-Ranges; it decides
                // whether a later pause can resume.
                mRangeSupport = code == HttpURLConnection.HTTP_PARTIAL
                        || "bytes".equalsIgnoreCase(connection.getHeaderField("Accept-Ranges"));
                mInfo.mFinished = finished;
                // The total is the whole file, not this response: resuming at 3000 with 7000 bytes
                // left gives 10000.
                mInfo.mLength = length < 0 ? -1 : finished + length;
                report(CONNECTED, null);
                // Lets a pause that arrived while connecting stop before anything is written.
                if (stopIfPaused()) {
                    return;
                }
                in = connection.getInputStream();
                // Without append the file is truncated, so a plain 200 after a range request
                // rewrites it from the start.
                out = new FileOutputStream(file, append);
                byte[] buffer = new byte[8192];
                int lastProgress = -1;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    finished += n;
                    mInfo.mFinished = finished;
                    long now = SystemClock.uptimeMillis();
                    // Reports when the whole percent changes or 500 ms have passed; while the
                    // length is unknown the percent stays 0, so only the timer fires. lastProgress
                    // starts at -1, so the first read always reports.
                    if (mInfo.getProgress() != lastProgress || now - lastReport >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgress = mInfo.getProgress();
                        lastReport = now;
                        report(PROGRESS, null);
                    }
                    // Checked after every write, so a pause stops within one 8192-byte read.
                    if (stopIfPaused()) {
                        return;
                    }
                }
                // A known total that is not reached means the stream ended early: 9500 of 10000
                // bytes fails rather than completing.
                if (mInfo.mLength >= 0 && finished < mInfo.mLength) {
                    throw new IOException("Connection closed after " + finished + " of " + mInfo.mLength + " bytes");
                }
                // Replaces an unknown total by the bytes actually received, so getProgress then
                // returns 100.
                mInfo.mLength = finished;
                finish(COMPLETED, null);
            } catch (IOException e) {
                // Also catches a malformed url, since that exception is an IOException; the task
                // still leaves mTasks through finish.
                finish(FAILED, new DownloadException("Download of " + mRequest.getUri() + " failed", e));
            } finally {
                // Runs on every exit, including a return for a pause, so streams and the
                // connection are always released.
                close(in);
                close(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Holds the manager lock so the check, the resumable flag and the removal from mTasks
         * happen together, and download() cannot clear mPaused in between.
         */
        private boolean stopIfPaused() {
            synchronized (DownloadManager.this) {
                if (!mPaused) {
                    return false;
                }
                // A pause is resumable only when ranges are supported; otherwise the next start
                // downloads from 0 again.
                mInfo.mResumable = mRangeSupport;
                finish(PAUSED, null);
                return true;
            }
        }

        /**
         * Removes the tag so a later download() with it starts a new thread instead of reattaching
         * to this finished one.
         */
        private void finish(int event, DownloadException e) {
            synchronized (DownloadManager.this) {
                mTasks.remove(mTag);
                report(event, e);
            }
        }

        /**
         * Posts the event with the progress as it is now to the callback on the main thread.
         */
        void report(final int event, final DownloadException e) {
            // Snapshots progress on the reporting thread, so each event shows the values at report
            // time, not when the main thread runs it.
            final long finished = mInfo.mFinished;
            final long total = mInfo.mLength;
            final int progress = mInfo.getProgress();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Read when the event runs, so a callback swapped in by download() also
                    // receives events posted before the swap.
                    CallBack callBack = mCallBack;
                    switch (event) {
                        case STARTED:
                            callBack.onStarted();
                            break;
                        case CONNECTING:
                            callBack.onConnecting();
                            break;
                        case CONNECTED:
                            callBack.onConnected(total, mRangeSupport);
                            break;
                        case PROGRESS:
                            callBack.onProgress(finished, total, progress);
                            break;
                        case COMPLETED:
                            // Completion always reports 100, even if total was unknown.
                            callBack.onCompleted(finished, total, 100);
                            break;
                        case PAUSED:
                            callBack.onDownloadPaused();
                            break;
                        case FAILED:
                            callBack.onFailed(e);
                            break;
                    }
                }
            });
        }

        /**
         * Close errors are ignored, since the outcome has already been reported or is being
         * decided elsewhere.
         */
        private void close(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
