/*
 * Builds the rate-us dialog from a layout and attaches RateUsClickListener to the confirm view
 * with choice 0 and the decline view with choice 1. The user's answer is stored as a boolean in
 * private SharedPreferences.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.synetra.videoverb.R

class RateUsDialogFragment : DialogFragment() {
  val viewCache = mutableMapOf<Int, View?>()

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Fails with IllegalStateException when the fragment is not attached to an activity.
    return activity?.let {
      val builder = AlertDialog.Builder(it)
      val inflater = layoutInflater
      inflater.inflate(R.layout.dialog_rate_us, null).apply {
        // Because of the safe call, a layout without this view just leaves it with no listener,
        // and no error occurs.
        findViewById<ConstraintLayout>(R.id.buttonRateConfirm)
          ?.setOnClickListener(RateUsClickListener(this@RateUsDialogFragment, 0))

        findViewById<TextView>(R.id.buttonRateDecline)
          ?.setOnClickListener(RateUsClickListener(this@RateUsDialogFragment, 1))
      }.let { builder.setView(it).create() }
    } ?: throw IllegalStateException("Activity cannot be null")
  }

  /**
   * commit writes to disk synchronously and returns whether it succeeded, which is why
   * ApplySharedPref is suppressed. requireContext throws if the fragment is detached.
   */
  @SuppressLint("ApplySharedPref")
  fun setRateUsDeclined(declined: Boolean) =
    requireContext().getSharedPreferences("com.synetra.videoverb", Context.MODE_PRIVATE)
      .edit()
      .putBoolean("rateUsDeclined", declined)
      .commit()

  override fun onDestroyView() {
    super.onDestroyView()
    viewCache.clear()
  }

  companion object {
    const val DEFAULT_INDEX = 0
  }

}
