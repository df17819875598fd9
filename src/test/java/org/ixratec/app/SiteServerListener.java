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

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("site.url") == null) {
            SiteServer server = new SiteServer(new File(System.getProperty("site.stub.dir", "stubs/site")));
            System.setProperty("site.url", "http://127.0.0.1:" + server.start(0));
        }
    }
}
