/*
 * Finds each required view of the VIP center screen by its resource id, casts it to the type of
 * the matching activity field and stores it there; unbind sets the same 23 fields back to null in
 * the same order. bind runs from ButterKnife.bind(this) in onCreate, after setContentView, because
 * any id missing from the layout makes findRequiredView fail. The quoted field description is the
 * text used in that failure message.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.view.View;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

/**
 * Generic in T so the binder also serves subclasses of VIPCenterActivity; it writes the fields
 * directly, which is why they are package-private rather than private.
 */
public class VIPCenterActivity$$ViewBinder<T extends VIPCenterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is where views are searched; for an activity bound with ButterKnife.bind(this), the
   * activity is both target and source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines first finds the view, failing with the field description if the id is
    // absent. It then casts the view to the declared field type, so a type mismatch fails here at
    // bind time rather than on first use.
    view = finder.findRequiredView(source, R.id.user_headimag_layout, "field 'userHeadimagLayout'");
    target.userHeadimagLayout = finder.castView(view, R.id.user_headimag_layout, "field 'userHeadimagLayout'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_name_layout, "field 'userNameLayout'");
    target.userNameLayout = finder.castView(view, R.id.user_name_layout, "field 'userNameLayout'");
    view = finder.findRequiredView(source, R.id.user_company, "field 'userCompany'");
    target.userCompany = finder.castView(view, R.id.user_company, "field 'userCompany'");
    view = finder.findRequiredView(source, R.id.user_company_layout, "field 'userCompanyLayout'");
    target.userCompanyLayout = finder.castView(view, R.id.user_company_layout, "field 'userCompanyLayout'");
    view = finder.findRequiredView(source, R.id.user_position, "field 'userPosition'");
    target.userPosition = finder.castView(view, R.id.user_position, "field 'userPosition'");
    view = finder.findRequiredView(source, R.id.user_position_layout, "field 'userPositionLayout'");
    target.userPositionLayout = finder.castView(view, R.id.user_position_layout, "field 'userPositionLayout'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'userPhone'");
    target.userPhone = finder.castView(view, R.id.user_phone, "field 'userPhone'");
    view = finder.findRequiredView(source, R.id.user_phone_layout, "field 'userPhoneLayout'");
    target.userPhoneLayout = finder.castView(view, R.id.user_phone_layout, "field 'userPhoneLayout'");
    view = finder.findRequiredView(source, R.id.user_email, "field 'userEmail'");
    target.userEmail = finder.castView(view, R.id.user_email, "field 'userEmail'");
    view = finder.findRequiredView(source, R.id.user_email_layout, "field 'userEmailLayout'");
    target.userEmailLayout = finder.castView(view, R.id.user_email_layout, "field 'userEmailLayout'");
    view = finder.findRequiredView(source, R.id.user_sex, "field 'userSex'");
    target.userSex = finder.castView(view, R.id.user_sex, "field 'userSex'");
    view = finder.findRequiredView(source, R.id.user_sex_layout, "field 'userSexLayout'");
    target.userSexLayout = finder.castView(view, R.id.user_sex_layout, "field 'userSexLayout'");
    view = finder.findRequiredView(source, R.id.user_chain, "field 'userChain'");
    target.userChain = finder.castView(view, R.id.user_chain, "field 'userChain'");
    view = finder.findRequiredView(source, R.id.user_chain_layout, "field 'userChainLayout'");
    target.userChainLayout = finder.castView(view, R.id.user_chain_layout, "field 'userChainLayout'");
    view = finder.findRequiredView(source, R.id.user_vipdesc_layout, "field 'userVipdescLayout'");
    target.userVipdescLayout = finder.castView(view, R.id.user_vipdesc_layout, "field 'userVipdescLayout'");
    view = finder.findRequiredView(source, R.id.user_password_layout, "field 'userPasswordLayout'");
    target.userPasswordLayout = finder.castView(view, R.id.user_password_layout, "field 'userPasswordLayout'");
    view = finder.findRequiredView(source, R.id.user_myorder_layout, "field 'userMyorderLayout'");
    target.userMyorderLayout = finder.castView(view, R.id.user_myorder_layout, "field 'userMyorderLayout'");
    // The exit Button and the ImageView below are bound the same way; castView takes its target
    // type from the field being assigned.
    view = finder.findRequiredView(source, R.id.exit, "field 'exit'");
    target.exit = finder.castView(view, R.id.exit, "field 'exit'");
    view = finder.findRequiredView(source, R.id.user_image, "field 'userImage'");
    target.userImage = finder.castView(view, R.id.user_image, "field 'userImage'");
    view = finder.findRequiredView(source, R.id.contents, "field 'contents'");
    target.contents = finder.castView(view, R.id.contents, "field 'contents'");
    view = finder.findRequiredView(source, R.id.userinfo_layout, "field 'userinfoLayout'");
    target.userinfoLayout = finder.castView(view, R.id.userinfo_layout, "field 'userinfoLayout'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
  }

  /**
   * Releases every view reference set in bind so the activity no longer holds the view tree; any
   * use of these fields afterwards throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.userHeadimagLayout = null;
    target.userName = null;
    target.userNameLayout = null;
    target.userCompany = null;
    target.userCompanyLayout = null;
    target.userPosition = null;
    target.userPositionLayout = null;
    target.userPhone = null;
    target.userPhoneLayout = null;
    target.userEmail = null;
    target.userEmailLayout = null;
    target.userSex = null;
    target.userSexLayout = null;
    target.userChain = null;
    target.userChainLayout = null;
    target.userVipdescLayout = null;
    target.userPasswordLayout = null;
    target.userMyorderLayout = null;
    target.exit = null;
    target.userImage = null;
    target.contents = null;
    target.userinfoLayout = null;
    target.desc = null;
  }
}
