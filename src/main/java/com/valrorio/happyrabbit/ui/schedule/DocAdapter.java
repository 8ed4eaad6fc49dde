package com.valrorio.happyrabbit.ui.schedule;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.valrorio.happyrabbit.R;

import java.util.List;

/**
 * One row per entry of a schedule's document menu.
 */
public class DocAdapter extends ArrayAdapter<String> {

    public DocAdapter(Context context, List<String> items) {
        super(context, R.layout.simple_list_item, items);
    }
}
