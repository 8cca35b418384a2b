/*
 * Data-binding base for a filter item; its constructor receives the title TextView but keeps no
 * reference to it.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FilterItemBinding extends ViewDataBinding {

    public FilterItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView filterTitleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
