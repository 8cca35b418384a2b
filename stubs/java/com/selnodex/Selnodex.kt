// Stand-in of the Selnodex paywall and purchase SDK (com.selnodex, not served; a billing service).
// It has only the members the app calls. It answers unpaid: the purchaser info has no active access
// level, a purchase fails as not bought and a restore finds nothing; only a test's own call to
// setPurchaserInfo changes that. Paywalls and products are read from the data file
// com/selnodex/paywalls.json shipped beside it (stubs/resources). Answers arrive on the main thread.
package com.selnodex

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.google.gson.Gson
import com.selnodex.models.GoogleValidationResult
import com.selnodex.models.PaywallModel
import com.selnodex.models.ProductModel
import com.selnodex.models.PurchaserInfoModel
import com.selnodex.models.SelnodexError
import com.selnodex.models.SelnodexPaywall
import com.selnodex.models.SelnodexPaywallProduct
import com.selnodex.utils.SelnodexLogLevel
import com.selnodex.utils.SelnodexResult

object Selnodex {
    private const val TAG = "Selnodex"
    private const val DATA_FILE = "/com/selnodex/paywalls.json"

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var logLevel = SelnodexLogLevel.ERROR
    private var purchaserInfo = PurchaserInfoModel(accessLevels = emptyMap())

    /** The data file's shape: products, and paywalls naming their products by vendor id. */
    private class PaywallData(val developerId: String, val name: String, val customPayload: Map<String, Any>?, val productIds: List<String>)
    private class DataFile(val products: List<ProductModel>, val paywalls: List<PaywallData>)

    fun activate(context: Context, key: String) {
        log("activated for ${context.packageName} with key $key")
    }

    fun setLogLevel(level: SelnodexLogLevel) {
        logLevel = level
    }

    @VisibleForTesting
    fun setPurchaserInfo(info: PurchaserInfoModel) {
        purchaserInfo = info
    }

    fun getPurchaserInfo(selnodexCallback: (PurchaserInfoModel?, SelnodexError?) -> Unit) {
        val info = purchaserInfo
        mainHandler.post { selnodexCallback(info, null) }
    }

    fun getPaywalls(selnodexCallback: (List<PaywallModel>?, List<ProductModel>?, SelnodexError?) -> Unit) {
        val answer = runCatching { readPaywalls() }
        mainHandler.post {
            answer.fold({ (paywalls, products) -> selnodexCallback(paywalls, products, null) },
                { selnodexCallback(null, null, fail(it.toString())) })
        }
    }

    fun logShowPaywall(paywall: PaywallModel) = log("paywall shown: ${paywall.developerId}")

    fun logShowPaywall(paywall: SelnodexPaywall) = log("paywall shown: ${paywall.placementId}")

    fun makePurchase(
        activity: Activity,
        product: ProductModel,
        callback: (PurchaserInfoModel?, String?, GoogleValidationResult?, ProductModel, SelnodexError?) -> Unit
    ) {
        val error = fail("${product.vendorProductId} was not bought: no store is reachable from ${activity.localClassName}")
        mainHandler.post { callback(null, null, null, product, error) }
    }

    fun restorePurchases(callback: (PurchaserInfoModel?, List<GoogleValidationResult>?, SelnodexError?) -> Unit) {
        val info = purchaserInfo
        mainHandler.post { callback(info, null, null) }
    }

    fun getPaywall(placementId: String, locale: String, callback: (SelnodexResult<SelnodexPaywall>) -> Unit) {
        val result = runCatching { readPaywalls().first.firstOrNull { it.developerId == placementId } }.fold(
            { paywall ->
                if (paywall == null) SelnodexResult.Error(fail("no paywall for placement $placementId ($locale)"))
                else SelnodexResult.Success(SelnodexPaywall(paywall.developerId, paywall.name, paywall.products.map { it.vendorProductId }))
            },
            { SelnodexResult.Error(fail(it.toString())) })
        mainHandler.post { callback(result) }
    }

    fun getPaywallProducts(paywall: SelnodexPaywall, callback: (SelnodexResult<List<SelnodexPaywallProduct>>) -> Unit) {
        val result = runCatching { readPaywalls().second.filter { it.vendorProductId in paywall.vendorProductIds } }.fold(
            { products -> SelnodexResult.Success(products.map { SelnodexPaywallProduct(it.vendorProductId, it.localizedTitle, it.localizedPrice) }) },
            { SelnodexResult.Error(fail(it.toString())) })
        mainHandler.post { callback(result) }
    }

    private fun readPaywalls(): Pair<List<PaywallModel>, List<ProductModel>> {
        val stream = Selnodex::class.java.getResourceAsStream(DATA_FILE) ?: throw IllegalStateException("$DATA_FILE is missing")
        val data = stream.reader().use { Gson().fromJson(it, DataFile::class.java) }
        val byId = data.products.associateBy { it.vendorProductId }
        val paywalls = data.paywalls.map { paywall ->
            PaywallModel(paywall.developerId, paywall.name, paywall.customPayload, paywall.productIds.mapNotNull { byId[it] })
        }
        return paywalls to data.products
    }

    private fun fail(message: String): SelnodexError {
        if (logLevel.value and SelnodexLogLevel.ERROR.value != 0) Log.e(TAG, message)
        return SelnodexError(message)
    }

    private fun log(message: String) {
        if (logLevel.value and SelnodexLogLevel.ANALYTICS.value != 0) Log.d(TAG, message)
    }
}
