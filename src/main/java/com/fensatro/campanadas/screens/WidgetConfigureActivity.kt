/*
 * Configuration screen for the home-screen widget, gated on one purchase. onCreate marks the
 * result as cancelled, builds a BillingViewModel from the app's billing repository and observes
 * the purchase state of one SKU. When that state turns true, handleEntitlement saves a flag, swaps
 * the lock and price views for the unlocked text and finishes with RESULT_OK. Tapping the lock
 * icon plays the click animation and starts the purchase flow for the same SKU. onClick is the
 * other way out: it updates the widgets and returns the widget id to the host.
 */
package com.fensatro.campanadas.screens

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.squareup.picasso.Picasso
import com.fensatro.campanadas.CampanadasApp
import com.fensatro.campanadas.CampanadasWidgetProvider
import com.fensatro.campanadas.R
import base.BaseActivity
import util.AppLog
import purchase.BillingViewModel

class WidgetConfigureActivity : BaseActivity() {

    private lateinit var billingViewModel: BillingViewModel

    /**
     * Stays 0 when the launching intent has no extras. Otherwise it is read from
     * EXTRA_APPWIDGET_ID, falling back to INVALID_APPWIDGET_ID.
     */
    private var appWidgetId: Int = 0
    private var lockIcon: ImageView? = null
    private var unlockedText: TextView? = null
    private var priceText: TextView? = null
    private var clickAnimation: Animation? = null
    /**
     * Set only by handleEntitlement and never cleared within this instance.
     */
    private var entitled: Boolean = false
    private var decorImage: ImageView? = null

    private fun handleEntitlement(value: Boolean?) {
        // A null value is ignored and false only logs, so the screen stays open until a true
        // arrives. The views use safe calls because they stay null until onCreate has looked them
        // up.
        value?.let { isEntitled ->
            if (isEntitled) {
                entitled = true
                CampanadasApp.companion.saveFlag(this, true)

                lockIcon?.visibility = View.GONE
                priceText?.visibility = View.GONE
                unlockedText?.visibility = View.VISIBLE

                AppLog.d("SKU_widget entitled: $isEntitled")

                // Finishing with RESULT_OK here ends configuration without the user going through
                // onClick.
                setResult(RESULT_OK)
                finish()
            } else {
                AppLog.d("User has not purchase this item")
            }
        }
    }

    private fun onPurchaseClick(view: View) {
        // The view is the lock icon, the only view given this listener in onCreate.
        view.startAnimation(clickAnimation)
        billingViewModel.launchPurchase(this, "vidjetiknastolshobpokazivalovremia")
    }


    /**
     * Runs when the garbage collector reclaims this instance, so the log shows when the activity
     * is actually released.
     */
    protected fun finalize() {
        AppLog.d("WidgetConfigureActivity.finalize")
    }

    fun onClick(view: View) {
        val resultValue = Intent()
        // The host expects the same widget id back with RESULT_OK in order to keep the new widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

        CampanadasWidgetProvider.companion.updateWidgets(this, null)

        setResult(RESULT_OK, resultValue)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_configure)

        // Set first, so leaving by back or by any path other than onClick or handleEntitlement
        // reports cancellation, and the host then drops the widget.
        setResult(RESULT_CANCELED)

        val billingRepository = (application as CampanadasApp).appContainer.billingRepository
        billingViewModel = ViewModelProvider(this, BillingViewModel.Factory(billingRepository))
            .get(BillingViewModel::class.java)

        // Using the activity as owner ties this observation to the screen's lifecycle.
        billingViewModel.isPurchased("vidjetiknastolshobpokazivalovremia")
            .observe(this, { isEntitled ->
                handleEntitlement(isEntitled)
            })

        // Pushes a plain layout to the widget at once, before configuration has finished.
        intent.extras?.let {
            appWidgetId = it.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )

            val appWidgetManager = AppWidgetManager.getInstance(this)
            val views = RemoteViews(packageName, R.layout.campanadas_appwidget)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        lockIcon = findViewById<View>(R.id.locked_image_view) as ImageView
        unlockedText = findViewById<View>(R.id.unlocked_text_view) as TextView
        priceText = findViewById<View>(R.id.price_text_view) as TextView
        decorImage = findViewById<View>(R.id.decor_image_view) as ImageView
        clickAnimation = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.click_animation
        )

        // Repeats handleEntitlement's view changes without finishing. It only has an effect when
        // entitled is already true at this point.
        if (entitled) {
            lockIcon?.let { it.visibility = View.GONE }
            priceText?.let { it.visibility = View.GONE }
            unlockedText?.let { it.visibility = View.VISIBLE }
        }
        lockIcon?.let {
            it.setOnClickListener {
                view -> onPurchaseClick(view)
            }
        }
        // Picasso loads the decor drawable asynchronously, turns it a quarter turn
        // counter-clockwise and scales it to decorImage's bounds.
        if (resources.getBoolean(R.bool.portrait_only)) {
            Picasso.get().load(R.drawable.decor)
                .rotate(-90.0f)
                .fit()
                .into(decorImage)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
}
