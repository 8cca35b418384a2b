/*
 * A tap on a side-menu item first runs that item's callback, and only afterwards tells the
 * fragment that the menu has closed.
 */
package menu

import android.view.View
import callbacks.MenuItemCallback
import com.synetra.sidemenu.SideMenuFragment

/** Runs the item's callback, then closes the menu. */
class MenuItemClickListener(val callback: MenuItemCallback, val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.onItemClicked()
        fragment.onMenuClosed()
    }
}
