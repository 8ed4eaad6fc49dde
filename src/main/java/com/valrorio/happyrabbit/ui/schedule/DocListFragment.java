/*
 * Shows a list of documents or surveys for one course entry and reacts to taps on it. The
 * arguments read in onCreate shape the server request sent in onActivityCreated, and parseJson
 * builds the adapter and click handling from the reply. A survey tap opens a page. A document tap
 * opens a downloaded PDF, pauses an active download or starts a new one through the shared
 * DownloadManager singleton. A DownloadCallback per item writes status, progress and size into its
 * DocInfo, and also into the row's view holder when that row is on screen. On Android M and above
 * a storage permission check sits between the tap and the action, and the tapped item is parked in
 * fields until the permission result arrives.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.DocBean;
import com.valrorio.happyrabbit.entities.DocInfo;
import com.valrorio.happyrabbit.entities.SurveyBean;
import com.valrorio.happyrabbit.multithreaddownload.CallBack;
import com.valrorio.happyrabbit.multithreaddownload.DownloadException;
import com.valrorio.happyrabbit.multithreaddownload.DownloadInfo;
import com.valrorio.happyrabbit.multithreaddownload.DownloadManager;
import com.valrorio.happyrabbit.multithreaddownload.DownloadRequest;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.GsonTools;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.SharePreferenceUtils;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.valrorio.happyrabbit.utilites.UIUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DocListFragment extends LoadingFragment {
    /**
     * PDF and DOWNLOAD are the two values of type, telling the permission code whether to open the
     * file or download it once access is granted.
     */
    private int PDF = 1;
    private int DOWNLOAD = 2;
    @Bind(R.id.recyle_view)
    RecyclerView recyleView;
    private int userId;
    private int resId;
    private int dataType;
    private DocListMyAdapter mAdapter;
    private DocBean docBean;
    private final static DecimalFormat DF = new DecimalFormat("0.00");
    private List<DocBean.MsgJsonBean> msgJson;//含有不能直接转化为Info类的属性
    private List<SurveyBean.MsgJsonBean> surveyMsgJson;
    private SurveyBean surveyBean;
    private String ttId;//教案 id 或者是 问卷ID
    private List<DocInfo> mDocInfos;
    /**
     * This field is static, so every instance shares it. Each onCreate resets it to a folder for
     * the current user.
     */
    private static File mDownloadDir = null;
    /**
     * docInfocopy, positioncopy and type hold the last tapped document so that
     * onRequestPermissionsResult can finish the action after the system dialog returns.
     */
    public DocInfo docInfocopy;//get a Copy of docInfo
    private int positioncopy;
    private int type;//1代表需要 开启pdf展示，2代表 需要下载
    /**
     * bundle的Key值
     */
    public static final String DOWNLOADINFO = "downloadInfo";
    private DocListActivity activity;
    private File file;
    /**
     * onRequestPermissionsResult acts only on results carrying this code.
     */
    private final static int SDCARD_REQUEST_CODE = 2;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment needs an arguments Bundle. Missing int keys read as 0 and a missing ttId as
        // null.
        resId = getArguments().getInt("resId");
        dataType = getArguments().getInt("datatype");
        ttId = getArguments().getString(DiscussionActivity.COURSE_ID);
        userId = CommonUtils.getUserId(getActivity());
        // Files land in PDF/<userId> under external storage, so each user gets a separate folder.
        mDownloadDir = new File(Environment.getExternalStorageDirectory(), "PDF/" + CommonUtils.getUserId(getActivity()));

        // The host must be a DocListActivity, because its addDialog and removeDialog are called
        // later.
        activity = (DocListActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doc_item, container, false);
        // Fills recyleView, which parseJson needs when the reply arrives.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // surveyParams is sent only when dataType is 4. Every other value sends docParams.
        OkHttpClientManager.Param[] surveyParams = {new OkHttpClientManager.Param("appInterface", "getSurvey"), new OkHttpClientManager
                .Param("uid", userId + ""), new OkHttpClientManager
                .Param("ttId", ttId)};
        // docType is dataType + 1 turned into a string: the addition runs first, so dataType 0
        // sends "1".
        OkHttpClientManager.Param[] docParams = {new OkHttpClientManager.Param("appInterface", "getDoc"), new OkHttpClientManager
                .Param("ttId", ttId), new OkHttpClientManager.Param("docType", dataType + 1 + ""), new OkHttpClientManager
                .Param("uid", userId + "")};
        // The dialog is removed in both the error and the response callbacks, so it does not stay
        // up after either outcome.
        activity.addDialog();
        OkHttpClientManager.postAsyn("http://app.demo-host.example/happy/openapi/user?",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        activity.removeDialog();
                        ToastUtil.show("网络连接异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        activity.removeDialog();
                        parseJson(response);
                    }


                }, dataType != 4 ? docParams : surveyParams);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void parseJson(String str) {
        // A null reply is dropped without a message. A reply that does not parse, or has the wrong
        // response code, shows the server error toast instead.
        if (str == null) {
            return;
        }
        // Matches the request choice in onActivityCreated: dataType 4 sent the survey request, so
        // the reply is read as a SurveyBean.
        if (dataType == 4) {//从问卷那边传过来的数据

            surveyBean = GsonTools.changeGsonToBean(str, SurveyBean.class);
            if (surveyBean != null && TextUtils.equals(surveyBean.getResponseCode(), "40000")) {
                surveyMsgJson = surveyBean.getMsgJson();
                // A survey tap uses only the position to look up the page URL and title in
                // surveyMsgJson. The docInfo passed to the listener is ignored.
                mAdapter = new DocListMyAdapter(resId, dataType, surveyMsgJson);
                recyleView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyleView.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(new DocListMyAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, DocInfo docInfo) {
                        Intent intent = new Intent(getActivity(), SurveyActivity.class);
                        intent.putExtra("url", surveyMsgJson.get(position).getPageUrl());
                        intent.putExtra("sTitle", surveyMsgJson.get(position).getSTitle());
                        startActivity(intent);
                    }
                });
            } else {
                ToastUtil.show("服务器异常");
            }
        } else {
            docBean = GsonTools.changeGsonToBean(str, DocBean.class);
            if (docBean != null && TextUtils.equals(docBean.getResponseCode(), "40000")) {
                msgJson = docBean.getMsgJson();//跟 MsgJsonBean属性一样
                // bean2Info turns each bean into a DocInfo and overlays any progress the download
                // manager already holds. This lets rows show downloads started before this
                // fragment was created.
                mDocInfos = bean2Info(msgJson);
                mAdapter = new DocListMyAdapter(resId, msgJson);
                recyleView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyleView.setAdapter(mAdapter);

                //刚开始设置数据
                mAdapter.setData(mDocInfos);
                mAdapter.setOnItemClickListener(new DocListMyAdapter.OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, DocInfo docInfo) {
                        // Parked for onRequestPermissionsResult, which has no other way to know
                        // which item was tapped.
                        positioncopy = position;
                        docInfocopy = docInfo;
                        // The local path is mDownloadDir plus the last URL segment, the same name
                        // given to the download request as its title.
                        file = new File(mDownloadDir, docInfo.getName());
                        // A PDF opens directly only when the preference flag is true and both the
                        // folder and the file exist. If the file was deleted, the tap falls
                        // through to the status-based branch.
                        if ((boolean) SharePreferenceUtils.get(DOWNLOADINFO, getContext(), docInfo.getName(), false) && mDownloadDir.exists()&& file
                                .exists()) {
                            //直接开启一个pdf文件
                            DocListMyAdapter.DataViewHolder viewHolder = getViewHolder(position);
                            viewHolder.tvStatus.setText(docInfo.getStatusText());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                //动态权限申请

                                type = PDF;
                                checkAppPermission(position, docInfo, file.getAbsolutePath(), PDF);
                            } else {
                                //6.0以下系统
                                openPdf(file.getAbsolutePath(), docInfo.getName());
                            }
                        } else {

                            //第一次单击，下载pdf到指定的路径，如果已经下载过了，不会再下载
                            if (docInfo.getStatus() == DocInfo.STATUS_DOWNLOADING || docInfo.getStatus() == DocInfo.STATUS_CONNECTING) {
                                //正在连接或正在下载，暂停
                                pause(docInfo.getUrl());
                            } else if (docInfo.getStatus() == DocInfo.STATUS_COMPLETE) {
                                //已经下载完成了，但是SharedPreference中的记录已经没了
                                openPdf(file.getAbsolutePath(), docInfo.getName());
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    //此时动态申请权限
                                    type = DOWNLOAD;
                                    // No file path is needed here, because download builds its own
                                    // request from docInfo.
                                    checkAppPermission(position, docInfo, null, DOWNLOAD);
                                } else {
                                    //6.0以前的版本
                                    //开始下载
                                    docInfo.setStatus(DocInfo.STATUS_DOWNLOADING);
                                    download(position, docInfo.getUrl(), docInfo);
                                }
                            }
                        }
                    }
                });
            } else {
                ToastUtil.show("服务器异常");
            }
        }
    }

    /**
     * Reports one download to the server for the document's id and the user. A failure is only
     * logged.
     */
    private void sendDownCount(DocInfo docInfo) {
        OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("appInterface", "getDownloadCount"), new
                OkHttpClientManager
                .Param("docId", docInfo.getDocId()), new
                OkHttpClientManager
                        .Param("uid", userId + "")};
        OkHttpClientManager.postAsyn("http://app.demo-host.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                //上传次数失败
                Log.d("TAG", "onResponse: 上传次数失败");
            }

            @Override
            public void onResponse(String response) {
                Log.d("TAG", "onResponse: 上传次数成功");
                activity.removeDialog();
            }
        }, params);


    }

    /**
     * 动态权限检查SDCard权限和Read权限
     */
    private void checkAppPermission(int position, DocInfo docInfo, String filepath, int type) {
        // The request dialog is shown only when both write and read access are missing. Otherwise
        // the action runs at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager
                .PERMISSION_GRANTED) {//没获得权限，进行动态申请
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                    .permission.READ_EXTERNAL_STORAGE}, SDCARD_REQUEST_CODE);

        } else {//已经获得存储卡权限了
            // Chooses by the type parameter passed in, not the field.
            if (type == PDF) {
                openPdf(filepath, docInfo.getName());
            } else {
                download(position, docInfo.getUrl(), docInfo);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == SDCARD_REQUEST_CODE) {
            // an interrupted request delivers an empty result array
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
                    .PERMISSION_GRANTED) {
                ToastUtil.show("授权成功!");
                if (type == PDF) {
                    // Uses the parked file and docInfocopy, since the tap handler's local values
                    // are gone by now.
                    openPdf(file.getAbsolutePath(), docInfocopy.getName());
                } else {
                    download(positioncopy, docInfocopy.getUrl(), docInfocopy);
                }
            } else {
                ToastUtil.show("请在设置中赋予应用使用内存卡的权限");
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 打开PDF查看页面
     *
     * @param pdfPath  PDF的路径
     * @param docName PDF的名称
     */
    private void openPdf(String pdfPath, String docName) {
        Intent intent = new Intent(getActivity(), PdfViewActivity.class);
        // The local file path is passed under the "url" extra.
        intent.putExtra("url", pdfPath);
        intent.putExtra("docName", docName);
        startActivity(intent);
    }

    /**
     * MsgJsonBean 转化为Info 类方便处理进度
     */
    private List<DocInfo> bean2Info(List<DocBean.MsgJsonBean> msgJsonBeen) {
        // The first loop builds one DocInfo per bean, in the same order, so list positions match
        // msgJson. The second loop copies in any existing progress.
        List<DocInfo> docInfos = new ArrayList<>();
        for (int i = 0; i < msgJsonBeen.size(); i++) {
            String docUrl = msgJsonBeen.get(i).getDocPath();
            // The name is taken from the URL's last segment, and the numeric id is turned into a
            // string for the docId field.
            DocInfo docInfo = new DocInfo(getName(docUrl), docUrl, msgJsonBeen.get(i).getCreateTimeStr(), msgJsonBeen.get(i)
                    .getId() + "");
            docInfos.add(docInfo);
        }

        /**
         * 如果下载管理器中已有进度，需要更新到Info中
         */
        for (DocInfo docInfo : docInfos) {

            // Progress is looked up by URL, which is also the tag that download registers under.
            DownloadInfo downloadInfo = DownloadManager.getInstance().getDownloadProgress(docInfo.getUrl());
            if (downloadInfo != null) {
                docInfo.setProgress(downloadInfo.getProgress());
                docInfo.setDownloadPerSize(getDownloadPerSize(downloadInfo.getFinished(), downloadInfo
                        .getLength()));
            }

        }


        return docInfos;
    }

    private String getName(String url) {
        // Returns the text after the last slash: "a/b/c.pdf" gives "c.pdf". With no slash,
        // lastIndexOf gives -1, so the whole string is returned.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Every caller passes the document URL as tag, which is the key pause and getDownloadProgress
     * use.
     */
    private void download(int position, String tag, DocInfo docInfo) {
        //每次点击下载之后，无论最终下载是否成功都上传一次次数
        sendDownCount(docInfo);
        if (!mDownloadDir.exists()) {
            mDownloadDir.mkdirs();
        }
        // The title, which becomes the file name, must match the name used when checking for the
        // file in the click handler.
        DownloadRequest request = new DownloadRequest.Builder().setTitle(docInfo.getName())
                .setUri(docInfo.getUrl())
                .setFolder(mDownloadDir)
                .build();
        // Each call gets a new callback tied to this position and this DocInfo.
        DownloadManager.getInstance().download(request, tag, new DownloadCallback(position, docInfo));
    }

    private void pause(String tag) {
        DownloadManager.getInstance().pause(tag);
    }


    /**
     * Handles the download events for one item. Each event first updates mDocInfo, the lasting
     * state, and touches the row's holder only when the row is visible. This keeps updates from
     * writing into a holder that is showing another item.
     */
    class DownloadCallback implements CallBack {
        private DocInfo mDocInfo;
        private int mPosition;

        public DownloadCallback(int position, DocInfo docInfo) {
            mDocInfo = docInfo;
            mPosition = position;
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onConnecting() {
            mDocInfo.setStatus(DocInfo.STATUS_CONNECTING);
            // Rows that are off screen are skipped. Their status is still kept in mDocInfo.
            if (isCurrentListViewItemVisible(mPosition)) {
                DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
                holder.tvStatus.setText(mDocInfo.getStatusText());
            }
        }

        @Override
        public void onConnected(long total, boolean isRangeSupport) {
            mDocInfo.setStatus(DocInfo.STATUS_DOWNLOADING);
            if (isCurrentListViewItemVisible(mPosition)) {
                DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
                holder.tvStatus.setText(mDocInfo.getStatusText());
            }
        }

        @Override
        public void onProgress(long finished, long total, int progress) {
            // Formats the megabytes done and the total, for example 1.50M/3.00M.
            String downloadPerSize = getDownloadPerSize(finished, total);
            mDocInfo.setProgress(progress);
            mDocInfo.setDownloadPerSize(downloadPerSize);
            mDocInfo.setStatus(DocInfo.STATUS_DOWNLOADING);
            // The model is already updated, so an off-screen row only loses the direct view
            // update.
            if (!isCurrentListViewItemVisible(mPosition)) {
                return;
            }

            DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
            holder.downloadPerSize.setText(downloadPerSize);
            holder.progressBar.setProgress(progress);
            holder.tvStatus.setText(mDocInfo.getStatusText());

        }

        @Override
        public void onCompleted(long finished, long total, int progress) {
            mDocInfo.setStatus(DocInfo.STATUS_COMPLETE);
            // Stores the completion flag under the document name, so the next tap can open the PDF
            // directly.
            SharePreferenceUtils.put(DOWNLOADINFO, UIUtil.getContext(), mDocInfo.getName(), true);
            // Passes total twice so the size text shows the full size, for example 3.00M/3.00M.
            String downloadPerSize = getDownloadPerSize(total, total);

            if (isCurrentListViewItemVisible(mPosition)) {
                DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
                holder.tvStatus.setText(mDocInfo.getStatusText());
                holder.downloadPerSize.setText(downloadPerSize);
                holder.progressBar.setProgress(100);
            } else {
                // If the row is off screen, the adapter is asked to rebind it instead of the
                // holder being written directly.
                mAdapter.notifyItemChanged(mPosition);
            }

        }

        @Override
        public void onDownloadPaused() {

            mDocInfo.setStatus(DocInfo.STATUS_PAUSED);
            if (isCurrentListViewItemVisible(mPosition)) {
                DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
                holder.tvStatus.setText(mDocInfo.getStatusText());
            }
        }

        @Override
        public void onDownloadCanceled() {
            // A cancel returns the item to not-downloaded and clears the size text, so the next
            // tap starts a fresh download.
            mDocInfo.setStatus(DocInfo.STATUS_NOT_DOWNLOAD);
            mDocInfo.setDownloadPerSize("");
            if (isCurrentListViewItemVisible(mPosition)) {
                DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
                holder.tvStatus.setText(mDocInfo.getStatusText());
                holder.downloadPerSize.setText("");
            }
        }

        @Override
        public void onFailed(DownloadException e) {
            // A failure clears the size text and sets the error status. A later tap reaches the
            // download branch again, because the status is neither downloading, connecting nor
            // complete.
            mDocInfo.setStatus(DocInfo.STATUS_DOWNLOAD_ERROR);
            mDocInfo.setDownloadPerSize("");
            if (isCurrentListViewItemVisible(mPosition)) {
                DocListMyAdapter.DataViewHolder holder = getViewHolder(mPosition);
                holder.tvStatus.setText(mDocInfo.getStatusText());
                holder.downloadPerSize.setText("");
            }
            e.printStackTrace();
        }
    }

    /**
     * True when the position falls between the first and last visible rows, inclusive. With
     * nothing laid out, both ends are RecyclerView.NO_POSITION (-1), so no real position matches.
     */
    private boolean isCurrentListViewItemVisible(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyleView
                .getLayoutManager();

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        return first <= position && position <= last;
    }

    private DocListMyAdapter.DataViewHolder getViewHolder(int position) {
        // Returns null when no holder is laid out at that position.
        return (DocListMyAdapter.DataViewHolder) recyleView.findViewHolderForLayoutPosition(position);
    }

    private String getDownloadPerSize(long finished, long total) {
        // Divides the byte counts by 1048576 and keeps two decimals: 1572864 and 3145728 give
        // 1.50M/3.00M.
        return DF.format(finished / (1024 * 1024f)) + "M/" + DF.format(total / (1024 * 1024f)) + "M";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pauseAll works on the singleton, so it pauses every download it holds, not only those
        // started here.
        DownloadManager.getInstance().pauseAll();
    }
}
