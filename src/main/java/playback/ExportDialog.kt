/*
 * This dialog asks whether to save a finished export. The caller assigns onSaveClicked before
 * showing it; Save invokes that callback, and Cancel only dismisses the dialog.
 */
package playback

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.synetra.videoverb.R

/**
 * Offers to save a finished export; "arg_export_type" 1 is a video result, 0 an audio result.
 * Save runs [onSaveClicked].
 */
class ExportDialog : DialogFragment() {
    var onSaveClicked: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Any value other than 1 shows the audio message, including a missing key, which getInt
        // reads as 0.
        val isVideo = requireArguments().getInt("arg_export_type") == 1
        return AlertDialog.Builder(requireContext())
            .setMessage(if (isVideo) R.string.export_video_ready else R.string.export_audio_ready)
            .setPositiveButton(R.string.export_save) { _, _ -> onSaveClicked?.invoke() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
