/*
 * Shows the purchasable products as a single-selection list. Each row shows a cleaned title, an
 * optional description, the period and the price. Tapping a row moves the selection there and
 * reports the chosen product. The selection is kept as an index into the fixed item list, and
 * PaywallClickListener reads it through selectedProduct when a purchase starts. Rows are built by
 * binding their views by hand in onCreateViewHolder.
 */
package app.paywall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.selnodex.models.ProductModel
import com.synetra.videoverb.R
import java.util.regex.Pattern
import databinding.ProductItemBinding

class ProductAdapter(
    private val items: List<ProductModel>,
    private val onItemClick: (ProductModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The last item starts selected, so with three products index 2 is preselected before any tap.
     */
    private var selectedIndex = items.size - 1

    val selectedProduct: ProductModel
        get() = items[selectedIndex]

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ProductViewHolder
        val product = this.items[position]
        // Removes one trailing parenthesised part that follows a space, e.g. "Pro Monthly (Video
        // App)" becomes "Pro Monthly". With "A (b) (c)" only " (c)" is removed.
        val titleMatcher = TITLE_SUFFIX_PATTERN.matcher(product.localizedTitle)
        val title = titleMatcher.replaceAll("").trim()
        val description = product.localizedDescription
        // The description row is hidden when it is empty or equals the title ignoring case, so a
        // description that repeats its title is not shown twice.
        val hasDescription = description.isNotEmpty() && !description.equals(title, true)

        with(viewHolder.binding) {
            this.title.text = title
            this.description.visibility = if (hasDescription) View.VISIBLE else View.GONE
            this.description.text = description
            period.text = product.localizedSubscriptionPeriod
            price.text = product.localizedPrice
            // Selection state is recomputed on every bind, which is why a tap must notify both the
            // old row and the new row.
            root.isSelected = selectedIndex == viewHolder.adapterPosition
            root.setOnClickListener(ProductClickListener(this@ProductAdapter, viewHolder))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.payment_item_product, parent, false)
        // id of the first child view that could not be found, for the error message
        var missingId = R.id.check
        // Views are looked up in a fixed order. The title's ID comes from the library's R class
        // rather than this app's.
        val check = ViewBindings.findChildViewById<ImageView>(view, R.id.check)
        if (check != null) {
            missingId = R.id.description
            val description = ViewBindings.findChildViewById<TextView>(view, R.id.description)
            if (description != null) {
                missingId = R.id.period
                val period = ViewBindings.findChildViewById<TextView>(view, R.id.period)
                if (period != null) {
                    missingId = R.id.price
                    val price = ViewBindings.findChildViewById<TextView>(view, R.id.price)
                    if (price != null) {
                        missingId = R.id.textView3
                        val textView3 = ViewBindings.findChildViewById<TextView>(view, R.id.textView3)
                        if (textView3 != null) {
                            missingId = com.selnodex.R.id.title
                            val title = ViewBindings.findChildViewById<TextView>(view, com.selnodex.R.id.title)
                            if (title != null) {
                                val binding = ProductItemBinding(view as ConstraintLayout, check, description, period, price, textView3, title)
                                return ProductViewHolder(binding)
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    inner class ProductViewHolder(val binding: ProductItemBinding) : RecyclerView.ViewHolder(binding.root)

    private class ProductClickListener(
        private val adapter: ProductAdapter,
        private val productViewHolder: ProductViewHolder
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val position = productViewHolder.adapterPosition
            val oldSelectedIndex = adapter.selectedIndex
            // Both rows are rebound so the old one loses the selected state and the new one gains
            // it. The callback then receives the new selection.
            adapter.selectedIndex = position
            adapter.notifyItemChanged(oldSelectedIndex)
            adapter.notifyItemChanged(position)
            adapter.onItemClick(adapter.selectedProduct)
        }
    }

    companion object {
        private val TITLE_SUFFIX_PATTERN = Pattern.compile("(?> \\(.+?\\))$")
    }
}
