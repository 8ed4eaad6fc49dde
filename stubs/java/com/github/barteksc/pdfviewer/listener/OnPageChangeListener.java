package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer's listener: called with the shown page (from 1) and the page count.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
