/*
 * Paywall screen that binds its layout, attaches indexed PaywallClickListeners to seven views,
 * then asks Selnodex for a paywall by id. On success it logs the display, fills the header from
 * the paywall's custom payload, lists products through ProductAdapter and keeps the call-to-action
 * in step with the selected product; a null paywall shows the error view instead, and progress is
 * hidden on both paths.
 */
package com.synetra.payments.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.paywall.PaywallClickListener
import app.paywall.adapter.ProductAdapter
import databinding.PaywallBinding
import prefs.PaywallsListener

import com.selnodex.Selnodex
import com.selnodex.models.PaywallModel
import com.selnodex.models.ProductModel
import com.synetra.videoverb.R

class PaywallActivity : AppCompatActivity() {

    lateinit var binding: PaywallBinding
    var progressDialog: ProgressDialog? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_paywall, null, false).also { view ->
            binding = PaywallBinding.bind(view)
            setContentView(view)
            // The index selects which action the listener performs
            binding.close.setOnClickListener(PaywallClickListener(this, 0))
            binding.errorButton.setOnClickListener(PaywallClickListener(this, 1))
            binding.faq.setOnClickListener(PaywallClickListener(this, 2))
            binding.privacy.setOnClickListener(PaywallClickListener(this, 3))
            binding.terms.setOnClickListener(PaywallClickListener(this, 4))
            binding.restore.setOnClickListener(PaywallClickListener(this, 5))
            binding.button.setOnClickListener(PaywallClickListener(this, 6))
            // Launching without this extra still loads the main-android paywall.
            val paywallId = intent.extras?.getString("com.synetra.payments.paywall_id")
                ?: "main-android"
            Selnodex.getPaywalls(selnodexCallback = PaywallsListener({ paywall ->
                if (paywall != null) {
                    Selnodex.logShowPaywall(paywall)
                    // A missing payload or key gives null here, which leaves the title empty.
                    val header = paywall.customPayload?.get("headerText") as String?
                    val quote = paywall.customPayload?.get("headerQuote") as String?
                    binding.title.text = header
                    // The quote is shown wrapped in literal double quotes.
                    binding.header.text = "\"${quote}\""
                    val adapter = ProductAdapter(paywall.products) { product ->
                        updateCtaAndDescription(paywall, product)
                    }
                    binding.products.adapter = adapter
                    // This first call covers the adapter's preselected product; later picks arrive
                    // through the adapter lambda.
                    updateCtaAndDescription(paywall, adapter.selectedProduct)
                    binding.paywall.visibility = View.VISIBLE
                } else binding.error.visibility = View.VISIBLE
                binding.progress.visibility = View.GONE
            }, paywallId)
            )
        }
    }

    fun updateCtaAndDescription(paywall: PaywallModel, product: ProductModel) {
        // Purchase text wins whenever there is no subscription period, even with a trial; a period
        // plus a trial gives ctaTextTrial, and a period without one gives ctaTextSubscription.
        val key = when {
            product.subscriptionPeriod == null -> "ctaTextPurchase"
            product.freeTrialPeriod != null -> "ctaTextTrial"
            else -> "ctaTextSubscription"
        }
        // Button text is read from the payload under the chosen key; the description shows only
        // for trial products and otherwise stays INVISIBLE, keeping its space.
        binding.button.text = paywall.customPayload?.get(key) as String?
        binding.description.visibility = if (product.freeTrialPeriod != null) View.VISIBLE else View.INVISIBLE
    }

    fun showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    /**
     * Any exception from startActivity, such as no app handling the URI, becomes a toast instead
     * of a crash.
     */
    fun openLink(context: Context, link: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: Exception) {
            showToast("Failed to open link")
        }
    }

    companion object {
        const val defaultValue = 0
    }

}
