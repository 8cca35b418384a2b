package app.ui.fragments;

import android.view.MotionEvent;
import android.view.View;

import com.synetra.videoverb.ui.PlayerFragment;

/**
 * Press-and-hold compare. The wet mix is switched on while the button is held and off when it is
 * released.
 */
public final class CompareTouchListener implements View.OnTouchListener {
    public final PlayerFragment fragment;

    public CompareTouchListener(PlayerFragment playerFragment) {
        this.fragment = playerFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = false;
        // Returning true on ACTION_DOWN (0) is what lets this view receive the matching ACTION_UP
        // (1) or ACTION_CANCEL (3). Other actions return false and leave the mix unchanged.
        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                fragment.toggleWetMix(view, true);
                handled = true;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                fragment.toggleWetMix(view, false);
                handled = true;
            }
        }

        return handled;
    }
}
