/*
 * Defines the Room database for the CustomReverbEntity and ExportPurchase tables, reached through
 * ReverbDao, and keeps one shared copy: getInstance builds it on first call and caches it in
 * INSTANCE.
 */
package com.synetra.videoverb.billing.localdb

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.reverb.CustomReverbEntity
import app.reverb.ExportPurchase
import app.reverb.ReverbDao

@Database(entities = [CustomReverbEntity::class, ExportPurchase::class], version = 1, exportSchema = false)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun getPurchaseDao(): ReverbDao

    companion object {

        @Volatile
        var INSTANCE: LocalBillingDb? = null

        fun buildDatabase(context: Context): LocalBillingDb {
            return Room.databaseBuilder(
                context,
                LocalBillingDb::class.java,
                "purchase_db"
            )
                .build()
        }

        /** The one shared database, built on first use. */
        fun getInstance(context: Context): LocalBillingDb {
            // The second null check inside the lock stops two threads that both saw null from each
            // building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
