/*
 * Navigates from the video list to the player. The arguments bundle is built anew on every read
 * and also carries displayName, which may be null.
 */
package videolist

import android.os.Bundle
import androidx.navigation.NavDirections
import com.synetra.videoverb.R

/**
 * From the list to the player, with the video's uri as "inputUri".
 */
data class OpenVideoAction(val inputUri: String, val displayName: String?) : NavDirections {
    override val actionId get() = R.id.action_videoListFragment_to_playerFragment

    override val arguments get() = Bundle().apply {
        putString("inputUri", inputUri)
        putString("displayName", displayName)
    }
}
