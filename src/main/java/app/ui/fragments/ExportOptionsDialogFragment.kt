/*
 * Builds an export dialog from a layout, hides options according to the integer type argument, and
 * gives each option a click listener with its own index, plus a Cancel button.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.synetra.videoverb.R
import com.synetra.videoverb.utils.ProcessingMode

import androidx.appcompat.app.AppCompatDialogFragment

class ExportOptionsDialogFragment : AppCompatDialogFragment() {
  val viewCache = mutableMapOf<Int, View?>()

  @SuppressLint("InflateParams")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // requireArguments throws if no arguments were given. A missing key reads as 0, which is
    // DEFAULT_TYPE.
    val type = requireArguments().getInt("arg_export_type")

    // There is no parent yet because the AlertDialog hosts this view, which is why the
    // InflateParams warning is suppressed.
    val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_file_options, null)
    // Reverb is hidden for every type, even though it still gets a listener below.
    contentView.findViewById<View>(R.id.reverb).visibility = View.GONE
    // With DEFAULT_TYPE, only save and audiomaster stay visible. Any other value, for example 1,
    // leaves save, audiofix and videomaster.
    if (type == DEFAULT_TYPE) {
      contentView.findViewById<View>(R.id.audiofix).visibility = View.GONE
      contentView.findViewById<View>(R.id.videomaster).visibility = View.GONE
    } else {
      contentView.findViewById<View>(R.id.audiomaster).visibility = View.GONE
    }

    // The indexes are save 0, audiofix 1, reverb 2, videomaster 3 and audiomaster 4. Changing them
    // changes what ExportOptionClickListener receives.
    contentView.findViewById<View>(R.id.save).setOnClickListener(ExportOptionClickListener(this, 0))
    contentView.findViewById<View>(R.id.audiofix).setOnClickListener(ExportOptionClickListener(this, 1))
    contentView.findViewById<View>(R.id.reverb).setOnClickListener(ExportOptionClickListener(this, 2))
    contentView.findViewById<View>(R.id.videomaster).setOnClickListener(ExportOptionClickListener(this, 3))
    contentView.findViewById<View>(R.id.audiomaster).setOnClickListener(ExportOptionClickListener(this, 4))

    val builder = AlertDialog.Builder(requireContext())
    builder.setView(contentView)

    // With a null listener, the button only closes the dialog.
    builder.setNegativeButton(android.R.string.cancel, null)
    return builder.create()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    viewCache.clear()
  }

  var optionListener: ((ProcessingMode) -> Unit)? = null

  companion object {
    const val DEFAULT_TYPE = 0
  }

}
