/*
 * For each intent it receives, makes one ApiCheckForResponse.apiCheckForResponse call with the
 * stored session id and two empty strings, on the IntentService worker thread and one intent at a
 * time.
 */
package com.dorterel.otto.handshake;

import android.app.IntentService;
import android.content.Intent;

import com.dorterel.otto.modelinterfaces.ApiCheckForResponse;
import com.dorterel.otto.util.PrefUtils;

public class WaitingForScheduleCheck4 extends IntentService {

    public WaitingForScheduleCheck4() {
        super("Waiting4ScheduleCheck4");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        requestCheckForResponse();
    }

    private void requestCheckForResponse() {
            requestCheckFor();
    }

    private void requestCheckFor() {
        ApiCheckForResponse aCheckFor = new ApiCheckForResponse();
        aCheckFor.apiCheckForResponse(PrefUtils.getprefSessionID(getBaseContext()), "", "");
    }
}
