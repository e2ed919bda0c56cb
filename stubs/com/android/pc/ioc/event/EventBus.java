// Stand-in for the com.android.pc.ioc library (not served by Maven Central): EventBus.
// Hands every call on to de.greenrobot.event.EventBus (de.greenrobot:eventbus:2.4.0), whose
// onEvent / onEventMainThread method naming the app's subscribers use.
package com.android.pc.ioc.event;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().register(subscriber);
    }

    public void unregister(Object subscriber) {
        de.greenrobot.event.EventBus.getDefault().unregister(subscriber);
    }

    public void post(Object event) {
        de.greenrobot.event.EventBus.getDefault().post(event);
    }
}
