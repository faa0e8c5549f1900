/*
 * When an alarm broadcast arrives, this receiver copies five string extras describing a call into
 * a CallObj. It then starts FakeCallService with that object and a command value of 0, using a
 * foreground start on Android 8.0 and later and a plain start on older versions.
 */
package com.drarovex.koreatech.tools.fakecall.setcallalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarovex.koreatech.tools.fakecall.callutils.CallObj;
import com.drarovex.koreatech.tools.fakecall.services.FakeCallService;

/**
 * AlarmReceiver is sending intent to run the start service intent when after the alert time finishes
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any extra the broadcast lacks comes back null and is passed into CallObj unchanged.
        String StrName = intent.getStringExtra("StrName");
        String StrPhone = intent.getStringExtra("StrPhone");
        String StrAvatarLink = intent.getStringExtra("StrAvatarLink");
        String StrStyle = intent.getStringExtra("StrStyle");
        String StrVoiceLink = intent.getStringExtra("StrVoiceLink");

        CallObj callObj = new CallObj(StrAvatarLink, StrName, StrPhone, StrVoiceLink, StrStyle);
        Intent serviceIntent = new Intent(context, FakeCallService.class);
        serviceIntent.putExtra("com.drarovex.koreatech.fakecall.service.commands", 0);
        serviceIntent.putExtra("CallObject", callObj);

        // Services started through startForegroundService must call startForeground soon after
        // starting, or the platform stops them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }
}
