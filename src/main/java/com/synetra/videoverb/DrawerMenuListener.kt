/*
 * Looks up the drawer by id on every tap, so the activity must already have set a layout that
 * contains drawerLayout before the first selection.
 */
package com.synetra.videoverb

import android.content.Intent
import android.view.MenuItem
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.synetra.payments.ui.PaywallActivity

/**
 * The drawer menu's handler (MainActivity sets it on nav_view): "purchase_pro" opens the paywall, then the
 * drawer closes.
 */
class DrawerMenuListener(private val activity: MainActivity) : NavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.purchase_pro -> activity.startActivity(Intent(activity, PaywallActivity::class.java))
        }
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        // Returning true reports the tap as handled, so NavigationView shows the item as selected.
        return true
    }
}
