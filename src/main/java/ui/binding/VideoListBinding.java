/*
 * Data-binding base for the video list screen. Of the empty-state view, RecyclerView and spinner
 * passed to its constructor, it keeps only the RecyclerView as a field. inflate creates the
 * binding for the video_list layout.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.videoverb.R;

public abstract class VideoListBinding extends ViewDataBinding {
    public VideoListBinding(Object _bindingComponent, View _root, int _localFieldCount, View emptyVideoList, RecyclerView recyclerVideoList, ProgressBar spinner) {
        super(_bindingComponent, _root, _localFieldCount);
        // Only the RecyclerView is stored; the empty view and spinner are reachable only through
        // the root view.
        this.recyclerVideoList = recyclerVideoList;
    }

    public final RecyclerView recyclerVideoList;

    /**
     * Returns the binding DataBindingUtil creates for R.layout.video_list; root and attachToRoot
     * are passed on as in LayoutInflater.inflate.
     */
    public static VideoListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.video_list, root, attachToRoot);
    }
}
