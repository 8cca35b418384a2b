package app.ui.fragments;

import android.content.SharedPreferences;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.synetra.videoverb.R;
import com.synetra.videoverb.ui.PlayerFragment;

import app.audio.extraction.ExtractionMode;
import prefs.PrefsHolder;
import kotlin.jvm.internal.Intrinsics;

/**
 * One click listener for several player buttons, chosen by mode. 0 hides the splash screen, 1
 * hides export options, 2 and 3 start an export, and 4 opens custom presets. Any other value
 * closes the custom preset controls.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final PlayerFragment fragment;

    public PlayerClickListener(PlayerFragment playerFragment, int mode) {
        this.mode = mode;
        this.fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 3: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // processingEnabled guards against repeated taps starting a second export.
                // ViewStateObserver clears it again on Result.Success.
                if(!this$0.processingEnabled) {
                    this$0.processingEnabled = true;
                    this$0.setExportMenuEnabled(false);
                    this$0.startExport(ExtractionMode.AudioOnly);
                }

                return;
            }
            case 4: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPreferences = PrefsHolder.sharedPreferences;
                if(sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                    throw null;
                }
                // A stored "reverb" flag opens the controls directly. Otherwise playback pauses
                // and the custom reverb purchase state decides, through ViewStateObserver mode 4.
                if(sharedPreferences.getBoolean("reverb", false)) {
                    this$0.showCustomPresetControls();
                }
                else {
                    this$0.pausePlayback();
                    ((LiveData)this$0.getPurchaseManager().customReverb.getValue()).removeObservers(this$0.getViewLifecycleOwner());
                    ((LiveData)this$0.getPurchaseManager().customReverb.getValue()).observe(this$0.getViewLifecycleOwner(), new ViewStateObserver(this$0, 4));
                }

                return;
            }
            case 2: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                if(!this$0.processingEnabled) {
                    this$0.processingEnabled = true;
                    this$0.setExportMenuEnabled(false);
                    // Passes no extraction mode, unlike mode 3, which asks for AudioOnly.
                    this$0.startExport(null);
                }

                return;
            }
            case 1: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Export options can only be hidden while no export is running.
                if(!this$0.processingEnabled) {
                    this$0.setExportOptionsVisible(false);
                }

                return;
            }
            // Default catches every mode not listed. Its place before case 0 does not change
            // matching. It restores the preset list: custom controls GONE (8), presets and their
            // labels VISIBLE (0).
            default: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.findViewCached(R.id.customPresetControlView).setVisibility(8);
                this$0.findViewCached(R.id.horizontalScrollView).setVisibility(0);
                this$0.findViewCached(R.id.buttonCustomPreset).setVisibility(0);
                this$0.findViewCached(R.id.customPresetText).setVisibility(0);
                return;
            }
            case 0: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.findViewCached(R.id.splashScreen).setVisibility(8);
                return;
            }
        }
    }
}
