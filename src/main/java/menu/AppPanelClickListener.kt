/*
 * On click, asks the package manager for a launch intent for the primary package, then the
 * alternate, and starts the first one found. Otherwise it opens the store page of the primary
 * package.
 */
package menu

import android.view.View
import app.export.AppLauncher
import com.synetra.sidemenu.SideMenuFragment

/**
 * Opens [app]: its free or paid package when one is installed, else its store page.
 */
class AppPanelClickListener(val fragment: SideMenuFragment, val app: CatalogApp) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = fragment.requireContext()
        val launch = listOfNotNull(app.packageName, app.altPackageName)
            .firstNotNullOfOrNull { context.packageManager.getLaunchIntentForPackage(it) }
        if (launch != null) context.startActivity(launch) else AppLauncher.openInStore(context, app.packageName)
    }
}
