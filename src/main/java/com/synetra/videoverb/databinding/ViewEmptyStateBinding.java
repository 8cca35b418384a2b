/*
 * Holds the empty-state root together with its add-video button and its emptyStateLayout view.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.synetra.videoverb.R;

/**
 * View binding of view_empty_state, as the view-binding compiler writes it.
 */
public final class ViewEmptyStateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button addVideoButton;

  @NonNull
  public final View emptyStateLayout;

  private ViewEmptyStateBinding(@NonNull View rootView, @NonNull Button addVideoButton,
      @NonNull View emptyStateLayout) {
    this.rootView = rootView;
    this.addVideoButton = addVideoButton;
    this.emptyStateLayout = emptyStateLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Unlike the other bindings here, bind runs no missing-view check: it passes whatever
   * findViewById returns for each id straight to the constructor. The root is kept as a plain View
   * with no cast.
   */
  @NonNull
  public static ViewEmptyStateBinding bind(@NonNull View rootView) {
    return new ViewEmptyStateBinding(rootView, rootView.findViewById(R.id.addVideoButton),
        rootView.findViewById(R.id.emptyStateLayout));
  }
}
