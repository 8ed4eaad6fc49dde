/*
 * Looks up the schedule ListView by its id, stores it in lvScheduleList, and sets the field back
 * to null on unbind.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

public class ScheduleActivity$$ViewBinder<T extends ScheduleActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if lv_scheduleList is absent from the activity's layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_scheduleList, "field 'lvScheduleList'");
    target.lvScheduleList = finder.castView(view, R.id.lv_scheduleList, "field 'lvScheduleList'");
  }

  @Override public void unbind(T target) {
    target.lvScheduleList = null;
  }
}
