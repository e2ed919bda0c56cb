/*
 * Receives the SMS-received broadcast, joins the bodies of all message parts carried in the intent
 * in order, and hands the text to onMsgReceive.
 */
package com.dravonex.kymh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.dravonex.kymh.interfaces.IRecevier;

/**
 * 监听短信：收到短信时把短信内容（多段时连在一起）交给onMsgReceive
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    private IRecevier recevier;

    public MessageReceiver(IRecevier recevier) {
        this.recevier = recevier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SMS_RECEIVED.equals(intent.getAction())) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // A long SMS arrives as several parts in one intent, and appending them rebuilds it; parts
        // "code " and "1234" give "code 1234".
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            text.append(message.getDisplayMessageBody());
        }
        recevier.onMsgReceive(text.toString());
    }
}
