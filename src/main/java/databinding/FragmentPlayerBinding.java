/*
 * Gives the player layout's data-binding class its own name while all binding work stays in
 * CustomPresetPlayerBindingImpl. The constructor only forwards the component and root view.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import ui.binding.CustomPresetPlayerBindingImpl;

/**
 * Data-binding class of the layout fragment_player (com.synetra.videoverb.ui.PlayerFragment), in
 * the data-binding compiler's style. The layout's bound views are the ones
 * CustomPresetPlayerBindingImpl binds.
 */
public class FragmentPlayerBinding extends CustomPresetPlayerBindingImpl {
    public FragmentPlayerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
