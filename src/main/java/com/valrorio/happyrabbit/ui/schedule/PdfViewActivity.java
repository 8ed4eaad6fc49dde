/*
 * Shows a local PDF file with the barteksc PDFView and remembers the last page viewed for each
 * document. The file path and document name come from the launching intent. The saved page is read
 * from the "downloadInfo" preferences under the key docName + "page" and is used as the starting
 * page. Every page change updates that value and the page counter, and onDestroy writes it back. A
 * loading dialog is shown before the load starts and removed once loading completes or fails.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.SharePreferenceUtils;
import com.valrorio.happyrabbit.utilites.ToastUtil;

import java.io.File;

public class PdfViewActivity extends BaseActivity {



    private PDFView pdfView;
    private int startpages;
    private TextView pages;
    private String docName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        String url = getIntent().getStringExtra("url");
        docName = getIntent().getStringExtra("docName");
        inItTitle(docName);
        // Defaults to 1 when this document has no saved page. For example, docName "Intro" reads
        // the key "Intropage".
        startpages = (int) SharePreferenceUtils.get("downloadInfo", this,docName + "page",1);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pages = (TextView) findViewById(R.id.pages);
        // Shown before load() starts; both the load-complete callback and the error callback
        // remove it.
        addDialog();
        pdfView.fromFile(new File(url))
                .defaultPage(startpages)
                .showMinimap(false)
                .enableSwipe(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        removeDialog();
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        // Keeps the current page so onDestroy can save it as the next start page.
                        startpages = page;
                        pages.setText(page+"/" + pageCount);
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        removeDialog();
                        ToastUtil.show("打开文件失败,文件格式不正确");
                    }
                })
                .load();

        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the document toggles the page counter between visible and invisible.
                pages.setVisibility(pages.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    private void inItTitle(String title) {
        setTitleText(title);
        setPageName("课程资料");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the last page reached, under the same key that onCreate reads.
        SharePreferenceUtils.put("downloadInfo",this,docName + "page",startpages);
    }
}
