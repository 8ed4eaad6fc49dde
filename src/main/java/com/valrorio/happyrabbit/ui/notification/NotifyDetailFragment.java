/*
 * Fills a notice detail layout from the NotifyItem in its arguments, showing title, date and
 * detail text and hiding the read mark and more icon.
 */
package com.valrorio.happyrabbit.ui.notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.NotifyItem;

public class NotifyDetailFragment extends Fragment {
    TextView mTitleView;
    TextView mDateView;
    TextView mDetailView;
    ImageView mReadMarkView;
    ImageView mMoreIconView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_detail_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The arguments must hold a NotifyItem under NOTIFY, as NotifyDetailActivity sets them;
        // without arguments or without that item, the calls below throw.
        NotifyItem notify = getArguments().getParcelable(NotifyDetailActivity.NOTIFY);
        mTitleView = (TextView) view.findViewById(R.id.notify_title_view);
        mTitleView.setText(notify.title);
        mDateView = (TextView) view.findViewById(R.id.date_view);
        mDateView.setText(notify.date);
        mDetailView = (TextView) view.findViewById(R.id.detail_view);
        mDetailView.setText(notify.detail);
        // The read mark and more icon are part of the inflated layout but are hidden here, so this
        // screen shows neither a read state nor a more indicator.
        mReadMarkView = (ImageView) view.findViewById(R.id.read_mark);
        mReadMarkView.setVisibility(View.GONE);
        mMoreIconView = (ImageView) view.findViewById(R.id.more_icon);
        mMoreIconView.setVisibility(View.GONE);
    }
}
