/*
 * Namespace for two enums: version-check messages and splash-screen show or hide.
 */
package com.dravonex.kymh.model;

public class EventBusMessage {
    public enum VERSION_CHECK {
        check, newVersionFlag
    }

    public enum SPLASH_SCREEN {
        show, hide
    }
}
