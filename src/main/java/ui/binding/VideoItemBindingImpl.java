package ui.binding;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.RequestBuilder;
import com.synetra.videoverb.R;
import com.synetra.videoverb.data.VideoFile;

import format.TimeFormat;
import request.BaseRequestOptions;
import target.BitmapImageViewTarget;
import target.DrawableImageViewTarget;
import target.ImageViewTarget;
import util.Executors;
import util.Util;

public class VideoItemBindingImpl extends VideoItemBinding  {

    /**
     * Only the overlay is found by id. Slots 1 to 4 are filled without an entry here, and slot 0
     * is the root CardView.
     */
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.itemOverlay, 5);
    }

    public VideoItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 slots: root card, inner layout, thumbnail, duration, edited icon and overlay.
        this(bindingComponent, root, ViewDataBinding.g(bindingComponent, root, 6, VIEWS_WITH_IDS));
    }
    private VideoItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ImageView) bindings[2]
            , (ImageView) bindings[4]
            , (View) bindings[5]
            );
        this.durationText.setTag(null);
        this.thumbnail.setTag(null);
        this.editedIcon.setTag(null);
        ((CardView) bindings[0]).setTag(null);
        ((ConstraintLayout) bindings[1]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Bit 0x2 requests the first bind and bit 0x1 marks a videoFile change. Either one
            // passes the 0x3 mask in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setVideoFile arriving during this pass
            // sets its bit again for the next pass.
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

        // Mask 0x3 covers both the first bind and a videoFile change.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null file leaves every local at its default.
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
                        // Bits 0x4 to 0x20 are set only on the local copy and record which branch
                        // was taken.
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
        if ((dirtyFlags & 0x3L) != 0) {

            // Runs for a null file too, showing the formatted value of 0.
            this.durationText.setText(TimeFormat.formatDuration(videoFileDuration));
            ImageView thumbnailView = this.thumbnail;
            // With no Uri, no load is started and the thumbnail keeps whatever image it already
            // had.
            if (videoFileUri != null) {
                RequestBuilder requestBuilder = (RequestBuilder) Glide.d(thumbnailView.getContext()).load(videoFileUri).d();
                // This path must run on the main thread.
                Util.assertMainThread();
                BaseRequestOptions requestOptions;
                // apply the view's scale type unless a transformation is already set
                if (!BaseRequestOptions.isSet(requestBuilder.g, 2048) && requestBuilder.t && thumbnailView.getScaleType() != null) {
                    // The three FIT_ variants share one call, and FIT_XY uses the same call as
                    // CENTER_INSIDE. Any other scale type keeps the builder unchanged.
                    switch (thumbnailView.getScaleType()) {
                        case CENTER_CROP:
                            requestOptions = requestBuilder.e_5().k();
                            break;
                        case CENTER_INSIDE:
                            requestOptions = requestBuilder.e_5().l();
                            break;
                        case FIT_CENTER:
                        case FIT_START:
                        case FIT_END:
                            requestOptions = requestBuilder.e_5().m();
                            break;
                        case FIT_XY:
                            requestOptions = requestBuilder.e_5().l();
                            break;
                        default:
                            requestOptions = requestBuilder;
                            break;
                    }
                } else {
                    requestOptions = requestBuilder;
                }
                Class transcodeClass = requestBuilder.I;
                ImageViewTarget target;
                // A Bitmap result gets a bitmap target and any Drawable subtype gets a drawable
                // target. Any other class throws.
                if (Bitmap.class.equals(transcodeClass)) {
                    target = new BitmapImageViewTarget(thumbnailView);
                } else {
                    if (!Drawable.class.isAssignableFrom(transcodeClass)) {
                        throw new IllegalArgumentException("Unhandled class: " + transcodeClass
                                + ", try .as*(Class).transcode(ResourceTranscoder)");
                    }
                    target = new DrawableImageViewTarget(thumbnailView);
                }
                // Results are delivered on the main-thread executor.
                requestBuilder.into(target, null, requestOptions, Executors.MAIN_THREAD_EXECUTOR);
            }
            this.editedIcon.setVisibility(videoFileEditedViewVISIBLEViewGONE);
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
        // Only stores the file, marks bit 0x1 and schedules a rebind.
        this.mVideoFile = videoFile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        synchronized(this) {}
        requestRebind();
    }
    /**
     * This initializer runs after the superclass constructor, and the constructor body then
     * replaces it with 0x2.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
