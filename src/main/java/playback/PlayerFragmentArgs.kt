/*
 * Rebuilds the player's navigation arguments from a Bundle. A bundle without the inputUri key
 * gives a null uri instead of failing.
 */
package playback

import android.os.Bundle
import androidx.navigation.NavArgs

/** The arguments of the view-binding player: the uri of the media to open. */
data class PlayerFragmentArgs(
    val inputUri: String? = null
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PlayerFragmentArgs {
      bundle.setClassLoader(PlayerFragmentArgs::class.java.classLoader)
      return PlayerFragmentArgs(if (bundle.containsKey("inputUri")) bundle.getString("inputUri") else null)
    }
  }
}
