/*
 * Lists documents or surveys in a RecyclerView. Each row uses the item_data layout, and docType
 * picks which data feeds the rows. When docType is 4, rows come from surveyMsgJson and show only a
 * cover, an upload time and a title. Otherwise rows pair mDocInfos entries (download progress,
 * status, time) with docInfoMsgJson entries (name) at the same position. Clicks go to one optional
 * OnRecyclerViewItemClickListener.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.DocBean;
import com.valrorio.happyrabbit.entities.DocInfo;
import com.valrorio.happyrabbit.entities.SurveyBean;

import java.util.ArrayList;
import java.util.List;

public class DocListMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    private List<DocInfo> mDocInfos;
    private int resId;
    private int docType;
    private List<SurveyBean.MsgJsonBean> surveyMsgJson;
    private List<DocBean.MsgJsonBean> docInfoMsgJson;


    /**
     * Survey constructor: pass docType 4 so getItemCount and bindData read surveyMsgJson;
     * mDocInfos is not created here.
     */
    public DocListMyAdapter(
            int resId, int docType, List<SurveyBean.MsgJsonBean> surveyMsgJson) {
        super();
        this.resId = resId;
        this.docType = docType;
        this.surveyMsgJson = surveyMsgJson;
    }

    /**
     * Document constructor: docType keeps its default of 0, so the non-survey branch is used.
     * mDocInfos starts empty and is filled by setData.
     */
    public DocListMyAdapter(int resId, List<DocBean.MsgJsonBean> msgJson) {
        this.resId = resId;
        mDocInfos = new ArrayList<>();
        this.docInfoMsgJson = msgJson;

    }

    /**
     * Replaces the contents of the existing list in place. No change notification is sent from
     * here.
     */
    public void setData(List<DocInfo> docInfos) {
        mDocInfos.clear();
        mDocInfos.addAll(docInfos);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.item_data,
                viewGroup, false);
        return new DataViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindData((DataViewHolder) viewHolder, position);
        Log.d("TAG", "onBindViewHolder: " + position);
    }

    @Override
    public int getItemCount() {
        // Row count comes from the same list the matching bindData branch reads, chosen by
        // docType.
        return docType == 4 ? surveyMsgJson.size() : mDocInfos.size();
    }


    private void bindData(DataViewHolder viewHolder, final int position) {
        if (docType == 4) {
            viewHolder.cover.setBackgroundResource(resId);
            // Each survey row shows the fixed prefix followed by the survey's creation time.
            viewHolder.time.setText("上传时间:" + surveyMsgJson.get(position).getCreateTimeStr());

            viewHolder.docName.setText(surveyMsgJson.get(position).getSTitle());
            // Survey rows have no download data, so the size and status texts are hidden; the
            // progress bar is left as it is.
            viewHolder.downloadPerSize.setVisibility(View.GONE);
            viewHolder.tvStatus.setVisibility(View.GONE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; survey clicks pass null as the document.
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position, null);
                }
            });
        } else {
            // docInfoMsgJson and mDocInfos are indexed by the same position, so they must stay in
            // the same order and docInfoMsgJson must be at least as long. For example, row 2 takes
            // its name from docInfoMsgJson[2] and its progress from mDocInfos[2].
            final DocInfo docInfo = mDocInfos.get(position);
            viewHolder.cover.setBackgroundResource(resId);
            viewHolder.docName.setText(docInfoMsgJson.get(position).getDocName());
            viewHolder.downloadPerSize.setText(docInfo.getDownloadPerSize());
            viewHolder.tvStatus.setText(docInfo.getStatusText());
            viewHolder.progressBar.setProgress(docInfo.getProgress());
            viewHolder.time.setText("上传时间:" + docInfo.getTime());

            // position and docInfo are captured when the row is bound, so the click reports the
            // item shown at that time.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(v, position, docInfo);
                }
            });

        }
    }


    public static final class DataViewHolder extends RecyclerView.ViewHolder {
        public
        @Bind(R.id.cover)
        ImageView cover;
        public
        @Bind(R.id.post_time)
        TextView time;
        public
        @Bind(R.id.doc_name)
        TextView docName;

        public
        @Bind(R.id.progressBar)
        ProgressBar progressBar;
        public
        @Bind(R.id.status)
        TextView tvStatus;
        public
        @Bind(R.id.tvDownloadPerSize)
        TextView downloadPerSize;

        public DataViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


    }


    //define interface
    public interface OnRecyclerViewItemClickListener {
        /**
         * doc is the bound DocInfo for document rows and null for survey rows.
         */
        void onItemClick(View view, int position, DocInfo doc);
    }


}
