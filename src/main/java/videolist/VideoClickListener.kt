/*
 * Navigates through the tapped view's NavController to the player, passing the video's uri as a
 * string.
 */
package videolist

import android.view.View
import androidx.navigation.findNavController
import com.synetra.videoverb.data.VideoFile

/**
 * Opens a tapped video in the player.
 */
class VideoClickListener {
    fun onClick(view: View, video: VideoFile) {
        view.findNavController().navigate(OpenVideoAction(video.uri.toString(), video.displayName))
    }
}
