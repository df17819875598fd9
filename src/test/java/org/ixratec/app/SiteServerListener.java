package org.ixratec.app;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import stub.site.SiteServer;

/**
 * Starts the stand-in site once for the whole test run, before App is loaded anywhere, and points
 * App.SITE_URL at it through the site.url system property.
 */
public class SiteServerListener extends RunListener {

    /*
     * Tests run in Robolectric's own class loader, with their own copy of this class: the switches
     * that stop and start the site are handed over as Runnables in the system properties.
     */
    private static final String DOWN = "site.stub.down";
    private static final String UP = "site.stub.up";

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("site.url") == null) {
            SiteServer server = new SiteServer(new File(System.getProperty("site.stub.dir", "stubs/site")));
            int port = server.start(0);
            System.setProperty("site.url", "http://127.0.0.1:" + port);
            boolean[] down = {false};
            System.getProperties().put(DOWN, (Runnable) () -> {
                if (!down[0]) server.stop();
                down[0] = true;
            });
            System.getProperties().put(UP, (Runnable) () -> {
                if (down[0]) server.start(port);
                down[0] = false;
            });
        }
    }

    /**
     * Stops the site, keeping its data: the app's requests then fail as they do without a network,
     * until up() starts it again on the same port.
     */
    public static void down() {
        ((Runnable) System.getProperties().get(DOWN)).run();
    }

    /** Starts the site again after down(); does nothing while it runs. */
    public static void up() {
        ((Runnable) System.getProperties().get(UP)).run();
    }
}
