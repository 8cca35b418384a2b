/*
 * Data-binding base for a preset player layout. Its constructor receives all eighteen layout views
 * but passes only the binding component, root and local field count to ViewDataBinding, keeping no
 * view fields.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.synetra.videoverb.ui.utils.LoopingViewPager;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import rm.com.audiowave.AudioWaveView;

public abstract class CustomPresetPlayerBinding extends ViewDataBinding {

    /**
     * The parameter order must match the casts in the subclass constructor, which take each view
     * from a fixed slot of the bindings array.
     */
    public CustomPresetPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView buttonCustomPreset, ImageView buttonPlay, ConstraintLayout buyCustomReverb, View customPresetControlView, TextView customPresetText, ConstraintLayout customReverb, PlayerView epVideoView, Guideline guideline6, LoopingViewPager horizontalScrollView, TextView mediaDuration, TextView mediaPosition, View playerBottomView, PlayerControlView playerControlView, ConstraintLayout playerCustomControlView, ConstraintLayout playerView, View splashScreen, View viewOverlay, AudioWaveView wave) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
