/*
 * Binds the six views of one document-list row into a DocListMyAdapter.DataViewHolder and clears
 * them again. bind runs when the holder is built: for each field it looks up the view by its id in
 * the row, casts it to the field's type and stores it. The view ids and field names must match the
 * holder's @Bind declarations. unbind sets every field back to null.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.view.View;

import butterknife.ButterKnife;

import com.valrorio.happyrabbit.R;

public class DocListMyAdapter$DataViewHolder$$ViewBinder<T extends DocListMyAdapter.DataViewHolder>
        implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field name when the id is not in the inflated layout,
   * so each id must exist in item_data.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = finder.castView(view, R.id.cover, "field 'cover'");
    view = finder.findRequiredView(source, R.id.post_time, "field 'time'");
    target.time = finder.castView(view, R.id.post_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.doc_name, "field 'docName'");
    target.docName = finder.castView(view, R.id.doc_name, "field 'docName'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.status, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.status, "field 'tvStatus'");
    view = finder.findRequiredView(source, R.id.tvDownloadPerSize, "field 'downloadPerSize'");
    target.downloadPerSize = finder.castView(view, R.id.tvDownloadPerSize, "field 'downloadPerSize'");
  }

  /**
   * Clears all six fields set in bind, so the holder no longer holds the row's views.
   */
  @Override public void unbind(T target) {
    target.cover = null;
    target.time = null;
    target.docName = null;
    target.progressBar = null;
    target.tvStatus = null;
    target.downloadPerSize = null;
  }
}
