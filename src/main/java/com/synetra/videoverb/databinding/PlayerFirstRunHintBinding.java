/*
 * Wraps a layout whose root is itself a TextView, so the binding has no child fields and getRoot
 * returns the text view directly.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for res/layout/player_first_run_hint.xml, written by hand in the form the view
 * binding compiler generates.
 */
public final class PlayerFirstRunHintBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private PlayerFirstRunHintBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerFirstRunHintBinding bind(@NonNull View rootView) {
    // A null root gives a NullPointerException with the message rootView rather than a failed
    // cast. A root of another view type fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new PlayerFirstRunHintBinding((TextView) rootView);
  }
}
