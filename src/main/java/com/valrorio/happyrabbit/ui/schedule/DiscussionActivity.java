/*
 * Shows the comments posted on one course, fetched from the server, and lets the user add a
 * comment, reply to a row's author or delete their own row. onCreate reads the course id and the
 * user id, builds the list and requests the comments. Tapping a row opens a DiscussionOptionMenu,
 * and its callback either opens the reply screen or sends a delete request. A successful reply
 * result reloads the list. mDiscussions is shared by the activity and the adapter: a reload
 * replaces the whole list, while a delete removes one entry.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.entities.BaseListBean;
import com.valrorio.happyrabbit.entities.DiscussionItem;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.GsonTools;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager.Param;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DiscussionActivity extends BaseActivity
        implements DiscussionOptionMenu.OnMenuSelectedListener {

    /**
     * Intent extra key for the course id; DocListActivity also uses it for its own extras and its
     * fragment arguments.
     */
    public static final String COURSE_ID = "course_id";

    ListView mDiscussionListView;
    DiscussionAdapter mAdapter;
    DiscussionOptionMenu mOptionMenu;
    List<DiscussionItem> mDiscussions;

    String mCourseId = "";
    /**
     * Stays -1 until onCreate reads the stored user id.
     */
    int mUid = -1;
    /**
     * Position of the last tapped row, read later by onMenuSelected and deleteDiscussionOnServer.
     */
    int mSelectedIndex;

    public static void start(Context context, String courseId) {
        Intent intent = new Intent(context, DiscussionActivity.class);
        intent.putExtra(COURSE_ID, courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_layout);

        Intent intent = getIntent();
        if (intent != null) {
            mCourseId = intent.getStringExtra(COURSE_ID);
        }

        mUid = CommonUtils.getUserId(this);

        // setupList has to run before the request, because the response handler reads mDiscussions
        // and calls mAdapter.notifyDataSetChanged; if the request came first, those fields would
        // still be null.
        setupList();
        initTitle();
        getDiscussionsFromServer();

        setPageName("问答讨论");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the reply screen reloads the list; any other result keeps the rows
        // already shown.
        if (requestCode == ReplyActivity.REQUEST_REPLY && resultCode == Activity.RESULT_OK) {
            getDiscussionsFromServer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTitle() {
        setTitleText("问答讨论");
        showRightButton(true);
        setRightButtonText("评论");
        setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title button passes an empty name, whereas replies from a row pass that
                // row's user name.
                reply("");
            }
        });
    }

    private void setupList() {
        mDiscussions = new ArrayList<DiscussionItem>();

        mDiscussionListView = (ListView) findViewById(R.id.discussion_list_view);
        mAdapter = new DiscussionAdapter();
        mDiscussionListView.setAdapter(mAdapter);
        mDiscussionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedIndex = position;
                // Delete is offered only when the row's userId equals the current user's id; every
                // other row gets reply only.
                if (mDiscussions.get(position).userId == mUid) {
                    showOptionMenu(true);
                } else {
                    showOptionMenu(false);
                }
            }
        });
    }

    private void showOptionMenu(boolean isSelf) {
        // The menu is built once and then reused; show rebuilds its items on every call.
        if (mOptionMenu == null) {
            mOptionMenu = new DiscussionOptionMenu(this, this);
        }

        mOptionMenu.show(isSelf);
    }

    @Override
    public void onMenuSelected(int optionCode) {
        switch (optionCode) {
            case DiscussionOptionMenu.OPTION_REPLY:
                reply(mDiscussions.get(mSelectedIndex).userName);
                break;
            case DiscussionOptionMenu.OPTION_DELETE:
                deleteDiscussionOnServer();
                break;
        }

        // The menu is dismissed whatever code arrives, including codes that match no case.
        mOptionMenu.dismiss();
    }

    private void reply(String replyTo) {
        ReplyActivity.startForResult(this, mCourseId, replyTo);
    }

    private void getDiscussionsFromServer() {
        // A progress dialog opens before the request, and each of the two callbacks closes it with
        // removeDialog.
        addDialog();
        Param[] params = {
                new Param("appInterface", "getComment"),
                new Param("uid", mUid + ""),
                new Param("ttId", mCourseId + "")
        };

        OkHttpClientManager.postAsyn("http://api.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                removeDialog();
                CommonUtils.showToast(DiscussionActivity.this, "服务器异常");
            }

            @Override
            public void onResponse(String response) {
                removeDialog();
                parseDiscussionList(response);
            }
        }, params);
    }

    /**
     * Parses the list response with Gson, using a TypeToken so the generic element type survives
     * erasure.
     */
    private void parseDiscussionList(String json) {
        BaseListBean<DiscussionItem> discussionListBean;
        Type type = new TypeToken<BaseListBean<DiscussionItem>>() {
        }.getType();

        // On malformed JSON or an empty body a toast is shown and the current list stays as it was.
        try {
            discussionListBean = new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            discussionListBean = null;
        }
        if (discussionListBean == null) {
            CommonUtils.showToast(DiscussionActivity.this, "加载失败");
            return;
        }

        String responseCode = discussionListBean.getResponseCode();
        // On "40000" the field is pointed at the parsed list; the adapter reads mDiscussions on
        // every call, so notifying it is enough to show the new rows. Any other code shows a toast
        // and keeps the old list.
        if ("40000".equals(responseCode)) {
            mDiscussions = discussionListBean.getMsgJson();
            mAdapter.notifyDataSetChanged();
        } else {
            CommonUtils.showToast(this, "加载失败");
        }
    }

    /**
     * The comment is taken from mSelectedIndex when the request is made, so a later tap does not
     * change which row the answer removes.
     */
    private void deleteDiscussionOnServer() {
        final DiscussionItem deleted = mDiscussions.get(mSelectedIndex);
        Param[] params = {
                new Param("appInterface", "deleteComment"),
                new Param("uid", mUid + ""),
                new Param("ttId", mCourseId + ""),
                new Param("commentId", deleted.id + ""),
        };

        OkHttpClientManager.postAsyn("http://api.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                removeDialog();
                CommonUtils.showToast(DiscussionActivity.this, "网络异常");
            }

            @Override
            public void onResponse(String response) {
                removeDialog();
                // Only a "40000" answer removes the comment's row from the local list.
                BaseBean<?> result = GsonTools.changeGsonToBean(response, BaseBean.class);
                if (result == null || !"40000".equals(result.getResponseCode())) {
                    CommonUtils.showToast(DiscussionActivity.this, "删除失败");
                    return;
                }
                CommonUtils.showToast(DiscussionActivity.this, "删除成功");
                // The entry is removed by object rather than by position, so rows that shifted
                // since the request cannot make a different entry disappear.
                mDiscussions.remove(deleted);
                mAdapter.notifyDataSetChanged();
            }
        }, params);
    }

    class DiscussionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDiscussions.size();
        }

        @Override
        public Object getItem(int position) {
            return mDiscussions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position; no click handler relies on it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only for new rows; recycled rows get their holder
            // back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DiscussionActivity.this)
                        .inflate(R.layout.discussion_item, parent, false);
                ViewHolder holder = new ViewHolder();

                holder.iconView = (ImageView) convertView.findViewById(R.id.user_icon_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_name_view);
                holder.dateView = (TextView) convertView.findViewById(R.id.date_view);
                holder.contentView = (TextView) convertView.findViewById(R.id.content_view);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            DiscussionItem item = mDiscussions.get(position);

            PicUtils.setPicIntoView(DiscussionActivity.this, item.userAvatar, holder.iconView);
            holder.nameView.setText(item.userName);
            holder.dateView.setText(item.date);

            // A null content is replaced with "" on the item itself, because formatContentText
            // requires a non-null string.
            if (item.content == null) {
                item.content = "";
            }

            holder.contentView.setText(formatContentText(item.content));

            return convertView;
        }

        @CheckResult
        CharSequence formatContentText(@NonNull String contentText) {
            CharSequence text = contentText;

            boolean hasAt = contentText.startsWith("@");
            int spaceIndex = contentText.indexOf(" ");
            if (hasAt && spaceIndex != -1) {
                SpannableString ss = new SpannableString(contentText);

                ss.setSpan(new ForegroundColorSpan(ContextCompat
                                .getColor(DiscussionActivity.this, R.color.colorPrimary)),
                        0, spaceIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text = ss;
            }

            return text;
        }
    }

    /**
     * Keeps a row's child views in its tag so that getView skips findViewById for recycled rows.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
    }

}
