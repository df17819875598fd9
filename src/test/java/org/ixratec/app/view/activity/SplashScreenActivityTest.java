package org.ixratec.app.view.activity;

import android.content.Intent;
import android.view.View;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void startLoadsTheAppPageAndOpensMain() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();
        ShadowActivity shadow = shadowOf(splash);
        Wait.until(splash::isFinishing);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppSettingsPref pref = new AppSettingsPref(splash);
        assertFalse(pref.loadTopSingers().isEmpty());
        assertFalse(pref.loadFullSingers().isEmpty());
        assertFalse(pref.loadTopPlaylists().isEmpty());
        assertTrue(pref.loadBackground().startsWith(System.getProperty("site.url")));
        assertEquals(View.GONE, splash.findViewById(R.id.layout_notification_container).getVisibility());
    }
}
