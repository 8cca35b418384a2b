/*
 * Concrete binding for the preset player layout with no bound variables. The public constructor
 * lets mapBindings fill a 19-slot array from the root view, and the private one casts each slot
 * into the base constructor. A single dirty bit, 0x1, marks a pending pass. executeBindings only
 * clears it because there are no views to update. All flag access holds the instance lock.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.synetra.videoverb.ui.utils.LoopingViewPager;
import com.synetra.videoverb.R;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import rm.com.audiowave.AudioWaveView;

public class CustomPresetPlayerBindingImpl extends CustomPresetPlayerBinding  {

    /**
     * Maps each view id to its slot in the bindings array. The slot must match the cast in the
     * private constructor, e.g. R.id.wave is 12 and bindings[12] is cast to AudioWaveView.
     */
    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        VIEWS_WITH_IDS.put(R.id.splashScreen, 1);
        VIEWS_WITH_IDS.put(R.id.viewOverlay, 2);
        VIEWS_WITH_IDS.put(R.id.customPresetControlView, 3);
        VIEWS_WITH_IDS.put(R.id.player_bottom_view, 4);
        VIEWS_WITH_IDS.put(R.id.guideline6, 5);
        VIEWS_WITH_IDS.put(R.id.buttonPlay, 6);
        VIEWS_WITH_IDS.put(R.id.playerView, 7);
        VIEWS_WITH_IDS.put(R.id.ep_video_view, 8);
        VIEWS_WITH_IDS.put(R.id.player_control_view, 9);
        VIEWS_WITH_IDS.put(R.id.playerCustomControlView, 10);
        VIEWS_WITH_IDS.put(R.id.mediaPosition, 11);
        VIEWS_WITH_IDS.put(R.id.wave, 12);
        VIEWS_WITH_IDS.put(R.id.mediaDuration, 13);
        VIEWS_WITH_IDS.put(R.id.custom_reverb, 14);
        VIEWS_WITH_IDS.put(R.id.buttonCustomPreset, 15);
        VIEWS_WITH_IDS.put(R.id.customPresetText, 16);
        VIEWS_WITH_IDS.put(R.id.buyCustomReverb, 17);
        VIEWS_WITH_IDS.put(R.id.horizontalScrollView, 18);
    }
    /**
     * All bits are set until the constructor body replaces this with 0x1.
     */
    public long mDirtyFlags = -1L;

    public CustomPresetPlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 19 slots: the root ConstraintLayout at 0 plus the 18 mapped views at 1 to 18.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, null, VIEWS_WITH_IDS));
    }
    private CustomPresetPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (ImageView) bindings[15]
            , (ImageView) bindings[6]
            , (ConstraintLayout) bindings[17]
            , (View) bindings[3]
            , (TextView) bindings[16]
            , (ConstraintLayout) bindings[14]
            , (PlayerView) bindings[8]
            , (Guideline) bindings[5]
            , (LoopingViewPager) bindings[18]
            , (TextView) bindings[13]
            , (TextView) bindings[11]
            , (View) bindings[4]
            , (PlayerControlView) bindings[9]
            , (ConstraintLayout) bindings[10]
            , (ConstraintLayout) bindings[7]
            , (View) bindings[1]
            , (View) bindings[2]
            , (AudioWaveView) bindings[12]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Lets the binding be found again from its root view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Sets the only dirty bit so the requested rebind has work pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag makes hasPendingBindings return false; no view is written.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x1 rather than OR-ing it, since it is the only flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // No variable is stored; true is returned for every id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change never requests a rebind.
        return false;
    }
}
