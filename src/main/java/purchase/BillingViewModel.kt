/*
 * Holds no state of its own. Factory supplies the repository, which the default ViewModelProvider
 * factory can't pass to a constructor.
 */
package purchase

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import billing.BillingRepository

/**
 * Gives the screens each SKU's purchased state and launches purchases, through the repository.
 */
class BillingViewModel(private val repository: BillingRepository) : ViewModel() {

    /**
     * asLiveData collects the repository's flow only while the LiveData has active observers.
     */
    fun isPurchased(sku: String): LiveData<Boolean> = repository.queryProduct(sku).asLiveData()

    fun launchPurchase(activity: Activity, sku: String) {
        repository.launchPurchaseFlow(activity, sku)
    }

    /**
     * Ignores modelClass and always builds a BillingViewModel, so ask it for that class only.
     */
    class Factory(private val repository: BillingRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = BillingViewModel(repository) as T
    }
}
