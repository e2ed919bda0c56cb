// Stand-in for the com.android.pc.ioc library (not served by Maven Central): Ioc.
// Keeps the Application given to init() so the other stand-ins can reach a Context.
package com.android.pc.ioc.app;

import android.app.Application;

public class Ioc {
    private static final Ioc IOC = new Ioc();

    private volatile Application application;

    public static Ioc getIoc() {
        return IOC;
    }

    public void init(Application application) {
        this.application = application;
    }

    /** The Application given to init(), or null before it. */
    public Application getApplication() {
        return application;
    }
}
