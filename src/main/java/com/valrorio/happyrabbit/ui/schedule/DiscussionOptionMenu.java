/*
 * Shows a bottom dialog listing the actions for one discussion row. The constructor builds the
 * dialog, its list and its adapter once. Each show(isSelf) rebuilds the items, always with reply
 * and with delete only when isSelf, then displays the dialog. A tap sends the tapped item's code,
 * which getItemId returns as the row id, to the listener. Closing the dialog is left to the owner,
 * which calls dismiss.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.widgets.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class DiscussionOptionMenu {
    /**
     * These codes also serve as the adapter's item ids, so onItemClick's id is the option code
     * itself.
     */
    public static final int OPTION_DELETE = 100;
    public static final int OPTION_REPLY = 200;

    BottomDialog mDialog;
    Context mContext;

    MenuAdapter mAdapter;
    ListView mMenuList;
    List<MenuItem> mMenuItems;
    OnMenuSelectedListener mListener;

    DiscussionOptionMenu(Context context, OnMenuSelectedListener listener) {
        mContext = context;
        mListener = listener;

        setupDialog();
    }

    public void show(boolean isSelf) {
        initList(isSelf);

        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void setupDialog() {
        mDialog = new BottomDialog(mContext);
        mMenuItems = new ArrayList<MenuItem>();

        mMenuList = new ListView(mContext);
        mMenuList.setBackgroundColor(Color.WHITE);
        mAdapter = new MenuAdapter();
        mMenuList.setAdapter(mAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // id comes from getItemId, which returns MenuItem.code, so the cast returns
                    // the original option code.
                    mListener.onMenuSelected((int) id);
                }
            }
        });

        mDialog.setContentView(mMenuList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    private void initList(boolean isSelf) {
        // Clearing first keeps repeated show calls from stacking duplicate items.
        mMenuItems.clear();
        mMenuItems.add(new MenuItem(OPTION_REPLY, "回复", Color.BLUE));
        if (isSelf)
            mMenuItems.add(new MenuItem(OPTION_DELETE, "删除", Color.RED));

        mAdapter.notifyDataSetChanged();
        // Makes the list measure again for its new row count, one or two items, inside the
        // wrap_content dialog.
        mMenuList.requestLayout();
    }

    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMenuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mMenuItems.get(position).code;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call with no convertView reuse; the cast assumes the
            // layout's root is a TextView.
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.simple_list_item, parent, false);
            TextView textView = (TextView) view;

            textView.setText(mMenuItems.get(position).name);
            // -1 means no color was set, so items built with the two-argument constructor keep the
            // layout's own text color.
            if (mMenuItems.get(position).color != -1) {
                textView.setTextColor(mMenuItems.get(position).color);
            }

            return textView;
        }
    }

    class MenuItem {
        int color = -1;
        int code;
        String name;

        MenuItem(int code, String name) {
            this.code = code;
            this.name = name;
        }

        MenuItem(int code, String name, int color) {
            this(code, name);
            this.color = color;
        }
    }

    public interface OnMenuSelectedListener {
        void onMenuSelected(int option);
    }
}
