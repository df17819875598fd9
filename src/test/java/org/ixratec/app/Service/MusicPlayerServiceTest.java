/*
 * Drives MusicPlayerService through a PlayerHost, which hands the service the start commands that
 * notification buttons and startService queue up, as the system would. The first test walks a
 * three-song queue through the notification's four buttons, reopens the player from the
 * notification tap, and closes everything. The second covers failed and regained audio focus, a
 * restart without an intent, the release of a replaced player, and a pause the user chose that a
 * focus gain must not undo. Each test stores its queue in the database before anything asks the
 * service to play it.
 */
package org.ixratec.app.Service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
import org.robolectric.shadows.ShadowMediaPlayer;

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
        // The host must exist before MusicActivity is built, so that the activity's bindService
        // reaches the host's service instance.
        PlayerHost host = new PlayerHost();
        // Queue of three songs starting at index 0; MusicActivity reads it from the database.
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "playlist", 0, 1001, 1002, 1003);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        Notification notification = notification(host);
        assertEquals(queue.get(0).getmMusicName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(queue.get(0).getmMusicSinger(), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The buttons are Previous, Play/Pause, Next and Close at indexes 0 to 3, as the fire
        // calls below use them.
        assertEquals(4, notification.actions.length);
        assertEquals("Previous", notification.actions[0].title.toString());
        assertEquals("Close", notification.actions[3].title.toString());

        // Previous from the first song wraps to the last: index 0 goes to index 2.
        fire(host, 0);
        assertPlaying(host, activity, queue.get(2));
        // Next from the last song wraps to the first: index 2 goes to index 0.
        fire(host, 2);
        assertPlaying(host, activity, queue.get(0));

        fire(host, 1);
        assertFalse(host.player().isPlaying());
        // The Play/Pause button shows the play icon while paused and the pause icon while playing.
        assertEquals(R.drawable.ic_play_arrow, notification(host).actions[1].getIcon().getResId());
        fire(host, 1);
        assertTrue(host.player().isPlaying());
        assertEquals(R.drawable.ic_pause_white, notification(host).actions[1].getIcon().getResId());

        // The tap opens the player on the song that plays on, without starting it again.
        MediaPlayer playing = host.player();
        // Moves the paused clock three seconds ahead so the song's position is at least 3000 ms
        // when the player is reopened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        notification(host).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), opened.getComponent().getClassName());
        MusicActivity reopened = Robolectric.buildActivity(MusicActivity.class, opened).setup().get();
        // "00:30" is SONG_MILLIS, 30000 ms, formatted as minutes and seconds; it shows once the
        // reopened screen has read the running player.
        Wait.until(() -> ((TextView) reopened.findViewById(R.id.tv_full_duration)).getText().toString().equals("00:30"));
        assertEquals(queue.get(0).getmMusicName(), ((TextView) reopened.findViewById(R.id.tv_music_name_single)).getText().toString());
        // The same MediaPlayer object proves the tap reattached to the song in progress rather
        // than preparing it again.
        assertSame(playing, host.player());
        assertTrue(playing.isPlaying());
        assertTrue(playing.getCurrentPosition() >= 3000);
        assertEquals(PlayerHost.SONG_MILLIS, ((SeekBar) reopened.findViewById(R.id.seekBar)).getMax());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Foreground playback keeps exactly one notification, which Close must remove.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        fire(host, 3);
        // Close must finish both MusicActivity instances, the original and the reopened one.
        Wait.until(() -> activity.isFinishing() && reopened.isFinishing());
        assertNull(host.player());
        assertTrue(shadowOf(host.service).isForegroundStopped());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void focusAndRestartsFollowTheQueueAndTheUsersPause() throws Exception {
        PlayerHost host = new PlayerHost();
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "playlist", 1, 1001, 1002, 1003);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // With focus refused, the start command must not play and the service stops itself.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        host.service.onStartCommand(new Intent(app, MusicPlayerService.class), 0, 1);
        // Runs the work the start command posted to the main thread before its outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.player());
        assertTrue(shadowOf(host.service).isStoppedBySelf());

        // The system restarts the sticky service without an intent: the stored song plays.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        host.service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        // The stored index is 1, so the restart must play the queue's second song.
        Wait.until(() -> host.player().isPlaying() && host.service.getServicePostId() == queue.get(1).getmMusicId());

        // A skip releases the player it replaces.
        MediaPlayer replaced = host.player();
        fire(host, 2);
        Wait.until(() -> host.player().isPlaying() && host.service.getServicePostId() == queue.get(2).getmMusicId());
        // END is the shadow's state after release(), so the skip freed the previous player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());

        // A short focus loss pauses until the focus comes back, but a pause the user chose stays.
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(host.player().isPlaying());
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(host.player().isPlaying());
        // The user pauses here; the focus loss and gain that follow must leave the song paused.
        fire(host, 1);
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        host.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(host.player().isPlaying());
        // The button still offers play, so the service still counts the song as paused.
        assertEquals(R.drawable.ic_play_arrow, notification(host).actions[1].getIcon().getResId());
    }

    /**
     * The notification most recently passed to startForeground.
     */
    private static Notification notification(PlayerHost host) {
        return shadowOf(host.service).getLastForegroundNotification();
    }

    /** Taps a button of the player's notification. */
    private static void fire(PlayerHost host, int action) throws PendingIntent.CanceledException {
        // The PendingIntent's start command is only queued until deliverStarts hands it to the
        // service; without that call the tap would have no effect.
        notification(host).actions[action].actionIntent.send();
        host.deliverStarts();
    }

    private static void assertPlaying(PlayerHost host, MusicActivity activity, Music music) {
        // First the service must be playing the song with its notification updated, then the
        // activity's title must follow, because the screen changes only after the service does.
        Wait.until(() -> host.service.getServicePostId() == music.getmMusicId() && host.player().isPlaying()
                && notification(host).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(music.getmMusicName()));
        Wait.until(() -> ((TextView) activity.findViewById(R.id.tv_music_name_single)).getText().toString().equals(music.getmMusicName()));
    }
}
