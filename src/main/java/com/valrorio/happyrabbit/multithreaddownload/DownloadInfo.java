package com.valrorio.happyrabbit.multithreaddownload;

/**
 * The progress of one url's download, updated by the download thread.
 */
public class DownloadInfo {
    volatile long mFinished;
    volatile long mLength = -1;
    /**
     * True when the download was paused and the server accepts byte ranges, so the next start
     * continues the file.
     */
    volatile boolean mResumable;

    /**
     * @return 0..100, 0 while the length is unknown
     */
    public int getProgress() {
        return mLength > 0 ? (int) (mFinished * 100 / mLength) : 0;
    }

    public long getFinished() {
        return mFinished;
    }

    /**
     * @return the whole file's length in bytes, -1 while unknown
     */
    public long getLength() {
        return mLength;
    }
}
