/*
 * Shows a searchable list of UniversalBook entries fetched from the app server, in one of two
 * PostType modes. View set-up binds an empty list and adapter. onResume starts the POST request
 * while that list is empty, and the response parser swaps in the server list behind a fresh
 * adapter. Typing drives onRefreshAutoComplete, which fills suggestion strings from names,
 * companies and positions. onSearch rebinds the list view to either the full list or the filtered
 * mSearchUniversalBooks. A tap opens the detail screen with the entry and the mode.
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
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseListBean;
import com.valrorio.happyrabbit.entities.UniversalBook;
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

public class UniversalBookFragment extends LoadingFragment implements SearchView.SearchViewListener {

    private SearchView mSearchView;
    ListView mUniversalBookListView;
    UniversalBookAdapter mAdapter;
    /**
     * Full list shown when no search is active; on a successful load it is replaced by the parsed
     * server list, so an adapter built earlier still points at the old list.
     */
    List<UniversalBook> mUniversalBooks;
    /**
     * Filtered results; null until the first non-empty search. The click handler prefers this list
     * whenever it is non-empty and covers the tapped position.
     */
    List<UniversalBook> mSearchUniversalBooks;
    private int mUid;
    private List<String> autoCompleteData;
    //搜索框自动显示关联数据条目数
    private static int DEFAULT_HINT_SIZE = 4;
    /**
     * Static, so it is shared by every instance of this fragment. The suggestion loop stops when
     * the count equals this value, so 4 allows at most four suggestions.
     */
    private static int hintSize = DEFAULT_HINT_SIZE;
    private ArrayAdapter<String> autoCompleteAdapter;
    /**
     * Public mode field, read in onViewCreated and getUniversalBooks, so it has to be set before
     * the view is created; it defaults to 同学录.
     */
    public PostType mPostType = PostType.同学录;
    /**
     * Stays empty unless the mode is 已报名会员, where it is read from the arguments and sent as ttId.
     */
    String mTT_ID = "";

    /**
     * Changes the cap for later suggestion refreshes in every instance; a value of 0 or less never
     * equals the growing count, so every match is added.
     */
    public static void setHintSize(int hintSize) {
        UniversalBookFragment.hintSize = hintSize;
    }

    public static enum PostType {
        同学录,
        已报名会员
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.universal_book_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mUniversalBookListView = (ListView) view.findViewById(R.id.universal_book_list_view);
        mSearchView = (SearchView) view.findViewById(R.id.main_search_layout);
        mSearchView.setSearchViewListener(this);
        // Must run before loading: it creates mUniversalBooks and mAdapter, which onResume checks
        // and getUniversalBooks notifies.
        setupUniversalBookListView();
        mUid = CommonUtils.getUserId(getContext());
        Log.i("Chenqh", "mUid: " + mUid);
        // Only this mode reads the ttId, and the call is made directly on getArguments(), so
        // arguments must have been supplied when using it.
        if (mPostType == PostType.已报名会员) {
            mTT_ID = getArguments().getString(UniversalBookActivity.TT_ID);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads while the list is the empty one from set-up, or if the server returned an empty
        // list; once a non-empty list is loaded, later resumes skip the request.
        if (mUniversalBooks == null || mUniversalBooks.size() <= 0) {
            getUniversalBooks();
            Log.i("Chenqh:onResume()", "getUniversalBooks()");
            // The dialog is shown after the request is queued; both the error and the response
            // callbacks hide it.
            showLoadingDialog("正在努力加载中");
        }
    }

    private void setupUniversalBookListView() {
        mUniversalBooks = new ArrayList<UniversalBook>();
        mAdapter = new UniversalBookAdapter(mUniversalBooks);
        mUniversalBookListView.setAdapter(mAdapter);
        mUniversalBookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSearchUniversalBooks != null && mSearchUniversalBooks.size() > 0 &&
                        (mSearchUniversalBooks.size() - 1 >= position)) {
                    showUniversalBookDetails(view, mSearchUniversalBooks.get(position));
                } else {
                    showUniversalBookDetails(view, mUniversalBooks.get(position));
                }
            }
        });
        autoCompleteData = new ArrayList<>();
        autoCompleteAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, autoCompleteData);
        mSearchView.setAutoCompleteAdapter(autoCompleteAdapter);
    }


    private void getUniversalBooks() {
        //获取同学录/已报名会员
        int iType = mPostType.ordinal() + 1;
        OkHttpClientManager.Param[] params;
        // The type parameter is the mode's ordinal plus one: 同学录 sends 1 and 已报名会员 sends 2. The
        // second mode also adds ttId.
        if (mPostType == PostType.同学录) {
            params = new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("appInterface", "getClassmate"),
                    new OkHttpClientManager.Param("uid", mUid + ""),
                    new OkHttpClientManager.Param("type", iType + "")

            };
        } else {
            params = new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("appInterface", "getClassmate"),
                    new OkHttpClientManager.Param("uid", mUid + ""),
                    new OkHttpClientManager.Param("type", iType + ""),
                    new OkHttpClientManager.Param("ttId", mTT_ID + "")
            };
        }
        // Asynchronous POST; the list only changes later, inside onResponse.
        OkHttpClientManager.postAsyn("http://app.sample-host.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                hideLoadingDialog();
                ToastUtil.show("网络连接异常,请检查网络设置");
            }

            @Override
            public void onResponse(String json) {
                hideLoadingDialog();
                parseUniversalBookList(json);
            }

        }, params);
        // Runs as soon as the request is queued, before any reply, so it only redraws what the
        // current adapter already holds.
        mAdapter.notifyDataSetChanged();
    }

    private void parseUniversalBookList(String json) {
        Log.i("Chenqh", "UniversalBook json: " + json);
        Type type = new TypeToken<BaseListBean<UniversalBook>>() {
        }.getType();
        Gson gson = new Gson();
        BaseListBean<UniversalBook> universalBookListBean;
        // A JsonSyntaxException is folded into the null case, so malformed text and a null result
        // give the same failure toast.
        try {
            universalBookListBean = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            universalBookListBean = null;
        }
        if (universalBookListBean == null) {
            CommonUtils.showToast(getContext(), "加载失败");
            return;
        }
        String responseCode = universalBookListBean.getResponseCode();
        // Only the response code "40000" counts as success; any other code shows the failure toast
        // and leaves the current list in place.
        if ("40000".equals(responseCode)) {
            mUniversalBooks = universalBookListBean.getMsgJson();
            // The adapter keeps the list it was built with, so after reassigning mUniversalBooks a
            // new adapter must be bound to show the new data.
            mAdapter = new UniversalBookAdapter(mUniversalBooks);
            mUniversalBookListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            CommonUtils.showToast(getContext(), "加载失败");
        }
    }

    private void showUniversalBookDetails(View view, UniversalBook universalBook) {
        // The switch maps each PostType to the ShowType of the same name. The detail screen
        // receives the ordinal, not the enum itself.
        UniversalBookActivity.ShowType showType = UniversalBookActivity.ShowType.同学录;
        switch (mPostType) {
            case 同学录:
                showType = UniversalBookActivity.ShowType.同学录;
                break;
            case 已报名会员:
                showType = UniversalBookActivity.ShowType.已报名会员;
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable(UniversalBookDetailActivity.UNIVERSAL_BOOK_INFO, universalBook);
        bundle.putInt(UniversalBookDetailActivity.SHOW_TYPE, showType.ordinal());
        // The avatar string is also passed separately as the picture key, in addition to the
        // parcelable entry.
        bundle.putString(UniversalBookDetailActivity.UNIVERSAL_BOOK_PIC_URI, universalBook.getAvatar());
        UniversalBookDetailActivity.start(getContext(), bundle);
    }

    /**
     * Matching is case-insensitive on trimmed text, checking name, company and position in that
     * order, so one book can add up to three strings. With hintSize 4 and text " ab ", two books
     * matching in all three fields fill the cap partway through the second book. The break then
     * leaves the whole loop. Duplicates are not removed.
     */
    @Override
    public void onRefreshAutoComplete(String text) {
        //更新匹配项
        if (autoCompleteData == null) {
            autoCompleteData = new ArrayList<>();
        }
        // The list is cleared in place because the suggestion adapter wraps this same list;
        // notifyDataSetChanged then shows the new contents.
        autoCompleteData.clear();
        for (int i = 0; i < mUniversalBooks.size(); i++) {
            if (mUniversalBooks.get(i).getUserName().toUpperCase().contains(text.trim().toUpperCase())) {
                autoCompleteData.add(mUniversalBooks.get(i).getUserName());
                if (autoCompleteData.size() == hintSize)
                    break;
            }
            if (mUniversalBooks.get(i).getCompany().toUpperCase().contains(text.trim().toUpperCase())) {
                autoCompleteData.add(mUniversalBooks.get(i).getCompany());
                if (autoCompleteData.size() == hintSize)
                    break;
            }
            if (mUniversalBooks.get(i).getPosition().toUpperCase().contains(text.trim().toUpperCase())) {
                autoCompleteData.add(mUniversalBooks.get(i).getPosition());
                if (autoCompleteData.size() == hintSize)
                    break;
            }
        }
        //更新数据
        if (autoCompleteAdapter == null) {
            autoCompleteAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, autoCompleteData);
        } else {
            // Tells the search view's suggestion adapter that its backing list has changed.
            autoCompleteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only exact "" restores the full list. Whitespace-only text takes the filter branch, where
     * the trimmed "" is contained in every string, so every book is copied.
     */
    @Override
    public void onSearch(String text) {
        if (text.equals("")) {
            if (mUniversalBooks == null) {
                mUniversalBooks = new ArrayList<>();
            }
            if (mSearchUniversalBooks != null) {
                // Emptying the results makes the click handler fall back to the full list.
                mSearchUniversalBooks.clear();
            }
            mAdapter = new UniversalBookAdapter(mUniversalBooks);
            mUniversalBookListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSearchUniversalBooks == null) {
                mSearchUniversalBooks = new ArrayList<>();
            }
            mSearchUniversalBooks.clear();
            for (int i = 0; i < mUniversalBooks.size(); i++) {
                if (mUniversalBooks.get(i).getUserName().toUpperCase().contains(text.trim().toUpperCase())
                        || mUniversalBooks.get(i).getCompany().toUpperCase().contains(text.trim().toUpperCase())
                        || mUniversalBooks.get(i).getPosition().toUpperCase().contains(text.trim().toUpperCase())) {
                    mSearchUniversalBooks.add(mUniversalBooks.get(i));
                }
            }
            mAdapter = new UniversalBookAdapter(mSearchUniversalBooks);
            mUniversalBookListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Wraps the list passed at construction and reads it directly, so changes to that list show
     * after notifyDataSetChanged. getItemId returns 0 for every row.
     */
    class UniversalBookAdapter extends BaseAdapter {

        List<UniversalBook> mBooks;

        public UniversalBookAdapter(List<UniversalBook> books) {
            this.mBooks = books;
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
            ViewHolder holder = null;
            // Inflates a row and caches its views in a ViewHolder only for new rows; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lecturer_book_item, parent, false);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_view);
                holder.nameView = (TextView) convertView.findViewById(R.id.name_view);
                holder.company_view = (TextView) convertView.findViewById(R.id.company_view);
                holder.position_view = (TextView) convertView.findViewById(R.id.position_view);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            UniversalBook universalBook = mBooks.get(position);
            holder.nameView.setText(universalBook.getUserName());
            holder.company_view.setText(universalBook.getCompany());
            holder.position_view.setText(universalBook.getPosition());
            // An empty avatar resets the icon to the default drawable, otherwise a recycled row
            // would keep the previous person's image. A non-empty avatar goes through
            // CommonUtils.replace before loading.
            if (!universalBook.getAvatar().equals("")) {
                PicUtils.setPicIntoView(getContext(), CommonUtils.replace(universalBook.getAvatar()), holder.iconView);
            } else {
                holder.iconView.setImageResource(R.drawable.pic_defaut_head);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView nameView;
            TextView company_view;
            TextView position_view;
        }
    }
}
