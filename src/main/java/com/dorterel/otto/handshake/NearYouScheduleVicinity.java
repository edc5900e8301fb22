/*
 * Background service that, for each intent it handles, logs the current start-vicinity mode and
 * calls the start-vicinity API on IntentService's worker thread.
 */
package com.dorterel.otto.handshake;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dorterel.otto.modelinterfaces.ApiStartVicinityResponse;
import com.dorterel.otto.util.PrefUtils;

public class NearYouScheduleVicinity extends IntentService {


    public NearYouScheduleVicinity() {
        // "ScheduledService" is the name given to the worker thread.
        super("ScheduledService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

       requestStartVicinityResponse();


    }
    private void requestStartVicinityResponse() {

        Log.e("ScheduledService", "requestStartVicinityResponse(): cycle ---->> " + PrefUtils.getPrefStartVicinityMode(getBaseContext()));

        ApiStartVicinityResponse aStartVicinity = new ApiStartVicinityResponse();
        aStartVicinity.apiStartVicinityResponse();

    }
}
