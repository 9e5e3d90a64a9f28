/*
 * IntentService named "SchedulingService" whose handler body is empty, so each intent it receives
 * is processed with no effect.
 */
package com.fensatro.campanadas.alarm;

import android.app.IntentService;
import android.content.Intent;

public final class SchedulingService  extends IntentService {
    public SchedulingService() {
        super("SchedulingService");
    }

    protected void onHandleIntent(Intent intent) {

    }
}
