package org.ixratec.app.view.activity;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.PlayerHost;
import org.ixratec.app.R;
import org.ixratec.app.Service.MusicPlayerService;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneSongOpensWithTheSingersOtherSongsAndPlaysThroughTheProxy() {
        PlayerHost host = new PlayerHost();
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "music", 0, 1001);

        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_related_music);
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        Wait.until(() -> host.player().isPlaying());

        assertEquals("باران", text(activity, R.id.tv_music_name_single));
        assertEquals("آرش نیک‌نام", text(activity, R.id.tv_singer_name));
        assertEquals(queue.get(0).getmMusicMp3Url(), host.dataSource());
        ArrayList<Music> stored = new DataBase(app).getCurrentPlaylistMusics();
        assertEquals(1001, stored.get(0).getmMusicId());
        assertEquals(1013, stored.get(1).getmMusicId());
        Notification notification = shadowOf(host.service).getLastForegroundNotification();
        assertEquals("باران", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void aListPlaysFromItsPositionWithTheControls() {
        PlayerHost host = new PlayerHost();
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "playlist", 1, 1001, 1002, 1003);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_related_music);
        Wait.until(() -> host.player().isPlaying());
        assertEquals(3, list.getAdapter().getItemCount());
        assertPlaying(host, activity, queue.get(1));
        assertEquals(queue.get(1).getmMusicMp3Url(), host.dataSource());

        View play = activity.findViewById(R.id.iv_play);
        play.performClick();
        assertFalse(host.player().isPlaying());
        play.performClick();
        assertTrue(host.player().isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        assertEquals(PlayerHost.SONG_MILLIS, seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
        Wait.until(() -> host.player().getCurrentPosition() >= 12000);

        activity.findViewById(R.id.next_button).performClick();
        assertPlaying(host, activity, queue.get(2));
        activity.findViewById(R.id.next_button).performClick();
        assertPlaying(host, activity, queue.get(0));
        activity.findViewById(R.id.prev_button).performClick();
        assertPlaying(host, activity, queue.get(2));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertPlaying(host, activity, queue.get(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlayerHost.SONG_MILLIS + 1000));
        assertPlaying(host, activity, queue.get(1));
        assertEquals(1, new DataBase(app).getCurrentPlaylistIndex());
    }

    @Test
    public void backOpensMainWhenItIsNotRunningAndTheRightIconStops() {
        PlayerHost host = new PlayerHost();
        PlayerHost.storeQueue(app, "playlist", 0, 1001, 1002);
        MusicActivity first = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        first.findViewById(R.id.icon_toolbar_left).performClick();
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.player().isPlaying());

        new AppSettingsPref(app).storeMainActivityState(true);
        MusicActivity second = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        second.findViewById(R.id.icon_toolbar_left).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());

        MusicActivity third = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        shadowOf(app).clearStartedServices();
        third.findViewById(R.id.icon_toolbar_right).performClick();
        assertTrue(third.isFinishing());
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }

    /** The service plays the song, and the screen shows it. */
    private static void assertPlaying(PlayerHost host, MusicActivity activity, Music music) {
        Wait.until(() -> host.service.getServicePostId() == music.getmMusicId() && host.player().isPlaying());
        assertEquals(music.getmMusicName(), text(activity, R.id.tv_music_name_single));
        assertEquals(music.getmMusicSinger(), text(activity, R.id.tv_singer_name));
    }

    private static String text(MusicActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
