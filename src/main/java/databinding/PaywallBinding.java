/*
 * Gives the paywall screen typed access to its fourteen views under one FrameLayout root: text
 * views, the purchase and error buttons, the error and paywall LinearLayouts, the products
 * RecyclerView and a progress bar. Only bind creates an instance, and it succeeds only when every
 * view is present, so callers can use any field without null checks. A missing view fails the
 * whole bind, naming the first one found absent.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synetra.videoverb.R;

/** View binding of the layout activity_paywall, in the form the view binding compiler generates. */
public final class PaywallBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final TextView close;

    @NonNull
    public final TextView description;

    @NonNull
    public final LinearLayout error;

    @NonNull
    public final Button errorButton;

    @NonNull
    public final TextView faq;

    @NonNull
    public final TextView header;

    @NonNull
    public final LinearLayout paywall;

    @NonNull
    public final TextView privacy;

    @NonNull
    public final RecyclerView products;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView restore;

    @NonNull
    public final TextView terms;

    @NonNull
    public final TextView title;

    /**
     * Private, so the checks in bind are the only way to fill these final fields.
     */
    private PaywallBinding(@NonNull FrameLayout rootView, @NonNull Button button, @NonNull TextView close,
            @NonNull TextView description, @NonNull LinearLayout error, @NonNull Button errorButton,
            @NonNull TextView faq, @NonNull TextView header, @NonNull LinearLayout paywall,
            @NonNull TextView privacy, @NonNull RecyclerView products, @NonNull ProgressBar progress,
            @NonNull TextView restore, @NonNull TextView terms, @NonNull TextView title) {
        this.rootView = rootView;
        this.button = button;
        this.close = close;
        this.description = description;
        this.error = error;
        this.errorButton = errorButton;
        this.faq = faq;
        this.header = header;
        this.paywall = paywall;
        this.privacy = privacy;
        this.products = products;
        this.progress = progress;
        this.restore = restore;
        this.terms = terms;
        this.title = title;
    }

    /**
     * Returns the same FrameLayout passed to bind, typed as FrameLayout rather than plain View.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The labelled block missingId runs fourteen lookups in field order. Each step first stores
     * its id, then searches the root's descendants with ViewBindings.findChildViewById.
     */
    @NonNull
    public static PaywallBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // If this first lookup fails, break leaves id set to R.id.button, and the code after
            // the block reports it. The same holds for each later step, so the message always
            // names the first missing view in this order, never all of them.
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.close;
            TextView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            // findChildViewById returns its result through a generic cast. So a view with this id
            // but of another class fails with ClassCastException at this assignment, not with the
            // missing-view error.
            id = R.id.error;
            LinearLayout error = ViewBindings.findChildViewById(rootView, id);
            if (error == null) {
                break missingId;
            }

            id = R.id.errorButton;
            Button errorButton = ViewBindings.findChildViewById(rootView, id);
            if (errorButton == null) {
                break missingId;
            }

            id = R.id.faq;
            TextView faq = ViewBindings.findChildViewById(rootView, id);
            if (faq == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.paywall;
            LinearLayout paywall = ViewBindings.findChildViewById(rootView, id);
            if (paywall == null) {
                break missingId;
            }

            id = R.id.privacy;
            TextView privacy = ViewBindings.findChildViewById(rootView, id);
            if (privacy == null) {
                break missingId;
            }

            // products is a RecyclerView; its adapter and layout manager are not set here.
            id = R.id.products;
            RecyclerView products = ViewBindings.findChildViewById(rootView, id);
            if (products == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.restore;
            TextView restore = ViewBindings.findChildViewById(rootView, id);
            if (restore == null) {
                break missingId;
            }

            id = R.id.terms;
            TextView terms = ViewBindings.findChildViewById(rootView, id);
            if (terms == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root is cast to FrameLayout only after all fourteen views are found, and a root
            // of any other type throws ClassCastException here.
            return new PaywallBinding((FrameLayout) rootView, button, close, description, error, errorButton, faq,
                    header, paywall, privacy, products, progress, restore, terms, title);
        }
        // getResourceName turns the numeric id into its full package:type/name form, which makes
        // the NullPointerException message readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
