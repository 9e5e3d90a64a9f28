/*
 * Bridges a BillingDataSource to the app. On construction it starts two coroutines in
 * defaultScope: one collects skuUpdates() through SkuCollector, the other collects
 * purchaseUpdates() through SkuLogCollector. SkuCollector turns each known SKU in an emitted list
 * into a string event on purchaseEvents, and for the two gas SKUs it first asks the data source to
 * refresh purchases. Purchase launches and SKU queries pass straight through to the data source.
 * The companion holds fixed SKU arrays for callers that need a product list or an SKU's position.
 */
package billing

import android.app.Activity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import purchase.BillingDataSource
import util.AppLog

class BillingRepository(
    private val billingDataSource: BillingDataSource,
    private val defaultScope: CoroutineScope
) {
    /**
     * With no replay or extra buffer, an event emitted while nobody collects is dropped, and with
     * collectors present emit suspends until they have taken it.
     */
    private val purchaseEvents = MutableSharedFlow<String>()

    /**
     * Both collections run as long as defaultScope lives, and construction returns without waiting
     * for either of them.
     */
    init {
        collectPurchases()

        defaultScope.launch {
            billingDataSource.purchaseUpdates()
                .collect(SkuLogCollector)
        }
    }

    private fun collectPurchases() {
        defaultScope.launch {
            // Any error from the flow or from SkuCollector, cancellation included, ends the loop
            // here without reaching defaultScope, so the two log lines below still run.
            try {
                billingDataSource.skuUpdates()
                    .collect(SkuCollector())
            } catch (e: Throwable) {
                // Any failure ends the collection
            }

            AppLog.d("Collection complete")
            AppLog.d("Collection Coroutine Scope Exited")
        }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String) {
        billingDataSource.launchPurchaseFlow(activity, sku)
    }

    fun queryProduct(sku: String) = billingDataSource.querySku(sku)

    companion object {

        private val allSkus =
            arrayOf(
                "vidjetiknastolshobpokazivalovremia",
                "kartochkipozdravliafaiofo3oniano",
                "preduprezhdeniashobnapiminalipronoviygodnakanune"
            )

        private val gasSkus =
            arrayOf("infinite_gas_monthly", "infinite_gas_yearly")

        private val noSkus = arrayOf<String>()

        fun getNoSkus() = noSkus

        fun getAllSkus() = allSkus

        fun getGasSkus() = gasSkus

        // Returns -1 for an SKU missing from allSkus, and that includes both gas SKUs, which live
        // only in gasSkus.
        fun indexOfSku(sku: String) = allSkus.indexOf(sku)
    }


    private object SkuLogCollector : FlowCollector<List<String>> {
        override suspend fun emit(value: List<String>) = logSkus(value)

        suspend fun logSkus(skus: List<String>) {
            skus.forEach { sku ->
                val isPurchased: Boolean
                when (sku) {

                    "vidjetiknastolshobpokazivalovremia" -> {
                        // widget
                        isPurchased = true
                    }

                    else -> {
                        isPurchased = false
                    }
                }
            }
        }
    }

    private inner class SkuCollector : FlowCollector<List<String>> {
        override suspend fun emit(value: List<String>) = handleSkus(value)

        /**
         * SKUs are handled in list order and unmatched ones are ignored. A duplicated SKU emits
         * once per occurrence.
         */
        suspend fun handleSkus(skus: List<String>) {
            skus.forEach { sku ->
                when (sku) {

                    "infinite_gas_yearly", "infinite_gas_monthly" -> {
                        // The refresh runs before the event and once per gas SKU, so a list
                        // holding both gas SKUs refreshes twice.
                        billingDataSource.refreshPurchases()
                        purchaseEvents.emit("R.string.message_subscribed")
                    }

                    "vidjetiknastolshobpokazivalovremia" -> {
                        purchaseEvents.emit("SKU_WIDGET acquired")
                    }

                    "kartochkipozdravliafaiofo3oniano" -> {
                        purchaseEvents.emit("SKU_TARJ_FELICITACION acquired")
                    }
                }
            }
        }
    }
}
