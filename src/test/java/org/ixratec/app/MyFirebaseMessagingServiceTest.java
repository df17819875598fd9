/*
 * Delivers a series of pushes, each to a newly created messaging service, and reads what they left
 * in the application's NotificationManager. A push without a "target" key must post nothing. An
 * "activity" target must post notification 112, whose tap intent opens the splash with the post's
 * extras. A "url" target must post one whose tap opens a chooser over ACTION_VIEW on the link.
 * Because every shown notification has id 112, each later push replaces the one before, and the
 * test reads that same id again after each push.
 */
package org.ixratec.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.ixratec.app.view.activity.SplashScreenActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void pushNotifiesAccordingToItsTarget() {
        // No target: nothing is shown.
        receive(push("Hello", "Body", "post_type", "music", "id", "1001"));
        // The manager is empty at this point, so zero shows that a push lacking "target" posts
        // nothing at all, even with post_type and id present.
        assertEquals(0, notifications().size());

        // A post: the tap opens the preview on the splash with the post's extras.
        receive(push("New song", "Listen now", "target", "activity", "post_type", "music", "id", "1001", "btn_text", "play"));

        // 112 is the id under which the notification is expected.
        Notification notification = notifications().getNotification(112);
        assertEquals(App.DEFAULT_CHANNEL_ID, notification.getChannelId());
        assertEquals("New song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Listen now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent the PendingIntent wraps, which is what a tap would
        // launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("activity", tap.getStringExtra("target"));
        assertEquals("1001", tap.getStringExtra("id"));
        assertEquals("music", tap.getStringExtra("post_type"));
        assertEquals("play", tap.getStringExtra("btn_text"));
        // The PendingIntent must start an activity, not a service or broadcast.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());

        // A second post before the first is tapped: the tap opens the second one.
        receive(push("Lantern", "Hear it", "target", "activity", "post_type", "video", "id", "1902", "btn_text", "Hear Lantern"));
        // Same id 112, so this notification has replaced the first one; its tap intent must carry
        // the second post's id, type and button text, not the first post's.
        tap = shadowOf(notifications().getNotification(112).contentIntent).getSavedIntent();
        assertEquals("1902", tap.getStringExtra("id"));
        assertEquals("video", tap.getStringExtra("post_type"));
        assertEquals("Hear Lantern", tap.getStringExtra("btn_text"));

        // A link: the tap offers the browsers.
        receive(push("News", "Read it", "target", "url", "url", "https://example.org/news"));
        notification = notifications().getNotification(112);
        tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap offers a chooser; the ACTION_VIEW intent on the link travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, tap.getAction());
        Intent view = tap.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/news"), view.getData());
    }

    /** A message as FCM hands it over: a notification payload and plain data keys. */
    private static RemoteMessage push(String title, String body, String... data) {
        // The gcm.notification.* keys carry the title and body that the test then finds in the
        // notification extras.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        // The varargs are read as key, value pairs, e.g. ("target", "url", "url", link) yields two
        // keys; an odd count throws ArrayIndexOutOfBoundsException on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private static void receive(RemoteMessage message) {
        // A new service instance per push, so nothing is carried between pushes inside the
        // service; only the notification manager's state persists.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * The shadow of the application's single NotificationManager, so notifications posted by
     * earlier pushes in the same test are still visible.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
