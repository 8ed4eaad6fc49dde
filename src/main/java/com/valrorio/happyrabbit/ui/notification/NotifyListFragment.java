/*
 * Fetches the current user's notices of one type from the service and shows them in a swipe list,
 * fetching again whenever onNewNotify is called. mNotifies is the one list that both this fragment
 * and NotifyListAdapter read, and loading, tapping and deleting all change it in place. Tapping a
 * row marks it read locally, opens NotifyDetailActivity and posts the read status. Swiping and
 * tapping delete removes the row and posts the delete status. The loading dialog shown in
 * onViewCreated is hidden by either fetch callback.
 */
package com.valrorio.happyrabbit.ui.notification;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseListBean;
import com.valrorio.happyrabbit.entities.NotifyItem;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.widgets.swipemenulistview.BaseSwipListAdapter;
import com.valrorio.happyrabbit.widgets.swipemenulistview.SwipeMenu;
import com.valrorio.happyrabbit.widgets.swipemenulistview.SwipeMenuCreator;
import com.valrorio.happyrabbit.widgets.swipemenulistview.SwipeMenuItem;
import com.valrorio.happyrabbit.widgets.swipemenulistview.SwipeMenuListView;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotifyListFragment extends LoadingFragment implements NotifyActivity.OnNewNotifyListener {
    /**
     * Key for the notice type, read here from the fragment arguments and also passed on to
     * NotifyDetailActivity.
     */
    public static final String MESSAGE_TYPE = "msg_type";
    /**
     * Values expected under MESSAGE_TYPE; the chosen value is sent as the type parameter of the
     * fetch.
     */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_BRANCH = 2;

    public static final int STATUS_DELETE = 1;
    public static final int STATUS_READ = 2;
    SwipeMenuListView mNotifyListView;
    NotifyListAdapter mAdapter;
    /**
     * Shared with mAdapter by reference, so it is refilled with clear and addAll rather than
     * replaced.
     */
    List<NotifyItem> mNotifies;
    int mType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing, which matches neither type but is still sent
        // to the server.
        mType = getArguments().getInt(MESSAGE_TYPE);
        mNotifyListView = (SwipeMenuListView) view.findViewById(R.id.notify_list_view);
        mNotifyListView.requestDisallowInterceptTouchEvent(true);
        setupList();
        getNotifies();
        showLoadingDialog();
    }

    private void setupList() {
        // A new list and adapter are built each time the view is created, and the adapter keeps
        // this exact list.
        mNotifies = new ArrayList<>();
        mAdapter = new NotifyListAdapter(mNotifies);
        mNotifyListView.setMenuCreator(getSwipeMenuCreator());
        mNotifyListView.setAdapter(mAdapter);
        mNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The local item is marked read and redrawn at once, before the server is
                // told.
                mNotifies.get(position).readStatus = NotifyItem.READ;
                // The item handed to the detail screen already has its status set to READ.
                NotifyDetailActivity.start(getContext(), mNotifies.get(position), mType);
                mAdapter.notifyDataSetChanged();
                // The post's outcome is not observed, so the row stays marked read even if the
                // request fails.
                postNotifyItemState(mNotifies.get(position).id, STATUS_READ);
            }
        });

        mNotifyListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The id is read from the removed item, and the row is gone locally before the
                // server is told; a failed post does not bring it back.
                NotifyItem notify = mNotifies.remove(position);
                mAdapter.notifyDataSetChanged();
                postNotifyItemState(notify.id, STATUS_DELETE);
                return false;
            }
        });
    }

    /**
     * Sends the user id, the notice id and one of STATUS_DELETE or STATUS_READ to
     * updateStatusNotice. Both callbacks are empty, so nothing happens on success or on failure.
     */
    private void postNotifyItemState(int notifyId, int status) {
        OkHttpClientManager.Param params[] = {
                new OkHttpClientManager.Param("appInterface", "updateStatusNotice"),
                new OkHttpClientManager.Param("uid", CommonUtils.getUserId(getContext()) + ""),
                new OkHttpClientManager.Param("noticeId", notifyId + ""),
                new OkHttpClientManager.Param("status", status + "")
        };
        OkHttpClientManager.postAsyn("http://service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {

            }
        }, params);
    }

    /**
     * Requests the notices of type mType for the current user. On error it only hides the loading
     * dialog, leaving the list as it was.
     */
    private void getNotifies() {
        OkHttpClientManager.Param params[] = {
                new OkHttpClientManager.Param("appInterface", "getNotice"),
                new OkHttpClientManager.Param("uid", CommonUtils.getUserId(getContext()) + ""),
                new OkHttpClientManager.Param("type", mType + "")
        };
        OkHttpClientManager.postAsyn("http://service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
            }

            @Override
            public void onResponse(String response) {
                parseNotifyList(response);
                hideLoadingDialog();
            }
        }, params);
    }

    /**
     * Parses the response as a BaseListBean of NotifyItem and replaces the whole list only when
     * the response code is 40000; any other code keeps the current rows and shows a failure toast.
     */
    private void parseNotifyList(String json) {
        Type type = new TypeToken<BaseListBean<NotifyItem>>(){}.getType();
        BaseListBean<NotifyItem> notifyListBean = new Gson().fromJson(json, type);
        String responseCode = notifyListBean.getResponseCode();
        if(responseCode.equals("40000")) {
            List<NotifyItem> notifies = notifyListBean.getMsgJson();
            // Clearing first means a new fetch replaces the rows instead of appending duplicates.
            mNotifies.clear();
            mNotifies.addAll(notifies);
            mAdapter.notifyDataSetChanged();
        } else {
            CommonUtils.showToast(getContext(), "加载失败");
        }
    }

    /**
     * Builds one red delete item per row, 100 dp wide, so the index passed to the menu click
     * handler is always 0.
     */
    private SwipeMenuCreator getSwipeMenuCreator() {
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                deleteItem.setWidth(dp2px(100));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }

    /**
     * Converts dp to pixels using the display density and truncates the result: at density 2.0,
     * 100 dp gives 200 px, and a fractional product such as 100.7 becomes 100.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  dp,
                                                getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onNewNotify() {
        getNotifies();
    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView titleView;
        ImageView readMarkView;
        TextView dateView;
    }

    /**
     * Holds the same list as the fragment. getItemId returns the position, so an item's id shifts
     * after a row above it is deleted.
     */
    class NotifyListAdapter extends BaseSwipListAdapter {
        private List<NotifyItem> mNotifies;
        NotifyListAdapter(List<NotifyItem> notifies) {
            mNotifies = notifies;
        }

        @Override
        public int getCount() {
            return mNotifies.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotifies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.notify_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.notify_title_view);
                holder.readMarkView = (ImageView) convertView.findViewById(R.id.read_mark);
                holder.dateView = (TextView) convertView.findViewById(R.id.date_view);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            NotifyItem notify = mNotifies.get(position);
            int textColor;
            // readStatus READ means read. Any other value is drawn as unread, with the unread icon
            // and content color.
            if(notify.readStatus == NotifyItem.READ) {
                textColor = R.color.label_color;
            } else {
                textColor = R.color.content_text_color;
            }
            holder.readMarkView.setImageResource(notify.readStatus == NotifyItem.READ ? R.drawable.read_mark_icon : R.drawable.unread_mark_icon);
            holder.dateView.setText(notify.date);
            holder.dateView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            holder.titleView.setText(notify.title);
            holder.titleView.setTextColor(ContextCompat.getColor(getContext(), textColor));
            return convertView;
        }
    }
}
