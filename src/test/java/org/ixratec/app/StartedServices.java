package org.ixratec.app;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the intents of startService calls apart from bindService ones (Robolectric lists both as
 * started services), so PlayerHost hands the service only its real start commands. Used through
 * {@code @Config(shadows = StartedServices.class)}.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class StartedServices extends ShadowContextImpl {

    static final List<Intent> STARTS = new ArrayList<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        STARTS.add(service);
        return super.startService(service);
    }
}
