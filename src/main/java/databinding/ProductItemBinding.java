/*
 * Holds the views of one product row: a check image and five text views under a ConstraintLayout
 * root. Unlike the bindings that have bind, it does no lookup of its own. The caller finds each
 * view and passes it in, so nothing here checks that the views exist or sit under the root.
 */
package databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of the layout payment_item_product, in the form the view binding compiler generates.
 * ProductAdapter finds the views and builds it.
 */
public final class ProductItemBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView check;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView period;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final TextView title;

    /**
     * Public, so the code that found the views can build the binding directly.
     */
    public ProductItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView check,
            @NonNull TextView description, @NonNull TextView period, @NonNull TextView price,
            @NonNull TextView textView3, @NonNull TextView title) {
        this.rootView = rootView;
        this.check = check;
        this.description = description;
        this.period = period;
        this.price = price;
        this.textView3 = textView3;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
