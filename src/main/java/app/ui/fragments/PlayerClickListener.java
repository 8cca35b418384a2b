/*
 * Handles clicks on the player screen's buttons, with the constructor's mode choosing the action.
 * Modes 2 and 3 start an export only once, using processingEnabled as a guard that is set before
 * the menu is disabled. Mode 1 hides the export options unless processing is running, and mode 4
 * opens the custom reverb controls or checks the purchase state first. Mode 0 hides the splash
 * screen, and any other mode restores the preset list.
 */
package app.ui.fragments;

import android.content.SharedPreferences;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.synetra.videoverb.R;
import com.synetra.videoverb.ui.PlayerFragment;

import app.audio.extraction.ExtractionMode;
import prefs.PrefsHolder;
import kotlin.jvm.internal.Intrinsics;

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
                // A second tap while an export is running does nothing, because processingEnabled
                // stays true until the export result observer resets it on success.
                if(!fragment.processingEnabled) {
                    fragment.processingEnabled = true;
                    fragment.setExportMenuEnabled(false);
                    fragment.startExport(ExtractionMode.AudioOnly);
                }

                return;
            }
            case 4: {
                PlayerFragment this$0 = this.fragment;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                SharedPreferences sharedPreferences = PrefsHolder.sharedPreferences;
                // An unset preference store throws here; the throw null after it is never reached.
                if(sharedPreferences == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                    throw null;
                }
                // A true reverb flag opens the controls directly; otherwise ownership is checked
                // through the purchase LiveData.
                if(sharedPreferences.getBoolean("reverb", false)) {
                    this$0.showCustomPresetControls();
                }
                else {
                    // Observers for this lifecycle owner are removed before one is added, so
                    // repeated taps don't stack observers that would each react to the next value.
                    this$0.pausePlayback();
                    ((LiveData)this$0.getPurchaseManager().customReverb.getValue()).removeObservers(this$0.getViewLifecycleOwner());
                    ((LiveData)this$0.getPurchaseManager().customReverb.getValue()).observe(this$0.getViewLifecycleOwner(), new ViewStateObserver(this$0, 4));
                }

                return;
            }
            case 2: {
                if(!fragment.processingEnabled) {
                    fragment.processingEnabled = true;
                    fragment.setExportMenuEnabled(false);
                    fragment.startExport(null);
                }

                return;
            }
            case 1: {
                if(!fragment.processingEnabled) {
                    fragment.setExportOptionsVisible(false);
                }

                return;
            }
            default: {
                fragment.findViewCached(R.id.customPresetControlView).setVisibility(View.GONE);
                fragment.findViewCached(R.id.horizontalScrollView).setVisibility(View.VISIBLE);
                fragment.findViewCached(R.id.buttonCustomPreset).setVisibility(View.VISIBLE);
                fragment.findViewCached(R.id.customPresetText).setVisibility(View.VISIBLE);
                return;
            }
            case 0: {
                fragment.findViewCached(R.id.splashScreen).setVisibility(View.GONE);
                return;
            }
        }
    }
}
