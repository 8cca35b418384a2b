/*
 * At process start, plants a Crashlytics-backed Timber tree and starts Koin with appModule. It
 * then creates or reuses the single BillingRepository and gives it a BillingClient that reports
 * purchase updates back to the repository. The client is assigned before connectToBillingService
 * is called.
 */
package com.synetra.videoverb

import android.app.Application
import app.billing.BillingRepository
import app.di.appModule
import app.export.CrashlyticsTree
import com.android.billingclient.api.BillingClient
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import timber.log.Timber

class VideoverbApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        Timber.plant(CrashlyticsTree())

        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@VideoverbApplication)
            modules(appModule)
        }

        // Create the single billing repository and connect it to the billing service
        val billingRepository = BillingRepository.instance ?: synchronized(BillingRepository) {
            // Checking again inside the lock means two threads that both saw null still create
            // only one instance.
            BillingRepository.instance ?: BillingRepository(this).also { BillingRepository.instance = it }
        }
        Timber.d("startDataSourceConnections")
        billingRepository.billingClient = BillingClient.newBuilder(billingRepository.application.applicationContext)
            .enablePendingPurchases()
            .setListener(billingRepository)
            .build()
        billingRepository.connectToBillingService()
    }
}
