/*
 * Binds the export layout's root FrameLayout to its chronometer, progress bar, progress text and
 * the nested export-options binding, so callers reach those views as typed fields instead of
 * looking them up. bind is the only way to get an instance. It checks every required child and
 * fails at once with the missing view's resource name.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.synetra.videoverb.R;

/**
 * View binding for res/layout/player_export_layout.xml, written by hand in the form the view
 * binding compiler generates.
 */
public final class PlayerExportLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Chronometer chronometer;

  @NonNull
  public final PlayerExportOptionsBinding exportOptions;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  private PlayerExportLayoutBinding(@NonNull FrameLayout rootView, @NonNull Chronometer chronometer,
      @NonNull PlayerExportOptionsBinding exportOptions, @NonNull ProgressBar progressBar,
      @NonNull TextView progressText) {
    this.rootView = rootView;
    this.chronometer = chronometer;
    this.exportOptions = exportOptions;
    this.progressBar = progressBar;
    this.progressText = progressText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup stores its id in id before searching, so a break out of the labelled block leaves
   * id naming the first missing view, and the throw after the block reports it. For example, a
   * missing progress bar gives a message ending in id/progressBar.
   */
  @NonNull
  public static PlayerExportLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chronometer;
      Chronometer chronometer = ViewBindings.findChildViewById(rootView, id);
      if (chronometer == null) {
        break missingId;
      }

      id = R.id.exportOptions;
      View exportOptions = ViewBindings.findChildViewById(rootView, id);
      if (exportOptions == null) {
        break missingId;
      }
      // The options child is bound by its own bind, which throws its own error if one of its
      // buttons is missing, before progressBar and progressText are checked at all.
      PlayerExportOptionsBinding binding_exportOptions = PlayerExportOptionsBinding.bind(exportOptions);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a FrameLayout. Any other root type fails here
      // with ClassCastException, after all children were found.
      return new PlayerExportLayoutBinding((FrameLayout) rootView, chronometer,
          binding_exportOptions, progressBar, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
