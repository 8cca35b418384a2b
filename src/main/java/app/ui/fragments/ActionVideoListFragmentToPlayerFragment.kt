/*
 * Navigation action from the video list to the player screen, carrying an optional video URI and
 * an optional display name.
 */
package app.ui.fragments

import android.os.Bundle

import androidx.navigation.NavDirections

import com.synetra.videoverb.R

data class ActionVideoListFragmentToPlayerFragment(
  val videoUri: String? = null,
  val displayName: String? = null,
) : NavDirections {

  /**
   * A new Bundle is built on every read. A null value is still stored under its key, and
   * PlayerFragmentArgs.fromBundle turns it back into null.
   */
  override val arguments get() =
    Bundle().apply {
      putString("videoUri", this@ActionVideoListFragmentToPlayerFragment.videoUri)
      putString("displayName", this@ActionVideoListFragmentToPlayerFragment.displayName)
    }

  override val actionId get() = R.id.action_videoListFragment_to_playerFragment
}
