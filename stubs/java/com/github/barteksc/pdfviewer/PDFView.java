/*
 * Counts a file's pages in place of rendering a PDF: fromFile returns a Configurator that collects
 * options and listeners, and load reads the whole file, counts page objects, reports the count and
 * shows the default page clamped to the page range. After that, touches turn pages one at a time
 * on a horizontal swipe beyond the touch slop when swipe is enabled, and a shorter movement counts
 * as a click.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer library's PDFView, which is not served here. It renders no page
 * content: it reads the file, checks that it is a PDF, counts its pages, shows the current page
 * number and turns pages on a horizontal swipe, reporting through the same listeners. A file that
 * is not a PDF goes to the error listener.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPageCount;
    private int mCurrentPage;
    private boolean mSwipeEnabled;
    private OnPageChangeListener mOnPageChangeListener;
    private float mDownX;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(48);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount > 0) {
            canvas.drawText(mCurrentPage + " / " + mPageCount, getWidth() / 2f, getHeight() / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                performClick();
            } else if (mSwipeEnabled) {
                showPage(mCurrentPage + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }

    private void showPage(int page) {
        mCurrentPage = Math.max(1, Math.min(page, mPageCount));
        invalidate();
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChanged(mCurrentPage, mPageCount);
        }
    }

    private static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        String text = new String(bytes, Charset.forName("ISO-8859-1"));
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF: " + file);
        }
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        if (pages == 0) {
            throw new IOException("no pages in " + file);
        }
        return pages;
    }

    public class Configurator {
        private final File mFile;
        private int mDefaultPage = 1;
        private OnLoadCompleteListener mOnLoadCompleteListener;
        private OnErrorListener mOnErrorListener;
        private OnPageChangeListener mPageChangeListener;

        private Configurator(File file) {
            mFile = file;
        }

        public Configurator defaultPage(int page) {
            mDefaultPage = page;
            return this;
        }

        /**
         * The stand-in draws no minimap.
         */
        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            mSwipeEnabled = enable;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            mOnLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            mPageChangeListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            mOnErrorListener = listener;
            return this;
        }

        /**
         * Runs on the calling thread and calls the listeners before it returns, unlike the
         * library, which decodes the document in the background and reports later.
         */
        public void load() {
            try {
                mPageCount = countPages(mFile);
            } catch (IOException e) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(e);
                }
                return;
            }
            mOnPageChangeListener = mPageChangeListener;
            if (mOnLoadCompleteListener != null) {
                mOnLoadCompleteListener.loadComplete(mPageCount);
            }
            showPage(mDefaultPage);
        }
    }
}
