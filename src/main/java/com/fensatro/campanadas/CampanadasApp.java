/*
 * Application subclass that, at process start, stores the first-launch time in private
 * preferences, builds one AppContainer holding the billing data source and repository, and asks
 * AlarmScheduler to schedule every alarm. Other components reach billing through getAppContainer,
 * which only works after onCreate has assigned the container. The static companion writes a
 * boolean into the same preferences file that holds the launch time.
 */
package com.fensatro.campanadas;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import billing.BillingRepository;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.GlobalScope;

import purchase.BillingDataSource;

import reminders.AlarmScheduler;

import util.AppLog;

public final class CampanadasApp extends Application {

    public boolean initialized = false;

    public AppContainer appContainer;

    public static final Companion companion = new Companion();

    /**
     * Inner class so it can pass the enclosing application to the billing data source.
     */
    public final class AppContainer {
        /**
         * Both billing objects share this process-wide GlobalScope, so their coroutines are not
         * tied to the lifetime of any activity.
         */
        private final CoroutineScope scope = GlobalScope.INSTANCE;
        private final BillingDataSource billingDataSource;
        private final BillingRepository billingRepository;

        public AppContainer() {
            // The data source is created before the repository because the repository takes it as
            // a constructor argument.
            this.billingDataSource = BillingDataSource.create(CampanadasApp.this, scope,
                    BillingRepository.Companion.getAllSkus(),
                    BillingRepository.Companion.getGasSkus(),
                    BillingRepository.Companion.getNoSkus());

            this.billingRepository = new BillingRepository(this.billingDataSource, scope);
        }

        public final BillingRepository getBillingRepository() {
            return billingRepository;
        }

    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes with apply, so the value is visible in memory at once and reaches disk
         * asynchronously.
         */
        public final void saveFlag(Context context, boolean bool) {
            SharedPreferences.Editor editor =  context.getSharedPreferences("afj389paf8af3p9haf938h", MODE_PRIVATE).edit();
            editor.putBoolean("djetkuplen", bool);
            editor.apply();
        }

    }
    /**
     * Only logs when the object is collected; it does no cleanup.
     */
    protected final void finalize() {
        AppLog.d("App.finalize");
    }

    // Stores the time of the very first launch, only once.
    private final void recordFirstLaunch(){
        SharedPreferences sPref = getSharedPreferences("afj389paf8af3p9haf938h", MODE_PRIVATE);
        long firstLaunchTime = sPref.getLong("startanulapp_perviyraz", 0L);
        // A stored value of 0, which getLong also returns when the key is absent, means no launch
        // was recorded yet; any other value is kept, so later launches never overwrite it.
        if(firstLaunchTime != 0L) {
            return;
        }else {
            SharedPreferences.Editor ed = sPref.edit();
            ed.putLong("startanulapp_perviyraz", new Date().getTime());
            ed.apply();
        }
    }

    /**
     * Throws an uninitialized-property exception instead of returning null when called before
     * onCreate has set the container; the return after it is never reached.
     */
    public final AppContainer getAppContainer() {
        AppContainer appContainer = this.appContainer;
        if (appContainer != null){
            return appContainer;
        }else{
            Intrinsics.throwUninitializedPropertyAccessException("appContainer");
            return null;
        }
    }

    public final void setAppContainer(AppContainer appContainer) {
        this.appContainer = appContainer;
    }

    public void onCreate() {
        super.onCreate();
        // Order matters here: the container must exist before anything calls getAppContainer, and
        // alarms are scheduled with the application context rather than an activity.
        this.recordFirstLaunch();
        this.setAppContainer(new CampanadasApp.AppContainer());
        Context context = this.getApplicationContext();
        AlarmScheduler.scheduleAll(context);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        // Converts the screen width to density-independent pixels for the log, e.g. 1080 px at
        // density 2.625 gives about 411.4 dp.
        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        AppLog.d("App.onCreate: width: " + widthDp);
    }

}
