/*
 * Wires an input field to a suggestion list and reports to one listener. Each edit of a non-empty
 * query asks for fresh suggestions, while an emptied field, the keyboard's search action or a
 * tapped suggestion ends in onSearch. The list's visibility follows the adapter's count after each
 * refresh request, and every search hides it and closes the soft keyboard.
 */
package com.valrorio.happyrabbit.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrorio.happyrabbit.R;

/**
 * A search field with a suggestion list below it. Typing asks the listener to refresh the
 * suggestions; the search action, a suggestion tap or clearing the field asks it to search.
 */
public class SearchView extends LinearLayout {
    private EditText mInput;
    private ListView mSuggestionList;
    /**
     * Kept beside the list's adapter so onQueryChanged can read its count; while it is null the
     * list stays hidden.
     */
    private ArrayAdapter<String> mAutoCompleteAdapter;
    private SearchViewListener mListener;
    /**
     * Set while a picked suggestion is put into the field, so that no refresh follows.
     */
    private boolean mSettingText;

    public interface SearchViewListener {
        void onRefreshAutoComplete(String text);

        void onSearch(String text);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.search_view, this);
        mInput = (EditText) findViewById(R.id.search_view_input);
        mSuggestionList = (ListView) findViewById(R.id.search_view_suggestions);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText from a tapped suggestion calls this synchronously; without the flag the
                // tap would request a refresh and show again the list that search is about to
                // hide.
                if (!mSettingText) {
                    onQueryChanged(s.toString());
                }
            }
        });
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions, such as Done or Next, leaves them to the
                // field's default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                search(mInput.getText().toString());
                return true;
            }
        });
        mSuggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String text = (String) parent.getItemAtPosition(position);
                mSettingText = true;
                mInput.setText(text);
                // Puts the cursor at the end of the picked text before the flag is cleared and the
                // search runs.
                mInput.setSelection(text.length());
                mSettingText = false;
                search(text);
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    public void setAutoCompleteAdapter(ArrayAdapter<String> adapter) {
        mAutoCompleteAdapter = adapter;
        mSuggestionList.setAdapter(adapter);
    }

    private void onQueryChanged(String text) {
        // An emptied field counts as a search for the empty string, so the listener can return to
        // its unfiltered state; no suggestions are requested.
        if (text.isEmpty()) {
            mSuggestionList.setVisibility(GONE);
            if (mListener != null) {
                mListener.onSearch("");
            }
            return;
        }
        if (mListener != null) {
            mListener.onRefreshAutoComplete(text);
        }
        // Read after the listener call, so rows a listener adds synchronously are shown;
        // suggestions that arrive later do not change the visibility here.
        boolean hasSuggestions = mAutoCompleteAdapter != null && mAutoCompleteAdapter.getCount() > 0;
        mSuggestionList.setVisibility(hasSuggestions ? VISIBLE : GONE);
    }

    private void search(String text) {
        mSuggestionList.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        if (mListener != null) {
            mListener.onSearch(text);
        }
    }
}
