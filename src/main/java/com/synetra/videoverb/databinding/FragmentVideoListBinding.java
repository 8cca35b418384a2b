/*
 * Binds the video list screen: the root, the empty-state include as its own binding, the progress
 * bar and the RecyclerView.
 */
package com.synetra.videoverb.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.synetra.videoverb.R;

/**
 * View binding of fragment_video_list, as the view-binding compiler writes it.
 */
public final class FragmentVideoListBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ViewEmptyStateBinding emptyState;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView videoList;

  private FragmentVideoListBinding(@NonNull View rootView, @NonNull ViewEmptyStateBinding emptyState,
      @NonNull ProgressBar progress, @NonNull RecyclerView videoList) {
    this.rootView = rootView;
    this.emptyState = emptyState;
    this.progress = progress;
    this.videoList = videoList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoListBinding bind(@NonNull View rootView) {
    // Views are looked up with findViewById on the root, which also matches the root itself. The
    // root is kept as a plain View, so any root type is accepted without a cast.
    return new FragmentVideoListBinding(rootView,
        ViewEmptyStateBinding.bind(rootView.findViewById(R.id.emptyState)),
        rootView.findViewById(R.id.progress), rootView.findViewById(R.id.videoList));
  }
}
