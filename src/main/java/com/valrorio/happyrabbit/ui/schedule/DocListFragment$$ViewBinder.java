/*
 * Connects DocListFragment's recyleView field to the view with id recyle_view. bind finds that
 * view in source, which must exist, casts it to RecyclerView and stores it on the target. unbind
 * clears the field.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

public class DocListFragment$$ViewBinder<T extends DocListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.recyle_view, "field 'recyleView'");
    target.recyleView = (RecyclerView) finder.castView(view, R.id.recyle_view, "field 'recyleView'");
  }

  @Override
  public void unbind(T target) {
    target.recyleView = null;
  }
}
