/*
 * Whatever broadcast it receives, asks NetUtil whether a network is available and passes that flag
 * to the IRecevier. The intent is not inspected, so the registration filter decides which events
 * trigger it.
 */
package com.dravonex.kymh.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravonex.kymh.interfaces.IRecevier;
import com.dravonex.kymh.utils.NetUtil;

/**
 * 监听网络变化，通知网络是否已连接
 */
public class NetworkReceiver extends BroadcastReceiver {
    private IRecevier recevier;

    public NetworkReceiver(IRecevier recevier) {
        this.recevier = recevier;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        recevier.onNetStateChanged(NetUtil.isNetworkAvailable(context));
    }
}
