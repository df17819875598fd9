package org.ixratec.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import org.ixratec.app.Service.MusicPlayerService;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for MusicPlayerService under Robolectric: one service instance that
 * bindService connects to, and the start commands the app sends (startService, notification
 * PendingIntents) delivered to it. As on a device, a start the app sent is delivered before a
 * connection made after it, so the app sees the service already on the song it asked for.
 * Robolectric's media player prepares any data source (30 s long, ready at once). Test classes
 * using it need {@code @Config(shadows = StartedServices.class)}.
 */
public final class PlayerHost {

    public static final int SONG_MILLIS = 30000;

    public final MusicPlayerService service;
    private int startId;

    public PlayerHost() {
        StartedServices.STARTS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
        Application application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicPlayerService.class).create().get();
        MusicPlayerService.MusicPlayerBinder binder = service.new MusicPlayerBinder() {
            @Override
            public MusicPlayerService getService() {
                deliverStarts();
                return super.getService();
            }
        };
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, MusicPlayerService.class), binder);
    }

    /**
     * Hands the start commands sent so far (startService, notification PendingIntents) to the
     * service; from the first one on, the system lists the service as running.
     */
    public void deliverStarts() {
        while (!StartedServices.STARTS.isEmpty()) {
            Intent intent = StartedServices.STARTS.remove(0);
            assertEquals(MusicPlayerService.class.getName(), intent.getComponent().getClassName());
            service.onStartCommand(intent, 0, ++startId);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(service, MusicPlayerService.class);
            shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        }
    }

    public MediaPlayer player() {
        return service.getMediaPlayer();
    }

    /** The data source the service's player plays. */
    public String dataSource() {
        return ReflectionHelpers.getField(shadowOf(player()).getDataSource(), "dataSource");
    }

    /**
     * Stores the player's queue as the app's screens do before they open MusicActivity: the songs
     * (fetched from the site through the app's ApiService, in the order given), the index and the
     * type. The default row is the one SplashScreenActivity inserts.
     */
    public static ArrayList<Music> storeQueue(Context context, String type, int index, Integer... ids) {
        DataBase dataBase = new DataBase(context);
        if (!dataBase.hasCurrentPlaylistDefaultRow()) dataBase.insertCurrentPlaylistDefaultRow();
        ArrayList<Music> queue = fetchMusics(ids);
        new HelperMethods().updatePlayerPlaylist(context, queue, index, type);
        return queue;
    }

    public static ArrayList<Music> fetchMusics(Integer... ids) {
        HelperMethods helper = new HelperMethods();
        List<Music> answer;
        try {
            answer = helper.getApiService(App.BASE_URL).getMusicListByIds(Arrays.asList(ids), 1, 50).execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        ArrayList<Music> musics = new ArrayList<>();
        for (Integer id : ids) {
            for (Music m : answer) {
                if (m.getId().equals(id)) musics.add(helper.addResponseToMusic(m));
            }
        }
        assertEquals(ids.length, musics.size());
        return musics;
    }
}
