/*
 * Listener bound to one video row: item decides between navigation and a toast, and the binding's
 * root view supplies the NavController and the Context.
 */
package app.adapters

import android.view.View
import android.widget.Toast
import androidx.navigation.findNavController
import app.ui.fragments.ActionVideoListFragmentToPlayerFragment
import com.synetra.videoverb.R
import com.synetra.videoverb.data.VideoFile
import ui.binding.VideoItemBinding

/**
 * A tap on a listed video opens it in the player; a video of an unsupported type shows the format
 * message instead.
 */
class VideoClickListener(private val item: VideoFile, private val binding: VideoItemBinding) : View.OnClickListener {
    override fun onClick(v: View) {
        val root = binding.root
        if (item.supported) {
            // The URI goes over as a string, together with the display name, as arguments of the
            // player destination.
            root.findNavController().navigate(ActionVideoListFragmentToPlayerFragment(item.uri.toString(), item.displayName))
        } else {
            // mimeType fills the placeholder of the format message.
            val message = root.context.getString(R.string.message_format_not_supported, item.mimeType)
            Toast.makeText(root.context, message, Toast.LENGTH_LONG).show()
        }
    }
}
