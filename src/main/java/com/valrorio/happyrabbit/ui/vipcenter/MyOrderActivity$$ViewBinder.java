/*
 * Binds MyOrderActivity's rlMyorder field to the rl_myorder view in the source, failing with the
 * field name if that view is missing. unbind nulls the field again so the activity stops
 * referencing the list.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

public class MyOrderActivity$$ViewBinder<T extends MyOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_myorder, "field 'rlMyorder'");
    target.rlMyorder = finder.castView(view, R.id.rl_myorder, "field 'rlMyorder'");
  }

  @Override public void unbind(T target) {
    target.rlMyorder = null;
  }
}
