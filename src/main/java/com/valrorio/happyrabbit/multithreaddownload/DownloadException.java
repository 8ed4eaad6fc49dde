/*
 * Wraps the underlying cause so callbacks receive a single exception type.
 */
package com.valrorio.happyrabbit.multithreaddownload;

/**
 * Why a download failed.
 */
public class DownloadException extends Exception {

    /**
     * Keeps the cause, so callers can tell a network error from an HTTP status error.
     */
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
