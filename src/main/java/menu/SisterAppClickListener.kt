/*
 * These listeners open other apps by package name from the side menu. The base listener compares
 * the target package with the running app's catalog entry and only closes the menu when the two
 * match. Otherwise it starts the app through its launch intent, or falls back to the app's store
 * page when nothing installed answers. Each subclass only fixes the package its link points to.
 */
package menu

import android.view.View
import app.export.AppLauncher
import com.synetra.sidemenu.SideMenuFragment

/**
 * Opens one of the maker's apps by package (launched when installed, else its store page); for the
 * running app itself ([installedApp]) the menu only closes.
 */
open class SisterAppClickListener(
    val fragment: SideMenuFragment,
    val installedApp: CatalogApp?,
    val packageName: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null installedApp yields a null package, which never equals packageName, so the link
        // then always opens the target.
        if (installedApp?.packageName == packageName) {
            fragment.onMenuClosed()
            return
        }
        val context = fragment.requireContext()
        val launch = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launch != null) context.startActivity(launch) else AppLauncher.openInStore(context, packageName)
    }
}

class OrgasmAppClickListener(fragment: SideMenuFragment, installedApp: CatalogApp?) :
    SisterAppClickListener(fragment, installedApp, "com.synetra.orgasm")

class BbitsAppClickListener(fragment: SideMenuFragment, installedApp: CatalogApp?) :
    SisterAppClickListener(fragment, installedApp, "com.synetra.bbits")

class FlatAppClickListener(fragment: SideMenuFragment, installedApp: CatalogApp?) :
    SisterAppClickListener(fragment, installedApp, "com.synetra.flat")

class GenderAppClickListener(fragment: SideMenuFragment, installedApp: CatalogApp?) :
    SisterAppClickListener(fragment, installedApp, "com.synetra.gender")

class EnigmaAppClickListener(fragment: SideMenuFragment, installedApp: CatalogApp?) :
    SisterAppClickListener(fragment, installedApp, "com.synetra.enigma")
