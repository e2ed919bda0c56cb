/*
 * Listener contract for received text messages, network connectivity changes and short or long
 * home-key presses.
 */
package com.dravonex.kymh.interfaces;

import com.dravonex.kymh.model.EnumType;

public interface IRecevier {
    void onMsgReceive(String message);
    void onNetStateChanged(boolean isNetConnected);
    void onHomeKeyPressed(EnumType.HOME_KEY_TYPE keyType);
}
