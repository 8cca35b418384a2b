/*
 * Builds the side menu screen when its view is created. Fixed buttons get listeners, and the
 * catalog entry matching the running app's package is found. That entry is passed to the app
 * buttons, while every other catalog entry gets a panel in the apps list. Caller-supplied extra
 * items are then put at the top of the item holder. extraMenuItems must be set before the view is
 * created, while addMenuItem works only while the view exists.
 */
package com.synetra.sidemenu

import actions.LeaderboardClickListener
import actions.MeditateClickListener
import actions.NamePickClickListener
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import callbacks.MenuItemCallback
import content.ShowNudesClickListener
import menu.AppCatalog
import menu.AppPanel
import menu.AppPanelClickListener
import menu.BbitsAppClickListener
import menu.EnigmaAppClickListener
import menu.FlatAppClickListener
import menu.GenderAppClickListener
import menu.MenuItemClickListener
import menu.OrgasmAppClickListener
import menu.SettingsClickListener
import menu.SideMenuItem

class SideMenuFragment: Fragment(R.layout.fragment_side_menu) {

    /**
     * Neither callback is invoked in this class; they are only held for other code to read or
     * call.
     */
    var onMenuOpened: (()->Unit)? = null
    var onMenuClosed: ()->Unit = {}
    /**
     * Read once in onViewCreated, so items set after the view is built appear only if addMenuItem
     * is called directly.
     */
    var extraMenuItems : List<SideMenuItem>? = null

    override fun onViewCreated(root: View, savedInstanceState: Bundle?) {

        // Matches on either packageName or altPackageName; installedApp is null when the running
        // package is in no catalog entry.
        val installedApp = AppCatalog.apps.firstOrNull {
            it.packageName == requireContext().packageName || it.altPackageName == requireContext().packageName
        }

        root.findViewById<TextView>(R.id.side_menu_settings_btn).setOnClickListener(SettingsClickListener(0, this))
        root.findViewById<TextView>(R.id.side_menu_leaderboard_btn).setOnClickListener(LeaderboardClickListener(1, this))
        root.findViewById<TextView>(R.id.side_menu_show_nudes_btn).setOnClickListener(ShowNudesClickListener(2, this))
        root.findViewById<TextView>(R.id.side_menu_name_pick).setOnClickListener(NamePickClickListener(1, this))
        root.findViewById<TextView>(R.id.side_menu_meditate_btn).setOnClickListener(MeditateClickListener(1, this))

        // Each app button listener gets installedApp as is, including null.
        root.findViewById<ImageView>(R.id.side_menu_orgasm_btn).setOnClickListener(OrgasmAppClickListener(this, installedApp))
        root.findViewById<ImageView>(R.id.side_menu_bbits_btn).setOnClickListener(BbitsAppClickListener(this, installedApp))
        root.findViewById<ImageView>(R.id.side_menu_flat_btn).setOnClickListener(FlatAppClickListener(this, installedApp))

        root.findViewById<ImageView>(R.id.side_menu_gender_btn).setOnClickListener(GenderAppClickListener(this, installedApp))
        root.findViewById<ImageView>(R.id.side_menu_enigma_btn).setOnClickListener(EnigmaAppClickListener(this, installedApp))

        val appsLayout = root.findViewById<LinearLayout>(R.id.side_menu_apps_layout)
        // Clears the container first, so it holds only the panels built below, even if the view is
        // created again.
        appsLayout.removeAllViews()
        AppCatalog
            .apps
            .filter {
                // The negation of the match above: the running app never lists itself. If the
                // package equals an entry's altPackageName, that entry is installedApp and is left
                // out.
                !(it.packageName == requireContext().packageName || it.altPackageName == requireContext().packageName)
            }
            .forEach { app ->
                val appPanel = AppPanel(requireContext()).also {
                    // The panel layout is inflated into the AppPanel itself, which acts as its
                    // parent.
                    View.inflate(requireContext(), R.layout.side_menu_app_panel, it)
                    it.findViewById<ImageView>(R.id.side_menu_app_icon).setImageResource(app.iconRes)
                    it.findViewById<TextView>(R.id.side_menu_app_name).text = getString(app.nameRes)
                    it.setOnClickListener(AppPanelClickListener(this, app))
                }

                appsLayout.addView(appPanel)
            }

        // Each item is inserted at the top, so walk the list backwards to keep its order.
        extraMenuItems?.asReversed()?.forEach { item ->
            addMenuItem(item.title,
                item.action as MenuItemCallback
            )
        }
    }

    /**
     * Inflates an item panel, sets its title and click listener, and puts it at index 0, so items
     * added as A then B show as B, A. requireContext throws when the fragment is detached. When
     * view is null, the safe calls drop the item without error.
     */
    fun addMenuItem(title: String, onItemClicked: MenuItemCallback) {

        val itemPanel = View.inflate(requireContext(), R.layout.side_menu_item_panel, null)

        itemPanel.findViewById<TextView>(R.id.side_menu_item_title).text = title
        itemPanel.setOnClickListener(MenuItemClickListener(onItemClicked, this))

        // Index 0 puts every new item above those already in the holder.
        view?.findViewById<LinearLayout>(R.id.side_menu_items_holder)?.addView(itemPanel, 0)
    }


}
