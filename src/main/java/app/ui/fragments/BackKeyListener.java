package app.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.synetra.videoverb.R;
import com.synetra.videoverb.ui.result.ExportSuccessFragment;
import com.synetra.videoverb.ui.PlayerFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * One key listener shared by two fragments. The constructor fixes mode (0 for
 * ExportSuccessFragment, 1 for PlayerFragment), and mode decides how target is cast.
 */
public final class BackKeyListener implements View.OnKeyListener {
    public final int mode;
    public final Object target;

    public BackKeyListener(ExportSuccessFragment exportSuccessFragment) {
        this.mode = 0;
        this.target = exportSuccessFragment;
    }

    public BackKeyListener(PlayerFragment playerFragment) {
        this.mode = 1;
        this.target = playerFragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch(this.mode) {
            case 0: {
                ExportSuccessFragment this$0 = (ExportSuccessFragment)this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                boolean handled = true;
                // Only a released back key is handled
                if(event.getAction() != 1 || keyCode != 4) {
                    handled = false;
                }
                else {
                    NavHostFragment.findNavController(this$0).popBackStack(R.id.main_fragment, false);
                }

                return handled;
            }
            case 1: {
                PlayerFragment this$0 = (PlayerFragment)this.target;
                int initialValue = PlayerFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                boolean handled = true;
                // Only a released back key is handled
                if(event.getAction() != 1 || keyCode != 4) {
                    handled = false;
                }
                else {
                    // wasPlaying is cleared first so onPlayPause receives false and playback stops
                    // before leaving the player.
                    if(this$0.wasPlaying) {
                        this$0.wasPlaying = false;
                        this$0.getReverb().onPlayPause(this$0.wasPlaying);
                    }

                    this$0.navigateBack();
                }

                return handled;
            }
        }

        // Any other mode never consumes a key.
        return false;
    }
}
