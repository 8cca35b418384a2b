/*
 * Routes back-key presses from two screens through one key listener: the constructor sets the
 * mode, and onKey casts the untyped target back to match it. After an export, a released back key
 * returns to the main screen. On the player screen it first stops playback if it was running, then
 * leaves the screen. Any other key or action returns false and is left to the view.
 */
package app.ui.fragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.synetra.videoverb.R;
import com.synetra.videoverb.ui.result.ExportSuccessFragment;
import com.synetra.videoverb.ui.PlayerFragment;

public final class BackKeyListener implements View.OnKeyListener {
    /**
     * 0 means the export-success screen and 1 means the player; the mode picks the cast applied to
     * target.
     */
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
                ExportSuccessFragment fragment = (ExportSuccessFragment)this.target;
                boolean handled = true;
                // Only a released back key is handled
                if(event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    handled = false;
                }
                else {
                    // With inclusive set to false, every destination above main_fragment is popped
                    // and main_fragment stays as the current screen.
                    NavHostFragment.findNavController(fragment).popBackStack(R.id.main_fragment, false);
                }

                return handled;
            }
            case 1: {
                PlayerFragment fragment = (PlayerFragment)this.target;
                boolean handled = true;
                // Only a released back key is handled
                if(event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    handled = false;
                }
                else {
                    if(fragment.wasPlaying) {
                        fragment.wasPlaying = false;
                        // wasPlaying is cleared first, so onPlayPause always receives false here.
                        fragment.getReverb().onPlayPause(fragment.wasPlaying);
                    }

                    fragment.navigateBack();
                }

                return handled;
            }
        }

        return false;
    }
}
