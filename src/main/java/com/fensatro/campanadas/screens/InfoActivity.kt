package com.fensatro.campanadas.screens

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.squareup.picasso.Picasso
import com.fensatro.campanadas.CampanadasApp
import com.fensatro.campanadas.R
import g1.TimeTravel
import java.util.Date
import base.BaseActivity
import purchase.BillingViewModel
import util.AppLog

class InfoActivity : BaseActivity() {

    private var widgetImage: ImageView? = null
    private var postcardImage: ImageView? = null
    private var timeInput:EditText? = null
    private var clickAnimation: Animation? = null
    private lateinit var billingViewModel: BillingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        val app = application as CampanadasApp

        val repository = app.appContainer.billingRepository
        val factory = BillingViewModel.Factory(repository)
        billingViewModel = ViewModelProvider(this, factory).get(BillingViewModel::class.java)

        val targets = mutableListOf<TapTarget>()

        // Both observers add to the same targets list. The tips sequence starts from the postcard
        // callback, so a widget tip added after that point is not shown.
        billingViewModel.isPurchased("vidjetiknastolshobpokazivalovremia").observe(this, Observer { purchased ->
            handleWidgetPurchase(targets, purchased)
        })

        billingViewModel.isPurchased("kartochkipozdravliafaiofo3oniano").observe(this, Observer { purchased ->
            handlePostcardPurchase(targets, purchased)
        })

        clickAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.click_animation)

        widgetImage = findViewById<View>(R.id.widgetPlace_ImageView) as ImageView
        postcardImage = findViewById<View>(R.id.button_ImageView) as ImageView
        timeInput = findViewById(R.id.timeInput_EditText)

        widgetImage?.setOnClickListener(::purchaseWidget)
        getSendPostcardButton()?.setOnClickListener(::purchaseCards)

        if(resources.getBoolean(R.bool.portrait_only)) {
            Picasso.get().load(R.drawable.spinner)
                .rotate(-90F)
                .fit()
                .into(postcardImage)
        }
    }

    private fun purchaseWidget(v: View) {
        v.startAnimation(clickAnimation)
        this.billingViewModel.launchPurchase(this, "vidjetiknastolshobpokazivalovremia")
    }

    private fun purchaseCards(v: View) {
        v.startAnimation(clickAnimation)
        this.billingViewModel.launchPurchase(this, "kartochkipozdravliafaiofo3oniano")
    }

    private fun showTapTargets(targets: List<TapTarget>) {
        val sequence = TapTargetSequence(this)
        sequence.targets(targets)
        sequence.start()
    }

    private fun getSendPostcardButton(): View? = findViewById<View?>(R.id.thankYou_Button)

    private fun handleWidgetPurchase(targets: MutableList<TapTarget>, purchased: Boolean?) {
        if (purchased != null) {
            // A null value means the purchase state is not known yet, and nothing happens.
            if (purchased) {
                // Purchased!
                widgetImage?.visibility = View.INVISIBLE
            } else {
                // Not purchased so show tips.
                val t1 = TapTarget.forView(findViewById(R.id.widgetPlace_ImageView),
                    "Obtén un Widget en tu escritorio con la cuenta atrás\n")
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .targetCircleColor(android.R.color.black)   // Specify a color for the target circle
                    .titleTextColor(android.R.color.white)      // Specify the color of the title text
                    .descriptionTextColor(android.R.color.white)  // Specify the color of the description text
                    .cancelable(false)             // Whether tapping outside the outer circle dismisses the view
                    .transparentTarget(false)        // Specify whether the target is transparent (useful if the view is transparent and the center is in the dark)
                // The list is shared across callbacks, so repeated emissions can add duplicate
                // targets.
                targets.add(t1)
            }
        }
    }

    private fun handlePostcardPurchase(targets: MutableList<TapTarget>, purchased: Boolean?) {
        if (purchased != null) {
            if (purchased) {
                // Purchased, open gallery.
                getSendPostcardButton()?.setOnClickListener(::openPostcardsGallery)
            } else {
                //Not purchased so show tips.
                val t2 = TapTarget.forView(getSendPostcardButton(), "Enviar tarjeta felicitación\n\n")
                    .outerCircleColor(R.color.colorPrimary)      // Specify a color for the outer circle
                    .targetCircleColor(android.R.color.black)   // Specify a color for the target circle
                    .titleTextColor(android.R.color.white)      // Specify the color of the title text
                    .descriptionTextColor(android.R.color.white)  // Specify the color of the description text
                    .cancelable(false)             // Whether tapping outside the outer circle dismisses the view
                    .transparentTarget(false)        // Specify whether the target is transparent (useful if the view is transparent and the center is in the dark)
                targets.add(t2)
            }
            // The app-wide flag makes the tips sequence run at most once per process.
            if (!(application as CampanadasApp).initialized){
                showTapTargets(targets)
                (application as CampanadasApp).initialized = true
            }
        }
    }


    private fun openPostcardsGallery(v: View) {
        val galleryIntent = Intent(this, PostcardsGalleryActivity::class.java)
        startActivity(galleryIntent)
    }

    protected fun finalize() {
        AppLog.d("InfoActivity.finalize")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    //region Events
    fun startSimulation(w: View?) {
        if (!TimeTravel.isEnabled()) {
            return
        }
        // An empty or non-numeric input leaves the offset at 0, so the simulation starts at the
        // current time.
        var value = 0
        val valueString = timeInput?.text
        try {
            value = Integer.parseInt(valueString.toString())
        } catch (ignored: NumberFormatException) {
        }
        // value * 1000L is computed as a Long, so large offsets do not overflow. For example, an
        // input of 60 moves the clock one minute ahead.
        val simulatedTime = Date(System.currentTimeMillis() + value * 1000L)
        TimeTravel.date = simulatedTime
        finish()
    }

    fun resetSimulation(w: View?) {
        // Clearing the date returns to real time. After that, the reveal in CampanadasActivity
        // advances targetYear again.
        TimeTravel.date = null
        finish()
    }
    //endregion Events
}
