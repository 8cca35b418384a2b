/*
 * Binds a VideoFile to a video list item. setVideoFile stores the file, sets bit 0x1 and requests
 * a rebind, and invalidateAll does the same with bit 0x2. executeBindings takes and clears the
 * flags under the lock. If either low bit is set, it reads uri, duration, supported and edited
 * from the file, keeping defaults when the file is null. It then writes the duration text, starts
 * a Glide thumbnail load, and sets the visibility of the edited icon and the overlay.
 */
package ui.binding;

import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.Glide;
import com.synetra.videoverb.BR;
import com.synetra.videoverb.R;
import com.synetra.videoverb.data.VideoFile;

import format.TimeFormat;

public class VideoItemBindingImpl extends VideoItemBinding  {

    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // Only the overlay gets an id-based slot (5); mapBindings fills slots 0 to 4 from views
        // carrying binding tags.
        VIEWS_WITH_IDS.put(R.id.itemOverlay, 5);
    }

    public VideoItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots: card root 0, inner ConstraintLayout 1, thumbnail 2, duration 3, edited icon
        // 4, overlay 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }
    private VideoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (View) bindings[5]
            );
        // Clears the binding tags on the mapped views once they have been located.
        this.durationText.setTag(null);
        this.thumbnail.setTag(null);
        this.editedIcon.setTag(null);
        ((CardView) bindings[0]).setTag(null);
        ((ConstraintLayout) bindings[1]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Bit 0x2 makes the first pass bind defaults even before any VideoFile is set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        // A local copy keeps the branch bits below from touching the shared flags.
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing under the lock means a setVideoFile during this pass sets a
            // fresh bit and needs another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int videoFileSupportedViewGONEViewVISIBLE = 0;
        boolean videoFileSupported = false;
        int videoFileEditedViewVISIBLEViewGONE = 0;
        boolean videoFileEdited = false;
        long videoFileDuration = 0;
        Uri videoFileUri = null;
        VideoFile videoFile = this.mVideoFile;

        // Either a new file (0x1) or a full invalidation (0x2) triggers the reads.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null file the defaults give duration 0, no Uri, supported false and
                // edited false, so the overlay shows and the edited icon hides.
                if (videoFile != null) {
                    // read videoFile.uri
                    videoFileUri = videoFile.getUri();
                    // read videoFile.duration
                    videoFileDuration = videoFile.getDuration();
                    // read videoFile.supported
                    videoFileSupported = videoFile.getSupported();
                    // read videoFile.edited
                    videoFileEdited = videoFile.getEdited();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(videoFileSupported) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(videoFileEdited) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read videoFile.supported ? View.GONE : View.VISIBLE
                videoFileSupportedViewGONEViewVISIBLE = ((videoFileSupported) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read videoFile.edited ? View.VISIBLE : View.GONE
                videoFileEditedViewVISIBLEViewGONE = ((videoFileEdited) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The same test gates every view write, so a pass with no low bits set changes nothing.
        if ((dirtyFlags & 0x3L) != 0) {

            this.durationText.setText(TimeFormat.formatDuration(videoFileDuration));
            ImageView thumbnailView = this.thumbnail;
            // With no Uri no Glide request is made, so the thumbnail keeps whatever it last
            // displayed.
            if (videoFileUri != null) {
                // The request is tied to the view's context and center-crops the image to the
                // thumbnail.
                Glide.with(thumbnailView.getContext()).load(videoFileUri).centerCrop().into(thumbnailView);
            }
            // The edited icon shows only when the file is edited, otherwise it is GONE.
            this.editedIcon.setVisibility(videoFileEditedViewVISIBLEViewGONE);
            // The inverse of supported: the overlay is visible only for unsupported files.
            this.overlay.setVisibility(videoFileSupportedViewGONEViewVISIBLE);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setVideoFile(VideoFile videoFile) {
        this.mVideoFile = videoFile;
        synchronized(this) {
            // OR-ing keeps a pending 0x2 from being lost.
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }
    /**
     * This initializer runs after the superclass constructor but before the constructor body,
     * which replaces it with 0x2.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2, dropping a pending 0x1; either bit leads to the same full bind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only the videoFile id is accepted; the cast fails for a value that is not a VideoFile.
        if (BR.videoFile == variableId) {
            setVideoFile((VideoFile) variable);
        }
        else {
            // Other ids return false and leave the binding unchanged.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
