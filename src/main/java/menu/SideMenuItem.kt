package menu

/** An extra side-menu item: its title and its action, a [callbacks.MenuItemCallback]. */
data class SideMenuItem(
    val title: String,
    val action: Any
)
