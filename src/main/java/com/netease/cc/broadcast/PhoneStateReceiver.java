/*
 * Writes one log line for each call-related broadcast it receives, telling outgoing calls apart
 * from phone state changes.
 */
package com.netease.cc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.netease.cc.common.log.Log;

/** Logs phone calls (incoming state changes and outgoing calls) for the live log. */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is logged as a phone state change with the EXTRA_STATE value, which
        // prints as null when the intent lacks it.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            Log.i("PhoneStateReceiver", "outgoing call", true);
        } else {
            Log.i("PhoneStateReceiver", "phone state " + intent.getStringExtra(TelephonyManager.EXTRA_STATE), true);
        }
    }
}
