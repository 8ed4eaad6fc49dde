/*
 * Hosts a DocListFragment that lists a course's documents. onCreate copies the title, resId,
 * datatype and course id from the launching intent and passes the last three to the fragment as
 * arguments. Back presses look at the fragment's docInfocopy, and while it is downloading they ask
 * for confirmation before leaving.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.DocInfo;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.MyAlertDialog;

/**
 * 展示相关课件
 */
public class DocListActivity extends BaseActivity {
	private DocListFragment docListFragment;
	private String title;
	private String ttId;
	private int resId;
	private int dataType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("name");
		// Ints missing from the intent default to 0.
		resId = getIntent().getIntExtra("resId", 0);
		dataType = getIntent().getIntExtra("datatype", 0);
		ttId = getIntent().getStringExtra(DiscussionActivity.COURSE_ID);
		inItTitle();
		docListFragment = new DocListFragment();
		Bundle data = new Bundle();
		data.putInt("resId", resId);
		data.putInt("datatype", dataType);
		data.putString(DiscussionActivity.COURSE_ID, ttId);
		docListFragment.setArguments(data);
		setupContentFragment(docListFragment);
	}

	private void inItTitle() {
		setTitleText(title);
		setPageName("课程资料");
	}

	@Override
	public void onBackPressed() {
		// a document is still downloading, ask before leaving
		if (docListFragment.docInfocopy != null && docListFragment.docInfocopy.getStatus() == DocInfo.STATUS_DOWNLOADING) {
			saveAlert(this);
		} else {
			super.onBackPressed();
		}
	}
	private void saveAlert(Activity context){
		new MyAlertDialog(context).builder().setMsg(getString(R.string.downloading))
				.setPositiveButton(getString(R.string.ok),new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Calling the superclass method directly skips this class's override, so
						// the download check and the dialog are not triggered again.
						DocListActivity.super.onBackPressed();
					}
				}).setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
			// The empty cancel handler leaves the activity open.
			@Override
			public void onClick(View v) {

			}
		}).show();
	}
}
