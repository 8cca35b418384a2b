/*
 * Binds the seek layout's FrameLayout root to its single SeekBar.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synetra.videoverb.R;

/**
 * View binding for res/layout/player_seek_layout.xml, written by hand in the form the view binding
 * compiler generates.
 */
public final class PlayerSeekLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SeekBar seekBar;

  private PlayerSeekLayoutBinding(@NonNull FrameLayout rootView, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With only one required child, bind needs no labelled block and throws directly when seekBar is
   * missing, naming it through getResourceName. The root must be a FrameLayout, or the cast on
   * return throws ClassCastException.
   */
  @NonNull
  public static PlayerSeekLayoutBinding bind(@NonNull View rootView) {
    int id = R.id.seekBar;
    SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
    if (seekBar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new PlayerSeekLayoutBinding((FrameLayout) rootView, seekBar);
  }
}
