/*
 * Binds the export-options LinearLayout to its three buttons. PlayerExportLayoutBinding builds one
 * from its exportOptions child, so a missing button here surfaces as an error while binding the
 * whole export layout.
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
 * View binding for res/layout/player_export_options.xml, written by hand in the form the view
 * binding compiler generates.
 */
public final class PlayerExportOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAudio;

  @NonNull
  public final Button btnPremium;

  @NonNull
  public final Button btnVideo;

  private PlayerExportOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnAudio,
      @NonNull Button btnPremium, @NonNull Button btnVideo) {
    this.rootView = rootView;
    this.btnAudio = btnAudio;
    this.btnPremium = btnPremium;
    this.btnVideo = btnVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up btnAudio, btnPremium and btnVideo in that order. id always holds the id being
   * searched, so the first missing button is the one named in the exception after the labelled
   * block.
   */
  @NonNull
  public static PlayerExportOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnAudio;
      Button btnAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnAudio == null) {
        break missingId;
      }

      id = R.id.btnPremium;
      Button btnPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnPremium == null) {
        break missingId;
      }

      id = R.id.btnVideo;
      Button btnVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnVideo == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new PlayerExportOptionsBinding((LinearLayout) rootView, btnAudio, btnPremium, btnVideo);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
