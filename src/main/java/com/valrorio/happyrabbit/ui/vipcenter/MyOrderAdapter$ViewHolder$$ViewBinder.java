/*
 * Fills the seven view fields of a MyOrderAdapter.ViewHolder from the given item view, and clears
 * them on unbind. Each field is looked up by id with findRequiredView, which fails naming the
 * field if the layout lacks that id. The view is then cast to the field's declared type. Field
 * names such as druation and mcover must match those in ViewHolder exactly, because they are
 * assigned directly.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

public class MyOrderAdapter$ViewHolder$$ViewBinder<T extends MyOrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cover, "field 'mcover'");
    target.mcover = finder.castView(view, R.id.iv_cover, "field 'mcover'");
    view = finder.findRequiredView(source, R.id.order_number, "field 'ordernumber'");
    target.ordernumber = finder.castView(view, R.id.order_number, "field 'ordernumber'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.druation, "field 'druation'");
    target.druation = finder.castView(view, R.id.druation, "field 'druation'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  /**
   * Nulling the fields drops the holder's references to its item views.
   */
  @Override public void unbind(T target) {
    target.mcover = null;
    target.ordernumber = null;
    target.name = null;
    target.price = null;
    target.druation = null;
    target.time = null;
    target.progress = null;
  }
}
