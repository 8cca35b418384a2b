package menu

import android.content.Context
import android.widget.LinearLayout

/** A row of the side menu's app list; side_menu_app_panel is inflated into it. */
class AppPanel(context: Context) : LinearLayout(context)
