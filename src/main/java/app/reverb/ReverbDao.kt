/*
 * Reads and writes the purchase tables. Each query returns LiveData that Room refreshes when its
 * table changes, and it emits null while the table has no row.
 */
package app.reverb

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

@Dao
interface ReverbDao {
    @Query("SELECT * FROM custom_reverb LIMIT 1")
    fun getCustomReverb(): LiveData<CustomReverbEntity?>

    @Query("SELECT * FROM unlimited_export LIMIT 1")
    fun getUnlimitedExport(): LiveData<ExportPurchase?>

    /** Writes the row of the entity's table: inserted while the table is empty, updated after. */
    fun upsert(subscriptionType: ExportEntity)
}
