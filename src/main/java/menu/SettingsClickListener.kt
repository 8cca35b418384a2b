/*
 * Closes the side menu. It then opens the system's app-details settings screen for the running
 * app, found by the context's own package name.
 */
package menu

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.synetra.sidemenu.SideMenuFragment

/** Closes the menu and opens the system settings of the running app. */
class SettingsClickListener(val mode: Int = 0, val fragment: SideMenuFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.onMenuClosed()
        val context = fragment.requireContext()
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        )
    }
}
