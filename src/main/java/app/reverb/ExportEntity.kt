/*
 * Holds the columns shared by the purchase tables. Because id defaults to 0, every row lands on
 * the same primary key.
 */
package app.reverb

import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * A purchase row of the purchase database: one table per feature, holding a single row (id 0)
 * whose flag tells whether the feature was bought.
 */
abstract class ExportEntity(@JvmField val acquired: Boolean) {
    @JvmField
    @PrimaryKey
    var id: Int = 0

    /** The same flag, under the name the player's handlers read. */
    @JvmField
    @Ignore
    val purchased: Boolean = acquired
}
