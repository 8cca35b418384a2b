/*
 * Binds the player screen's views, including three nested bindings for its included layouts, and
 * checks at bind time that each one exists. bind looks up every id in declaration order inside a
 * labelled block. The first view found missing stops the search and is the one named in the thrown
 * NullPointerException, and views after it are never looked up.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.exoplayer2.ui.PlayerView;
import com.synetra.videoverb.R;
import rm.com.audiowave.AudioWaveView;

/**
 * View binding for res/layout/fragment_player.xml as the view-binding player
 * (ui.player.PlayerFragment) reads it, written by hand in the form the view binding compiler
 * generates. The layout is the routed player's: there the id playerView is the video's frame, so
 * {@link #playerView} is the PlayerView inside it (ep_video_view).
 */
public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final PlayerExportLayoutBinding exportLayout;

  @NonNull
  public final PlayerFirstRunHintBinding firstRunHint;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final PlayerSeekLayoutBinding seekLayout;

  @NonNull
  public final TextView tabCustomDelay;

  @NonNull
  public final TextView tabCustomReverb;

  @NonNull
  public final TextView tabPresetReverb;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final AudioWaveView wave;

  /**
   * Private, so instances only come from bind, which ensures every field is non-null.
   */
  private FragmentPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView durationText,
      @NonNull PlayerExportLayoutBinding exportLayout,
      @NonNull PlayerFirstRunHintBinding firstRunHint, @NonNull ImageView playIcon,
      @NonNull PlayerView playerView, @NonNull PlayerSeekLayoutBinding seekLayout,
      @NonNull TextView tabCustomDelay, @NonNull TextView tabCustomReverb,
      @NonNull TextView tabPresetReverb, @NonNull ViewPager2 viewPager,
      @NonNull AudioWaveView wave) {
    this.rootView = rootView;
    this.durationText = durationText;
    this.exportLayout = exportLayout;
    this.firstRunHint = firstRunHint;
    this.playIcon = playIcon;
    this.playerView = playerView;
    this.seekLayout = seekLayout;
    this.tabCustomDelay = tabCustomDelay;
    this.tabCustomReverb = tabCustomReverb;
    this.tabPresetReverb = tabPresetReverb;
    this.viewPager = viewPager;
    this.wave = wave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Returns a fully bound object or throws; it never returns a partly bound one.
   */
  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.durationText;
      // For example, a layout without durationText fails here first, before any other view,
      // including the nested bindings, is looked up.
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.exportLayout;
      View exportLayout = ViewBindings.findChildViewById(rootView, id);
      if (exportLayout == null) {
        break missingId;
      }
      // The nested bind checks the included layout's own children and may throw for them before
      // the outer search goes on.
      PlayerExportLayoutBinding binding_exportLayout = PlayerExportLayoutBinding.bind(exportLayout);

      id = R.id.firstRunHint;
      View firstRunHint = ViewBindings.findChildViewById(rootView, id);
      if (firstRunHint == null) {
        break missingId;
      }
      // The first-run hint is bound as its own binding object, so its children are reached through
      // firstRunHint rather than through fields of this class.
      PlayerFirstRunHintBinding binding_firstRunHint = PlayerFirstRunHintBinding.bind(firstRunHint);

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // Searched as ep_video_view, so a missing player is reported under that name, not as
      // playerView.
      id = R.id.ep_video_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.seekLayout;
      View seekLayout = ViewBindings.findChildViewById(rootView, id);
      if (seekLayout == null) {
        break missingId;
      }
      PlayerSeekLayoutBinding binding_seekLayout = PlayerSeekLayoutBinding.bind(seekLayout);

      id = R.id.tabCustomDelay;
      TextView tabCustomDelay = ViewBindings.findChildViewById(rootView, id);
      if (tabCustomDelay == null) {
        break missingId;
      }

      id = R.id.tabCustomReverb;
      TextView tabCustomReverb = ViewBindings.findChildViewById(rootView, id);
      if (tabCustomReverb == null) {
        break missingId;
      }

      id = R.id.tabPresetReverb;
      TextView tabPresetReverb = ViewBindings.findChildViewById(rootView, id);
      if (tabPresetReverb == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.wave;
      AudioWaveView wave = ViewBindings.findChildViewById(rootView, id);
      if (wave == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other root type throws ClassCastException
      // here.
      return new FragmentPlayerBinding((ConstraintLayout) rootView, durationText,
          binding_exportLayout, binding_firstRunHint, playIcon, playerView, binding_seekLayout,
          tabCustomDelay, tabCustomReverb, tabPresetReverb, viewPager, wave);
    }
    // getResourceName turns the saved id into a package:type/name string, for example
    // package:id/wave if only the waveform view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
