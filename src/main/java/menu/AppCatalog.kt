/*
 * Lists four apps, each with a primary package, an alternate package, and icon and name resources
 * from the side-menu library's R. AppPanelClickListener tries the primary package, then the
 * alternate, before falling back to the store.
 */
package menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.synetra.sidemenu.R

/** One app of the side menu: its packages (free and paid), icon and name. */
data class CatalogApp(
    val packageName: String,
    val altPackageName: String?,
    @DrawableRes val iconRes: Int,
    @StringRes val nameRes: Int
)

/** The maker's apps that the side menu offers (the running one is left out there). */
object AppCatalog {
    /**
     * altPackageName is nullable; every entry here sets one, but the click listener drops a null
     * one.
     */
    val apps = listOf(
        CatalogApp("com.synetra.videoverb", "com.synetra.videoverbpro", R.drawable.side_menu_icon_videoverb, R.string.side_menu_app_videoverb),
        CatalogApp("com.synetra.audiomaster", "com.synetra.audiomaster.pro", R.drawable.side_menu_icon_audiomaster, R.string.side_menu_app_audiomaster),
        CatalogApp("com.synetra.audiofixpro", "com.synetra.audiofixpro.pro", R.drawable.side_menu_icon_audiofix, R.string.side_menu_app_audiofix),
        CatalogApp("com.synetra.videomasterpro", "com.synetra.videomasterpaid", R.drawable.side_menu_icon_videomaster, R.string.side_menu_app_videomaster)
    )
}
