/*
 * Runs the KYMH launcher activity under Robolectric, outside any test suite, so its start-up can
 * be watched by eye. main starts a local KymhServer on port 18090 that serves
 * stubs/stubserver/data. It then runs the nested Host class through JUnitCore, stops the server
 * and exits with status 0 or 1 from the JUnit result. Host builds KYMH twice in one Robolectric
 * environment, so the second start sees whatever the first left in the files directory. After each
 * start, show drives the main looper and prints the loaded URL, whether files/www/index.html
 * exists, and any showing dialog or latest toast.
 */
package com.dravonex.kymh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.KymhServer;

/**
 * The README's run command: starts the server stand-in, then KymhApp and KYMH under Robolectric (the
 * host's part only), runs the main looper for a bounded time and prints what the screen shows.
 * It asserts nothing and is not a test.
 */
public class KymhLauncher {

    public static void main(String[] args) throws Exception {
        KymhServer server = new KymhServer(new File("stubs/stubserver/data"), 18090);
        server.start();
        System.out.println("server stand-in: " + server.baseUrl());
        // The server is started first so it is up for the whole run. JUnitCore catches failures
        // into result rather than throwing, so the stop below still runs.
        Result result = new JUnitCore().run(Host.class);
        server.stop();
        result.getFailures().forEach(f -> System.out.println("launch failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host: Android's part of starting the launcher activity. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        @Test
        public void launch() throws Exception {
            show("first start", Robolectric.buildActivity(KYMH.class).setup().get());
            show("later start", Robolectric.buildActivity(KYMH.class).setup().get());
        }

        private static void show(String which, KYMH kymh) throws InterruptedException {
            for (int i = 0; i < 30; i++) {
                // Thirty rounds of 100 ms of looper idling plus 100 ms of real sleep give about
                // three seconds of both simulated and wall time. This lets posted or delayed work
                // and background threads finish before anything is printed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            System.out.println(which + ": loaded " + shadowOf(kymh.appView).getLastLoadedUrl());
            System.out.println(which + ": files/www/index.html "
                    + (new File(kymh.getFilesDir(), "www/index.html").exists() ? "present" : "absent"));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                TextView message = dialog.findViewById(android.R.id.message);
                // An AlertDialog prints only its message; any other dialog class is prefixed with
                // its simple name.
                System.out.println(which + ": dialog " + (dialog instanceof AlertDialog ? "" : dialog.getClass().getSimpleName() + " ")
                        + (message != null ? message.getText() : ""));
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println(which + ": toast " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
