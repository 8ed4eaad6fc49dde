/*
 * Shows the given branch names in a list inside a BottomDialog and reports the chosen position to
 * a listener. The constructor inflates and wires every view at once, so show() can be called at
 * any time afterwards. Tapping a row only records its position in mSelectedIndex. The OK button
 * passes that stored position to the listener and dismisses, while Cancel just dismisses without
 * calling it.
 */
package com.valrorio.happyrabbit.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.widgets.BottomDialog;

import java.util.List;

public class SelectBranchDialog {
    public static final int REQUEST_BRANCH_ID = 100;
    public static final String BRANCH_LIST = "branch_list";
    public static final String SELECTED_INDEX = "selected_index";
    /**
     * Receives the row position last tapped, or -1 if OK is pressed before any row was tapped.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
    private Context mContext;
    private BottomDialog mDialog;
    private View mOkButton;
    private View mCancelButton;
    private ListView mBranchListView;
    private OnItemSelectedListener mListener;
    private List<String> mBranchList;
    /**
     * -1 stands for no row tapped yet. Nothing resets it on dismiss, so showing the same instance
     * again starts from the earlier choice.
     */
    private int mSelectedIndex = -1;

    /**
     * The listener must not be null, since the OK handler calls it without a check.
     */
    public SelectBranchDialog(Context context, OnItemSelectedListener listener, List<String> branchList) {
        mContext = context;
        mListener = listener;
        mBranchList = branchList;
        setupDialog();
    }

    public void show() {
        if(mDialog != null) mDialog.show();
    }

    private void setupDialog() {
        mDialog = new BottomDialog(mContext);
        // Inflated with no parent, so the root's own layout size is not applied; the LayoutParams
        // given to setContentView below set full width and content height instead.
        View rootLayout = LayoutInflater.from(mContext).inflate(R.layout.select_branch_layout, null);
        mOkButton = rootLayout.findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss and may get -1.
                mListener.onItemSelected(mSelectedIndex);
                mDialog.dismiss();
            }
        });

        mCancelButton = rootLayout.findViewById(R.id.cancle_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mBranchListView = (ListView) rootLayout.findViewById(R.id.select_branch_list_view);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.select_branch_item, R.id.branch_name_view, mBranchList);
        mBranchListView.setAdapter(arrayAdapter);
        mBranchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the position; no callback fires until OK is pressed.
                mSelectedIndex = position;
            }
        });
        mDialog.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    class BranchListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mBranchList.size();
        }

        @Override
        public Object getItem(int position) {
            return mBranchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.select_branch_item, parent, false);
            }
            TextView branchNameView = (TextView) convertView.findViewById(R.id.branch_name_view);
            branchNameView.setText(mBranchList.get(position));
            return convertView;
        }
    }
}
