/*
 * Wires the detail activity's view fields and clicks for ButterKnife. bind finds each required
 * view in source by id, casts it to the field's type and stores it in target, fifteen fields in
 * all; the cancel button, the sign button and the num layout also get a debouncing listener that
 * forwards to target.onClick. unbind sets the same fifteen fields back to null.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valrorio.happyrabbit.R;

public class ScheduleDetialActivity$$ViewBinder<T extends ScheduleDetialActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description names the field in the error ButterKnife raises when a required view is
   * absent from source.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each castView and listener call must come before
    // the next findRequiredView reassigns it.
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = finder.castView(view, R.id.cover, "field 'cover'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.period, "field 'period'");
    target.period = finder.castView(view, R.id.period, "field 'period'");
    view = finder.findRequiredView(source, R.id.teacher, "field 'teacher'");
    target.teacher = finder.castView(view, R.id.teacher, "field 'teacher'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.course_desc, "field 'courseDesc'");
    target.courseDesc = finder.castView(view, R.id.course_desc, "field 'courseDesc'");
    view = finder.findRequiredView(source, R.id.btn_cancle, "field 'btnCancle' and method 'onClick'");
    target.btnCancle = finder.castView(view, R.id.btn_cancle, "field 'btnCancle'");
    // The debouncing listener drops further clicks until a posted reset runs, so a quick double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners call the same onClick, which tells the views apart by id.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sign, "field 'btnSign' and method 'onClick'");
    target.btnSign = finder.castView(view, R.id.btn_sign, "field 'btnSign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.joined_num, "field 'joinedNum'");
    target.joinedNum = finder.castView(view, R.id.joined_num, "field 'joinedNum'");
    view = finder.findRequiredView(source, R.id.lv_data, "field 'lvData'");
    target.lvData = finder.castView(view, R.id.lv_data, "field 'lvData'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    // num is a RelativeLayout, yet it is bound to onClick just like the two buttons.
    view = finder.findRequiredView(source, R.id.num, "field 'num' and method 'onClick'");
    target.num = finder.castView(view, R.id.num, "field 'num'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.course, "field 'course'");
    target.course = finder.castView(view, R.id.course, "field 'course'");
  }

  /**
   * Only the field references are cleared; listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.cover = null;
    target.title = null;
    target.time = null;
    target.period = null;
    target.teacher = null;
    target.address = null;
    target.courseDesc = null;
    target.btnCancle = null;
    target.btnSign = null;
    target.joinedNum = null;
    target.lvData = null;
    target.content = null;
    target.num = null;
    target.scrollView = null;
    target.course = null;
  }
}
