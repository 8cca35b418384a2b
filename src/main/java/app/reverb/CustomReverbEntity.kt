package app.reverb

import androidx.room.Entity

/** The custom reverb controls are bought. */
@Entity(tableName = "custom_reverb")
class CustomReverbEntity(acquired: Boolean) : ExportEntity(acquired)
