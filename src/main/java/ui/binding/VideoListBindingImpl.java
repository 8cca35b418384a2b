/*
 * Concrete binding for the video list layout with no variables. mapBindings fills four slots: the
 * root ConstraintLayout, empty view, RecyclerView and spinner. A single dirty bit, 0x1, set on
 * construction and by invalidateAll, is cleared by executeBindings without writing any view. Every
 * flag access holds the instance lock.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.synetra.videoverb.R;

public class VideoListBindingImpl extends VideoListBinding  {

    public static final SparseIntArray VIEWS_WITH_IDS;
    static {
        VIEWS_WITH_IDS = new SparseIntArray();
        // The slot numbers must match the casts in the private constructor, e.g. the RecyclerView
        // sits in slot 2.
        VIEWS_WITH_IDS.put(R.id.empty_video_list, 1);
        VIEWS_WITH_IDS.put(R.id.recyclerVideoList, 2);
        VIEWS_WITH_IDS.put(R.id.spinner, 3);
    }
    /**
     * All bits are set until the constructor body assigns 0x1.
     */
    public long mDirtyFlags = -1L;

    public VideoListBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Four slots: the root plus three mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }
    private VideoListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (RecyclerView) bindings[2]
            , (ProgressBar) bindings[3]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Lets the binding be retrieved later from its root view.
        root.setTag(R.id.dataBinding, this);
        synchronized(this) {
            // Marks one pending pass for requestRebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // A pass only clears the flag, since there is nothing to bind.
            mDirtyFlags = 0L;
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
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the only flag rather than OR-ing it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            // Every variable id is reported as set, though nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
