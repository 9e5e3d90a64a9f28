package purchase

import android.app.Activity
import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import util.AppLog

/**
 * Stand-in for Play billing, which can't be had here. It answers unpaid: a purchase launched
 * through the app never completes, so every SKU stays unpurchased. Only a test's own call,
 * [completePurchaseForTest], marks a SKU bought.
 */
class BillingDataSource private constructor(private val scope: CoroutineScope) {

    private val purchased = MutableStateFlow<Set<String>>(emptySet())
    private val newPurchases = MutableSharedFlow<List<String>>()

    /** Every SKU bought so far, each time the purchases change. */
    fun purchaseUpdates(): Flow<List<String>> = purchased.map { it.toList() }

    /** The SKUs of each new purchase. */
    fun skuUpdates(): Flow<List<String>> = newPurchases

    /** The purchases are held here, so there is nothing to fetch again. */
    suspend fun refreshPurchases() {
        AppLog.d("BillingDataSource.refreshPurchases: ${purchased.value}")
    }

    fun launchPurchaseFlow(activity: Activity, sku: String) {
        AppLog.w("BillingDataSource: no billing service here, $sku stays unpaid")
    }

    fun querySku(sku: String): Flow<Boolean> = purchased.map { sku in it }

    companion object {
        @Volatile
        private var latest: BillingDataSource? = null

        @JvmStatic
        fun create(
            application: Application,
            scope: CoroutineScope,
            knownInappSkus: Array<String>,
            knownSubscriptionSkus: Array<String>,
            autoConsumeSkus: Array<String>
        ): BillingDataSource = BillingDataSource(scope).also { latest = it }

        /** For tests only: marks the SKU bought in the data source the app created last. */
        @JvmStatic
        fun completePurchaseForTest(sku: String) {
            val source = latest ?: return
            source.purchased.value = source.purchased.value + sku
            source.scope.launch { source.newPurchases.emit(listOf(sku)) }
        }
    }
}
