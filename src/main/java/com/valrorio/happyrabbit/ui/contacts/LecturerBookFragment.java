/*
 * Shows a searchable list of LecturerBook entries fetched from the server, and opens a detail
 * screen for a tapped entry. onResume starts a POST request when the list is empty.
 * parseLecturerBookList turns the JSON reply into mLecturerBooks and binds a fresh
 * LecturerBookAdapter. The SearchView callbacks filter that same list into mSearchLecturerBooks,
 * or fill autoCompleteData with at most hintSize suggestions. The list view shows whichever list
 * its adapter was last built on, and the click handler picks the matching list by checking
 * mSearchLecturerBooks.
 */
package com.valrorio.happyrabbit.ui.contacts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseListBean;
import com.valrorio.happyrabbit.entities.LecturerBook;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.ui.view.SearchView;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.PicUtils;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LecturerBookFragment extends LoadingFragment implements SearchView.SearchViewListener {
    private static int DEFAULT_HINT_SIZE = 4;
    /**
     * Static, so setHintSize changes the suggestion cap for every instance of this fragment, and
     * the value outlives any one fragment.
     */
    private static int hintSize = DEFAULT_HINT_SIZE;
    ListView mLecturerBookListView;
    LecturerBookAdapter mAdapter;
    List<LecturerBook> mLecturerBooks;
    /**
     * Holds the matches of the last non-empty search and is cleared by an empty search; the click
     * handler reads it to map a row position to a lecturer.
     */
    List<LecturerBook> mSearchLecturerBooks;
    private SearchView mSearchView;
    /**
     * The same list instance backs autoCompleteAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<String> autoCompleteData;
    private ArrayAdapter<String> autoCompleteAdapter;
    private int mUid;

    public static void setHintSize(int hintSize) {
        LecturerBookFragment.hintSize = hintSize;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.universal_book_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLecturerBookListView = (ListView) view.findViewById(R.id.universal_book_list_view);
        mSearchView = (SearchView) view.findViewById(R.id.main_search_layout);
        mSearchView.setSearchViewListener(this);
        setupLecturerBookListView();

        // Read here because onViewCreated runs before onResume, so the request started there
        // already sends this id.
        mUid = CommonUtils.getUserId(getContext());
        Log.i("AppLog", "mUid: " + mUid);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when nothing is loaded yet, so returning to the screen keeps the current
        // list, while a failed or empty load is tried again on the next resume.
        if (mLecturerBooks == null || mLecturerBooks.size() <= 0) {
            getLecturerBooks();
            // Both onError and onResponse of the request callback hide this dialog again.
            showLoadingDialog("正在努力加载中");
        }
    }

    private void setupLecturerBookListView() {
        mLecturerBooks = new ArrayList<>();
        mAdapter = new LecturerBookAdapter(mLecturerBooks);
        mLecturerBookListView.setAdapter(mAdapter);
        mLecturerBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("AppLog", "showProductDetails");
                // While search results are shown, positions refer to the search list
                if (mSearchLecturerBooks == null || mSearchLecturerBooks.size() <= 0 ||
                        mSearchLecturerBooks.size() - 1 < position) {
                    // Falls back to the full list when there is no search result or the position
                    // lies past its end; once an empty search clears mSearchLecturerBooks, rows
                    // index mLecturerBooks again.
                    showLecturerBookDetails(view, mLecturerBooks.get(position));
                } else {
                    showLecturerBookDetails(view, mSearchLecturerBooks.get(position));
                }
            }
        });


        autoCompleteData = new ArrayList<>();
        // Each suggestion string is shown as one plain text row.
        autoCompleteAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, autoCompleteData);
        mSearchView.setAutoCompleteAdapter(autoCompleteAdapter);
    }

    private void getLecturerBooks() {
        // Two form fields: the interface name getTeacher and the user id as a decimal string, e.g.
        // uid 12 is sent as "12".
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[2];
        params[0] = new OkHttpClientManager.Param("appInterface", "getTeacher");
        params[1] = new OkHttpClientManager.Param("uid", "" + mUid);
        OkHttpClientManager.postAsyn("http://app.example/happy/openapi/user?",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        hideLoadingDialog();
                        ToastUtil.show("网络连接异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        hideLoadingDialog();
                        parseLecturerBookList(response);
                    }
                }, params);
        // The callback binds the parsed list itself, so this call only redraws whatever the
        // current adapter holds.
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Called from onResponse with the raw reply body.
     */
    private void parseLecturerBookList(String json) {
        Log.i("AppLog", "LecturerBook json: " + json);
        // The TypeToken keeps the generic element type LecturerBook, which a plain class literal
        // would lose, so Gson builds real LecturerBook objects.
        Type type = new TypeToken<BaseListBean<LecturerBook>>() {
        }.getType();
        BaseListBean<LecturerBook> lecturerBookListBean = new Gson().fromJson(json, type);
        String responseCode = lecturerBookListBean.getResponseCode();
        // Only the code 40000 counts as success; any other code leaves mLecturerBooks as it was
        // and shows a toast.
        if (responseCode.equals("40000")) {
            mLecturerBooks = lecturerBookListBean.getMsgJson();
            // A new adapter is bound because the old one still holds the previous list object,
            // which mLecturerBooks no longer refers to.
            mAdapter = new LecturerBookAdapter(mLecturerBooks);
            mLecturerBookListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            CommonUtils.showToast(getContext(), "加载失败");
        }
    }

    /**
     * Packs the lecturer, the show type and the avatar URL under the keys
     * UniversalBookDetailFragment reads, then starts the detail activity.
     */
    private void showLecturerBookDetails(View view, LecturerBook lecturerBook) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(UniversalBookDetailActivity.UNIVERSAL_BOOK_INFO, lecturerBook);
        // The show type is sent as its ordinal, and the detail screens index ShowType.values()
        // with it, so the order of the enum constants must stay as it is.
        bundle.putInt(UniversalBookDetailActivity.SHOW_TYPE, UniversalBookActivity.ShowType.讲师录.ordinal());
        bundle.putString(UniversalBookDetailActivity.UNIVERSAL_BOOK_PIC_URI, lecturerBook.getAvatar());
        UniversalBookDetailActivity.start(getContext(), bundle);
    }

    @Override
    public void onRefreshAutoComplete(String text) {
        if (autoCompleteData == null) {
            autoCompleteData = new ArrayList<>();
        }
        autoCompleteData.clear();
        // Each lecturer can add up to three suggestions (name, company, position), and reaching
        // hintSize ends the whole scan. Example with hintSize 4: a first lecturer matching in name
        // and company adds two, and a second one matching in name and company reaches four, so its
        // position is never checked and later lecturers are skipped. A hintSize of zero or below
        // never equals the size after an add, so then every match is listed.
        for (int i = 0; i < mLecturerBooks.size(); i++) {
            // A case-insensitive substring test against the trimmed query; a blank query matches
            // every field.
            if (mLecturerBooks.get(i).getTeacherName().toUpperCase().contains(text.trim().toUpperCase())) {
                autoCompleteData.add(mLecturerBooks.get(i).getTeacherName());
                if (autoCompleteData.size() == hintSize)
                    break;
            }

            if (mLecturerBooks.get(i).getCompany().toUpperCase().contains(text.trim().toUpperCase())) {
                autoCompleteData.add(mLecturerBooks.get(i).getCompany());
                if (autoCompleteData.size() == hintSize)
                    break;
            }

            if (mLecturerBooks.get(i).getPosition().toUpperCase().contains(text.trim().toUpperCase())) {
                autoCompleteData.add(mLecturerBooks.get(i).getPosition());
                if (autoCompleteData.size() == hintSize)
                    break;
            }
        }
        // autoCompleteAdapter wraps autoCompleteData, so notifying it shows the list refilled
        // above.
        if (autoCompleteAdapter == null) {
            autoCompleteAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, autoCompleteData);
        } else {
            autoCompleteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearch(String text) {
        // Only the exact empty string restores the full list; whitespace-only text takes the
        // filter branch, where the trimmed query matches every lecturer.
        if (text.equals("")) {
            if (mLecturerBooks == null) {
                mLecturerBooks = new ArrayList<>();
            }
            // Emptying the search list makes the click handler index mLecturerBooks again.
            if (mSearchLecturerBooks != null) {
                mSearchLecturerBooks.clear();
            }
            mAdapter = new LecturerBookAdapter(mLecturerBooks);
            mLecturerBookListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearchLecturerBooks == null) {
                mSearchLecturerBooks = new ArrayList<>();
            }
            // Results are rebuilt from scratch on each search, and the or-chain adds a lecturer at
            // most once even when several fields match.
            mSearchLecturerBooks.clear();
            for (int i = 0; i < mLecturerBooks.size(); i++) {
                if (mLecturerBooks.get(i).getTeacherName().toUpperCase().contains(text.trim().toUpperCase())
                        || mLecturerBooks.get(i).getCompany().toUpperCase().contains(text.trim().toUpperCase())
                        || mLecturerBooks.get(i).getPosition().toUpperCase().contains(text.trim().toUpperCase())) {
                    mSearchLecturerBooks.add(mLecturerBooks.get(i));
                }
            }
            // The adapter is rebuilt over mSearchLecturerBooks so row positions line up with the
            // indices the click handler reads.
            mAdapter = new LecturerBookAdapter(mSearchLecturerBooks);
            mLecturerBookListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Keeps a reference to the given list rather than a copy, so changes to that list show after
     * notifyDataSetChanged.
     */
    class LecturerBookAdapter extends BaseAdapter {
        List<LecturerBook> mBooks;

        public LecturerBookAdapter(List<LecturerBook> mBooks) {
            this.mBooks = mBooks;
        }

        @Override
        public int getCount() {
            return mBooks.size();
        }

        @Override
        public Object getItem(int position) {
            return mBooks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and looks up its child views only when no recycled view is passed;
            // the ViewHolder stored as the tag spares those lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lecturer_book_item,
                        parent, false);
                ViewHolder holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                holder.company_view = (TextView) convertView.findViewById(R.id.company_view);
                holder.position_view = (TextView) convertView.findViewById(R.id.position_view);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // position indexes the list this adapter was built on, either the full list or the
            // search results.
            LecturerBook lecturerBook = mBooks.get(position);

            holder.nameView.setText(lecturerBook.getTeacherName());
            holder.company_view.setText(lecturerBook.getCompany());
            holder.position_view.setText(lecturerBook.getPosition());

            // An empty avatar string shows the bundled default head; any other value is passed
            // through CommonUtils.replace before PicUtils loads it.
            if (!lecturerBook.getAvatar().equals("")) {
                PicUtils.setPicIntoView(getContext(), CommonUtils.replace(lecturerBook.getAvatar()),
                        holder.iconView);
            } else {
                holder.iconView.setImageResource(R.drawable.pic_defaut_head);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views; getView stores it as the row's tag.
     */
    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView company_view;
        TextView position_view;
    }
}
