package app.reverb

import androidx.room.Entity

/** Unlimited video exports are bought. */
@Entity(tableName = "unlimited_export")
class ExportPurchase(acquired: Boolean) : ExportEntity(acquired)
