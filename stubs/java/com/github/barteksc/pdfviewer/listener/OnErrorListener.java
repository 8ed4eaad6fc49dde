package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer's listener: called when the file can't be opened as a PDF.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
