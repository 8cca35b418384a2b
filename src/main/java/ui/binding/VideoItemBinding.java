/*
 * Data-binding base for one video list item. It holds the duration text, thumbnail, edited icon
 * and overlay views, plus the VideoFile the subclass reads on each bind.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.synetra.videoverb.data.VideoFile;

public abstract class VideoItemBinding extends ViewDataBinding {
    public VideoItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView durationText, ImageView thumbnail, ImageView editedIcon, View overlay) {
        super(_bindingComponent, _root, _localFieldCount);
        this.durationText = durationText;
        this.thumbnail = thumbnail;
        this.editedIcon = editedIcon;
        this.overlay = overlay;
    }

    /**
     * The subclass stores the file in mVideoFile, sets dirty bit 0x1 and requests a rebind.
     */
    public abstract void setVideoFile(VideoFile videoFile);

    public VideoFile getVideoFile() {
        return mVideoFile;
    }

    /**
     * Written by setVideoFile and read without copying by executeBindings and getVideoFile; null
     * until a file is set.
     */
    public VideoFile mVideoFile;

    public final TextView durationText;
    public final ImageView thumbnail;
    public final ImageView editedIcon;
    public final View overlay;
}
