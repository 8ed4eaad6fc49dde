/*
 * Connects ModifyActivity's three annotated view fields to views in the given source, and clears
 * them again. bind looks up each id with findRequiredView, which fails with the quoted field name
 * when the id is absent, and then casts the view to the field's type. unbind nulls the same fields
 * so the activity stops holding its views.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

public class ModifyActivity$$ViewBinder<T extends ModifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_modify, "field 'etModify'");
    target.etModify = finder.castView(view, R.id.et_modify, "field 'etModify'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.desc_sum, "field 'descSum'");
    target.descSum = finder.castView(view, R.id.desc_sum, "field 'descSum'");
  }

  @Override public void unbind(T target) {
    target.etModify = null;
    target.btnConfirm = null;
    target.descSum = null;
  }
}
