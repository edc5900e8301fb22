package com.dorterel.otto.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorterel.otto.services.PollingSMSService;
import com.dorterel.otto.util.PrefUtils;

/**
 * Alarm receiver of the conversation screens: while SMS polling is on, it (re)starts
 * PollingSMSService, which polls the open conversation.
 */
public class SMSPollingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PrefUtils.getPrefPollingSMS(context)) {
            context.startService(new Intent(context, PollingSMSService.class));
        }
    }
}
