/*
 * Handles the two rate-us buttons. Choice 0 saves "not declined", closes the dialog and opens the
 * store page through MainActivity. Any other choice saves "declined" and closes the dialog.
 */
package app.ui.fragments

import android.view.View

import com.synetra.videoverb.MainActivity

class RateUsClickListener(
  val fragment: RateUsDialogFragment,
  val choice: Int
) : View.OnClickListener {

  override fun onClick(v: View?) {
    when (choice) {
      0 -> {
        // The answer is written before dismiss, so it is saved even though the dialog then closes.
        fragment.setRateUsDeclined(false)
        fragment.dismiss()
        (fragment.activity as MainActivity).openUrl("https://play.google.com/store/apps/details?id=com.synetra.videoverb")
      }
      else -> {
        fragment.setRateUsDeclined(true)
        fragment.dismiss()
      }
    }
  }
}
