/*
 * Turns an inflated data-binding layout into its binding object. getDataBinder first maps the
 * layout resource id to a small case number through INTERNAL_LAYOUT_ID_LOOKUP, then checks the
 * root view's tag before it builds the binding. getLayoutId and convertBrIdToString work the other
 * way, from tag to layout id and from variable id to name, using holder tables that load lazily.
 */
package com.synetra.videoverb;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.FragmentPlayerBinding;

import java.util.HashMap;

import ui.binding.VideoItemBindingImpl;
import ui.binding.VideoListBindingImpl;

/**
 * The app's data-binding mapper, as the data-binding compiler writes it: each data-binding layout
 * (its root tagged "layout/<name>_0") to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_LISTITEMVIDEO = 1;

  private static final int LAYOUT_VIDEOLIST = 2;

  private static final int LAYOUT_FRAGMENTPLAYER = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_video, LAYOUT_LISTITEMVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_list, LAYOUT_VIDEOLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_player, LAYOUT_FRAGMENTPLAYER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an unknown layout id, and the case numbers start at 1, so 0
    // means this mapper does not handle the layout and null is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag marks which layout the root was inflated from, so a view without one cannot be
      // matched and fails at once.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LISTITEMVIDEO: {
          // For example, binding R.layout.list_item_video needs the tag layout/list_item_video_0,
          // and any other tag throws with the received tag in the message.
          if ("layout/list_item_video_0".equals(tag)) {
            return new VideoItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_video is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOLIST: {
          if ("layout/video_list_0".equals(tag)) {
            return new VideoListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPLAYER: {
          if ("layout/fragment_player_0".equals(tag)) {
            return new FragmentPlayerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_player is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here has several roots, so the multi-view form never finds a binding.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example, the tag layout/video_list_0 gives R.layout.video_list, and a null or unknown
    // tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Nested holder classes load only when first used, so these tables are built on the first
   * lookup.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.videoFile, "videoFile");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/list_item_video_0", R.layout.list_item_video);
      sKeys.put("layout/video_list_0", R.layout.video_list);
      sKeys.put("layout/fragment_player_0", R.layout.fragment_player);
    }
  }
}
