package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the PDF viewer's listener: called with the page count once the file is read.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
