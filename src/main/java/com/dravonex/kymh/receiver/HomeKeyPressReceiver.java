/*
 * Receiver for the close-system-dialogs broadcast. It turns the broadcast's reason extra into a
 * short or long home-key press, which it reports to the IRecevier given at construction.
 */
package com.dravonex.kymh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravonex.kymh.interfaces.IRecevier;
import com.dravonex.kymh.model.EnumType;

/**
 * 监听Home键：短按（homekey）和长按（recentapps）
 */
public class HomeKeyPressReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private IRecevier recevier;

    public HomeKeyPressReceiver(IRecevier recevier) {
        this.recevier = recevier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // Any other reason, or none at all, notifies nothing.
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            // homekey becomes a short press and recentapps becomes a long press.
            recevier.onHomeKeyPressed(EnumType.HOME_KEY_TYPE.shortPress);
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            recevier.onHomeKeyPressed(EnumType.HOME_KEY_TYPE.longPress);
        }
    }
}
