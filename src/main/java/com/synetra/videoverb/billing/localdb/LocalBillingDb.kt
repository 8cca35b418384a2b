package com.synetra.videoverb.billing.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.reverb.ReverbDao

/**
 * Changing the Purchase entity needs a version bump and a migration, or Room fails when opening an
 * existing purchase_db.
 */
@Database(entities = [Purchase::class], version = 1, exportSchema = false)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun getPurchaseDao(): ReverbDao

    companion object {

        @Volatile
        private var instance: LocalBillingDb? = null

        /**
         * Each call builds a new database object over the purchase_db file.
         */
        fun create(context: Context): LocalBillingDb {
            return Room.databaseBuilder(
                context,
                LocalBillingDb::class.java,
                "purchase_db"
            )
                .build()
        }
    }
}
