/*
 * Side-menu click listener built with a mode and a fragment; the click ignores the tapped view.
 */
package actions

import android.view.View
import com.synetra.sidemenu.SideMenuFragment

/** This app has no such screen: the tap only closes the menu, for the host to act on. */
class LeaderboardClickListener(val mode: Int, val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View?) = fragment.onMenuClosed()
}
