/*
 * Receives broadcasts; onReceive does nothing with the context or intent.
 */
package com.seldalia.cloudbrush3.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
