/*
 * Connects PassWordManagerActivity's annotated fields and click handler to its inflated views.
 * bind finds each required view by ID, casts it into the matching field on the target, and
 * attaches a listener to the confirm button that forwards clicks to target.onClick. unbind clears
 * the same four fields, so the fields are only usable between bind and unbind.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.valrorio.happyrabbit.R;

public class PassWordManagerActivity$$ViewBinder<T extends PassWordManagerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_password, "field 'oldPassword'");
    target.oldPassword = finder.castView(view, R.id.old_password, "field 'oldPassword'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'newPassword'");
    target.newPassword = finder.castView(view, R.id.new_password, "field 'newPassword'");
    view = finder.findRequiredView(source, R.id.confirm_password, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.confirm_password, "field 'confirmPassword'");
    // The description names both the field and the method, so an error for a missing view reports
    // both bindings.
    view = finder.findRequiredView(source, R.id.comfirm, "field 'comfirm' and method 'onClick'");
    target.comfirm = finder.castView(view, R.id.comfirm, "field 'comfirm'");
    // DebouncingOnClickListener ignores a click that follows too closely on the previous one, so a
    // quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClick(
          p0
        );
      }
    });
  }

  @Override public void unbind(T target) {
    target.oldPassword = null;
    target.newPassword = null;
    target.confirmPassword = null;
    target.comfirm = null;
  }
}
