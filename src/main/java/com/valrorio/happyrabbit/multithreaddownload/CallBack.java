package com.valrorio.happyrabbit.multithreaddownload;

/**
 * Reports a download's progress. Every method is called on the main thread.
 */
public interface CallBack {

    void onStarted();

    void onConnecting();

    void onConnected(long total, boolean isRangeSupport);

    void onProgress(long finished, long total, int progress);

    void onCompleted(long finished, long total, int progress);

    void onDownloadPaused();

    void onDownloadCanceled();

    void onFailed(DownloadException e);
}
