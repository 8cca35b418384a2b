/*
 * Holds the player screen's two optional string arguments and rebuilds them from a Bundle.
 */
package app.ui.fragments

import android.os.Bundle

import androidx.navigation.NavArgs

data class PlayerFragmentArgs(
    val videoUri: String? = null,
    val displayName: String? = null
  ) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PlayerFragmentArgs {
      bundle.setClassLoader(PlayerFragmentArgs::class.java.classLoader)
      val videoUri : String?
      if (bundle.containsKey("videoUri")) {
        videoUri = bundle.getString("videoUri")
      } else {
        videoUri = null
      }
      val displayName : String?
      if (bundle.containsKey("displayName")) {
        displayName = bundle.getString("displayName")
      } else {
        displayName = null
      }
      return PlayerFragmentArgs(videoUri, displayName)
    }
  }
}
