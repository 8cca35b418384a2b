/*
 * Binds the export success screen's three buttons to fields, and checks at bind time that each one
 * exists under the root.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synetra.videoverb.R;

/**
 * View binding for res/layout/fragment_export_success.xml, written by hand in the form the view
 * binding compiler generates.
 */
public final class FragmentExportSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonDone;

  @NonNull
  public final Button buttonNewVideo;

  private FragmentExportSuccessBinding(@NonNull LinearLayout rootView, @NonNull Button buttonClose,
      @NonNull Button buttonDone, @NonNull Button buttonNewVideo) {
    this.rootView = rootView;
    this.buttonClose = buttonClose;
    this.buttonDone = buttonDone;
    this.buttonNewVideo = buttonNewVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks the buttons up in a fixed order inside a labelled block. The first missing button breaks
   * out of the block while id still holds its resource id.
   */
  @NonNull
  public static FragmentExportSuccessBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buttonClose;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.buttonDone;
      Button buttonDone = ViewBindings.findChildViewById(rootView, id);
      if (buttonDone == null) {
        break missingId;
      }

      id = R.id.buttonNewVideo;
      Button buttonNewVideo = ViewBindings.findChildViewById(rootView, id);
      if (buttonNewVideo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout with a different root type throws
      // ClassCastException here.
      return new FragmentExportSuccessBinding((LinearLayout) rootView, buttonClose, buttonDone,
          buttonNewVideo);
    }
    // For example, if buttonDone is absent, id is R.id.buttonDone and the message names it as
    // package:id/buttonDone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
