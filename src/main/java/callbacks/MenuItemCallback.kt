/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package callbacks

/** What a side-menu item does when it is tapped. */
fun interface MenuItemCallback {
    fun onItemClicked()
}
