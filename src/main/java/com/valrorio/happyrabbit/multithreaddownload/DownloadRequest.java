/*
 * Built only through Builder, which copies its three values unchecked. The download code reads the
 * url and asks for the target file, which is derived from folder and title on each call.
 */
package com.valrorio.happyrabbit.multithreaddownload;

import java.io.File;

/**
 * What to download (an http url) and where to: the file named title in folder.
 */
public class DownloadRequest {
    private final CharSequence mTitle;
    private final String mUri;
    private final File mFolder;

    private DownloadRequest(CharSequence title, String uri, File folder) {
        mTitle = title;
        mUri = uri;
        mFolder = folder;
    }

    String getUri() {
        return mUri;
    }

    /**
     * Returns a new File on each call; the file is the same as long as folder and title are
     * unchanged.
     */
    File getFile() {
        return new File(mFolder, mTitle.toString());
    }

    public static class Builder {
        private CharSequence mTitle;
        private String mUri;
        private File mFolder;

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setUri(String uri) {
            mUri = uri;
            return this;
        }

        public Builder setFolder(File folder) {
            mFolder = folder;
            return this;
        }

        /**
         * Does no validation; unset values stay null in the request.
         */
        public DownloadRequest build() {
            return new DownloadRequest(mTitle, mUri, mFolder);
        }
    }
}
