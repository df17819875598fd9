/*
 * Plays the database's current playlist as a foreground service with a media-style notification. A
 * plain start loads the track list and index from DataBase, copies the chosen track's fields, and
 * builds a fresh MediaPlayer that prepares asynchronously; onPrepared starts it and onCompletion
 * moves to the next track. Notification buttons send intents back to this service, and
 * hendleIntentAction routes them to play/pause, skip or close; each change rebuilds the
 * notification with a default bitmap, then again once Picasso delivers the cover. The mediaPlayer,
 * musics, musicIndex and activeMusic fields are shared by every path, and updateMusicInfo must run
 * before the notification is built so it shows the new track. Audio focus changes, phone calls and
 * audio-becoming-noisy broadcasts pause or release the player, and bound clients reach the service
 * through MusicPlayerBinder.
 */
package org.ixratec.app.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.PlaybackStatus;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;

/**
 * The service registers itself as the focus listener and as the prepared and completion listener
 * of every player it creates, so all those callbacks land in this one instance.
 */
public class MusicPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    // Actions
    private static final String ACTION_PLAY = "org.ixratec.app.ACTION_PLAY";
    public static final String ACTION_PREVIOUS = "org.ixratec.app.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "org.ixratec.app.ACTION_NEXT";
    /**
     * Besides being a notification action, this string is also sent as a local broadcast by
     * closeMusic so other components in the process can react to the close.
     */
    public static final String ACTION_CLOSE = "org.ixratec.app.ACTION_CLOSE";

    private static final String TAG = "MusicPlayerService";

    /**
     * Every startForeground call uses this id, so each rebuild replaces the one notification
     * instead of adding another.
     */
    private static final int NOTIFICATION_ID = 0x6a;
    private NotificationCompat.Builder builder;
    Intent contentIntent, playIntent, nextIntent, prevIntent, closeIntent;
    /**
     * Created once in onCreate. All four service intents use request code 0 but stay distinct
     * PendingIntents because their actions differ.
     */
    private PendingIntent activityPendingIntent, playPendingIntent, closePendingIntent, nextPendingIntent, previousPendingIntent;
    /**
     * Shown as the large icon until the cover image for the track has loaded.
     */
    private Bitmap defaultBitmap;

    private DataBase dataBase;

    /**
     * Reloaded from the database on a plain start and on every skip, so playlist changes are
     * picked up at those points.
     */
    List<Music> musics = new ArrayList<>();
    private MediaPlayer mediaPlayer = null;
    private AudioManager audioManager;
    private MusicPlayerBinder musicPlayerBinder = new MusicPlayerBinder();

    /**
     * Position in musics; a plain start replaces it with the stored index, and each skip writes
     * the new value back.
     */
    private int musicIndex = -1; // -1 = Start from first music
    /**
     * Set only when a transient focus loss paused playback, so a later focus gain resumes that
     * pause but not one the user made.
     */
    private boolean pausedForFocus;
    private int servicePostId;
    private Music activeMusic;
    /**
     * Kept so onDestroy can stop listening with the same listener object.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Copied from activeMusic by updateMusicInfo; the notification title, text and cover URL are
     * read from here, so they show the old track until that method runs.
     */
    String musicName, musicSinger, musicUrl, coverUrl;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: called");
        super.onCreate();
        dataBase = new DataBase(getApplicationContext());

        defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_music);

        // These registrations happen once per service instance and are undone in onDestroy.
        callStateListener();
        registerBecomingNoisyReceiver();
        initNotificationIntents();
    }


    private void initNotificationIntents() {

        Log.d(TAG, "initNotificationIntents: called");

        contentIntent = new Intent(this, MusicActivity.class);
        playIntent = new Intent(this, MusicPlayerService.class);
        nextIntent = new Intent(this, MusicPlayerService.class);
        prevIntent = new Intent(this, MusicPlayerService.class);
        closeIntent = new Intent(this, MusicPlayerService.class);

        // SINGLE_TOP makes a tap reuse a MusicActivity already at the top of its task instead of
        // stacking a new one.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activityPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, 0);

        playIntent.setAction(ACTION_PLAY);
        playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        nextIntent.setAction(ACTION_NEXT);
        nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);

        prevIntent.setAction(ACTION_PREVIOUS);
        previousPendingIntent = PendingIntent.getService(this, 0, prevIntent, 0);

        closeIntent.setAction(ACTION_CLOSE);
        closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
    }

    /**
     * Stops playback, tells local listeners, frees the player and removes the foreground
     * notification before the service ends itself.
     */
    private void closeMusic() {
        stopMusic();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
        // Released before nulling so native player resources are freed; the other methods treat a
        // null player as "nothing to do".
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = null;
        stopForeground(true);
        stopSelf();
    }

    /**
     * Resumes the existing player; when it is null, for example after a permanent focus loss
     * released it, nothing happens.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            buildNotification(defaultBitmap, PlaybackStatus.PLAYING);
            // The notification is first built with the default bitmap so it updates at once, then
            // rebuilt when Picasso delivers the cover; on failure the default stays.
            Picasso.get().load(coverUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    buildNotification(bitmap, PlaybackStatus.PLAYING);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * Same two-step notification update as playMusic, but with the PAUSED state so the middle
     * button shows a play icon.
     */
    private void pauseMusic() {
        Log.d(TAG, "pauseMusic: called");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            buildNotification(defaultBitmap, PlaybackStatus.PAUSED);
            Picasso.get().load(coverUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    buildNotification(bitmap, PlaybackStatus.PAUSED);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }


    /**
     * After stop the player must be prepared again before it can start; closeMusic is the only
     * caller.
     */
    private void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            buildNotification(defaultBitmap, PlaybackStatus.PAUSED);
            Picasso.get().load(coverUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    buildNotification(bitmap, PlaybackStatus.PAUSED);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * The first switch maps the action string to a code and the second acts on it; an unrecognised
     * action leaves the code at -1 and nothing happens.
     */
    private void hendleIntentAction(Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();

            int acticnCode = -1;

            switch (action) {
                case ACTION_PLAY:
                    acticnCode = 0;
                    break;
                case ACTION_NEXT:
                    acticnCode = 1;
                    break;
                case ACTION_PREVIOUS:
                    acticnCode = 2;
                    break;
                case ACTION_CLOSE:
                    acticnCode = 3;
                    break;
                // Matches the action onStartCommand assigns to starts that carry none.
                case "default":
                    acticnCode = 4;
                    break;
            }

            switch (acticnCode) {
                case 0:
                    Log.d(TAG, "hendleIntentAction: PLAY");
                    // The play button toggles: a playing player is paused, anything else goes to
                    // playMusic, which resumes it.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) pauseMusic();
                    else playMusic();
                    break;
                case 1:
                    Log.d(TAG, "hendleIntentAction: NEXT");
                    skipToNext();
                    break;
                case 2:
                    Log.d(TAG, "hendleIntentAction: PREVIOUS");
                    skipToPrevious();
                    break;
                case 3:
                    Log.d(TAG, "hendleIntentAction: CLOSE");
                    closeMusic();
                    break;
                case 4:
                    // Focus is requested before anything is loaded; if it is refused the service
                    // stops without touching the player.
                    if (!requestAudioFocus()) {
                        stopSelf();
                        Toast.makeText(this, "Focus not allowed !!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    musics = dataBase.getCurrentPlaylistMusics();
                    musicIndex = dataBase.getCurrentPlaylistIndex();


                    // With three stored tracks, index 2 is accepted, while 3 or the -1 "start from
                    // first" value stops the service with a toast.
                    if (musicIndex != -1 && musicIndex < musics.size()) {
                        activeMusic = musics.get(musicIndex);
                        Log.d(TAG, "onStartCommand Active Music: " + activeMusic.getmMusicNameEn());
                    } else {
                        stopSelf();
                        Toast.makeText(this, "Music index not valid !!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Fills the name, singer and cover fields that buildNotification and the
                    // Picasso load below read.
                    updateMusicInfo();

                    setupPlayer();

                    buildNotification(defaultBitmap, PlaybackStatus.PLAYING);
                    // This path alone gives Picasso a placeholder drawable.
                    Picasso.get().load(coverUrl).placeholder(getResources().getDrawable(R.drawable.icon_music)).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Log.d(TAG, "onBitmapLoaded: called");
                            buildNotification(bitmap, PlaybackStatus.PLAYING);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                    break;
            }
        }
    }

    /**
     * The middle action icon shows what a tap will do: pause while playing, play otherwise. A new
     * builder is made on every call, and setOnlyAlertOnce keeps the rebuilds from alerting again.
     * Compact view indices 0, 1 and 2 are Previous, Play and Next, so Close appears only in the
     * expanded view.
     */
    private void buildNotification(Bitmap bitmap, PlaybackStatus playbackStatus) {

        int icon;
        if (playbackStatus.equals(PlaybackStatus.PLAYING)) icon = R.drawable.ic_pause_white;
        else icon = R.drawable.ic_play_arrow;

        builder = new NotificationCompat.Builder(getApplicationContext(), App.PLAYER_CHANNEL_ID)
                .setOngoing(true).setShowWhen(false).setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_stat_player_icon)
                .setContentTitle(musicName)
                .setContentText(musicSinger)
                .setLargeIcon(bitmap)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activityPendingIntent)

                .addAction(R.drawable.ic_skip_previous, "Previous", previousPendingIntent)
                .addAction(icon, "Play", playPendingIntent)
                .addAction(R.drawable.ic_skip_next, "Next", nextPendingIntent)
                .addAction(R.drawable.ic_close, "Close", closePendingIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2));

        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * A system-wide broadcast with MusicActivity's action, sent after each skip so the screen can
     * show the new track.
     */
    private void sendBroadCastChangeMusic() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(MusicActivity.BROADCAST_ACTION_CHANGE_MUSIC);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Requires activeMusic to be set; every caller assigns it first.
     */
    private void updateMusicInfo() {
        servicePostId = activeMusic.getmMusicId();
        musicName = activeMusic.getmMusicName();
        musicSinger = activeMusic.getmMusicSinger();
        musicUrl = activeMusic.getmMusicMp3Url();
        coverUrl = activeMusic.getmMusicCoverUrl();
    }

    /**
     * Stores the AudioManager so removeAudioFocus can use it later; AUDIOFOCUS_GAIN asks for focus
     * of unknown length.
     */
    private boolean requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    private boolean removeAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is sent when output is about to switch to the speaker, such as
     * when headphones are unplugged.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, filter);
    }

    private void callStateListener() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneStateListener = new PhoneStateListener() {


            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing or an active call pauses playback; returning to idle does nothing, so
                // playback does not resume by itself after a call.
                if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer != null) mediaPlayer.pause();
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * A new player is made for every track and the previous one is released first. The data source
     * is the proxy URL for the track's mp3 rather than the mp3 URL itself. prepareAsync returns at
     * once and onPrepared starts playback; an IOException is only printed and leaves the player
     * unprepared.
     */
    private void setupPlayer() {
        Log.d(TAG, "setupPlayer: called");
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            String proxyUrl = App.getProxy(this).getProxyUrl(activeMusic.getmMusicMp3Url());
            mediaPlayer.setDataSource(proxyUrl); // play the song through the caching proxy url
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only resets the player; setupPlayer, called right after in both skips, releases and replaces
     * it anyway.
     */
    private void resetMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.reset();
    }

    /**
     * Wraps around the list: with three tracks, index 2 goes to 0 and index 0 goes to 1. A
     * one-track list changes nothing, so a single track stops at its end.
     */
    private void skipToNext() {

        musics = dataBase.getCurrentPlaylistMusics();

        if (musics.size() != 1) {
            if (musicIndex == musics.size() - 1) {
                //index is last song
                musicIndex = 0;
                activeMusic = musics.get(musicIndex);
            } else {
                //index is not last song
                ++musicIndex;
                activeMusic = musics.get(musicIndex);
            }

            // Persisting the index lets the next plain start resume at this track.
            dataBase.updateCurrentPlaylistIndex(musicIndex);

            resetMediaPlayer();

            updateMusicInfo();

            setupPlayer();

            buildNotification(defaultBitmap, PlaybackStatus.PLAYING);
            Picasso.get().load(coverUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    buildNotification(bitmap, PlaybackStatus.PLAYING);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            sendBroadCastChangeMusic();
        }
    }

    /**
     * Wraps backwards: with three tracks, index 0 goes to 2 and index 2 goes to 1.
     */
    private void skipToPrevious() {

        musics = dataBase.getCurrentPlaylistMusics();

        if (musics.size() != 1) {
            if (musicIndex == 0) {
                //index is first song
                musicIndex = musics.size() - 1;
                activeMusic = musics.get(musicIndex);
            } else {
                //index is not first song
                --musicIndex;
                activeMusic = musics.get(musicIndex);
            }

            dataBase.updateCurrentPlaylistIndex(musicIndex);

            resetMediaPlayer();

            updateMusicInfo();

            setupPlayer();

            buildNotification(defaultBitmap, PlaybackStatus.PLAYING);
            Picasso.get().load(coverUrl).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    buildNotification(bitmap, PlaybackStatus.PLAYING);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            sendBroadCastChangeMusic();
        }
    }

    /**
     * Returns null after a close or a permanent focus loss, so callers must check.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public int getServicePostId() {
        return servicePostId;
    }

    /**
     * Returns the outer service instance itself, so it works only for clients bound in the same
     * process.
     */
    public class MusicPlayerBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }

    /**
     * Every bind gets the same binder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: called");
        return musicPlayerBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: called");
        // A plain start carries no action, so it is tagged "default" to make hendleIntentAction
        // load the current playlist from the database; notification buttons arrive with their own
        // actions. START_STICKY asks the system to recreate the service if it is killed, and that
        // restart comes with no intent at all, so it is taken as a plain start.
        if (intent == null) intent = new Intent();
        if (intent.getAction() == null) intent.setAction("default");
        hendleIntentAction(intent);
        return START_STICKY;
    }

    /**
     * GAIN resumes what a transient loss paused, or rebuilds a released player, and restores full
     * volume after ducking. LOSS releases the player. Transient loss pauses. CAN_DUCK lowers
     * volume to 10%.
     */
    @Override
    public void onAudioFocusChange(int i) {
        switch (i) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // A null player means a permanent loss released it; rebuilding prepares the active
                // track again and onPrepared starts it from the beginning.
                if (mediaPlayer == null) setupPlayer();
                else if (pausedForFocus && !mediaPlayer.isPlaying())
                    mediaPlayer.start();
                pausedForFocus = false;
                mediaPlayer.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer != null) {
                    // Nulling the field makes playMusic and the other null checks skip the player
                    // until focus returns and setupPlayer rebuilds it.
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    pausedForFocus = true;
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducking drops both channels to 10% volume; the GAIN case sets them back to full.
                if (mediaPlayer.isPlaying()) mediaPlayer.setVolume(0.1f, 0.1f);
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reads the field instead of the parameter; both refer to the same player because
        // setupPlayer registers this listener on the player it stores.
        if (!this.mediaPlayer.isPlaying()) this.mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Looping is off, so the end of a track moves to the next one, wrapping from the last
        // track to the first.
        skipToNext();
    }

    /**
     * Frees the player and undoes the onCreate registrations: focus, the phone listener (switched
     * to LISTEN_NONE) and the noisy receiver.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: called");
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        stopForeground(true);
        stopSelf();

        removeAudioFocus();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(becomingNoisyReceiver);
        super.onDestroy();
    }

    /**
     * Pauses the player directly without rebuilding the notification, as the phone-call listener
     * does.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null) mediaPlayer.pause();
        }
    };
}
