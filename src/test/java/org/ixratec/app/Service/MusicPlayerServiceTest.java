package org.ixratec.app.Service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.ixratec.app.PlayerHost;
import org.ixratec.app.R;
import org.ixratec.app.StartedServices;
import org.ixratec.app.Wait;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartedServices.class)
public class MusicPlayerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theNotificationControlsThePlayerAndItsTapOpensIt() throws Exception {
        PlayerHost host = new PlayerHost();
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "playlist", 0, 1001, 1002, 1003);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        Notification notification = notification(host);
        assertEquals(queue.get(0).getmMusicName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(queue.get(0).getmMusicSinger(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, notification.actions.length);
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Close", notification.actions[3].title.toString());

        fire(host, 0);
        assertPlaying(host, activity, queue.get(2));
        fire(host, 2);
        assertPlaying(host, activity, queue.get(0));

        fire(host, 1);
        assertFalse(host.player().isPlaying());
        assertEquals(R.drawable.ic_play_arrow, notification(host).actions[1].getIcon().getResId());
        fire(host, 1);
        assertTrue(host.player().isPlaying());
        assertEquals(R.drawable.ic_pause_white, notification(host).actions[1].getIcon().getResId());

        // The tap opens the player on the song that plays on, without starting it again.
        MediaPlayer playing = host.player();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        notification(host).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), opened.getComponent().getClassName());
        MusicActivity reopened = Robolectric.buildActivity(MusicActivity.class, opened).setup().get();
        Wait.until(() -> ((TextView) reopened.findViewById(R.id.tv_full_duration)).getText().toString().equals("00:30"));
        assertEquals(queue.get(0).getmMusicName(), ((TextView) reopened.findViewById(R.id.tv_music_name_single)).getText().toString());
        assertSame(playing, host.player());
        assertTrue(playing.isPlaying());
        assertTrue(playing.getCurrentPosition() >= 3000);
        assertEquals(PlayerHost.SONG_MILLIS, ((SeekBar) reopened.findViewById(R.id.seekBar)).getMax());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        fire(host, 3);
        Wait.until(() -> activity.isFinishing() && reopened.isFinishing());
        assertNull(host.player());
        assertTrue(shadowOf(host.service).isForegroundStopped());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    private static Notification notification(PlayerHost host) {
        return shadowOf(host.service).getLastForegroundNotification();
    }

    /** Taps a button of the player's notification. */
    private static void fire(PlayerHost host, int action) throws PendingIntent.CanceledException {
        notification(host).actions[action].actionIntent.send();
        host.deliverStarts();
    }

    private static void assertPlaying(PlayerHost host, MusicActivity activity, Music music) {
        Wait.until(() -> host.service.getServicePostId() == music.getmMusicId() && host.player().isPlaying()
                && notification(host).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(music.getmMusicName()));
        Wait.until(() -> ((TextView) activity.findViewById(R.id.tv_music_name_single)).getText().toString().equals(music.getmMusicName()));
    }
}
