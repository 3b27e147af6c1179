// Stand-in for Google's C2DM client library (com.google.android.c2dm.C2DMBroadcastReceiver): receives
// the push server's REGISTRATION and RECEIVE broadcasts and hands them to the app's C2DMBaseReceiver
// service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike the library's receiver, this one sets no broadcast result after handing the
        // intent off.
        C2DMBaseReceiver.runIntentInService(context, intent);
    }
}
