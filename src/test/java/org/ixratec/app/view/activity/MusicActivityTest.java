/*
 * Drives the player screen and its music service under Robolectric, with StartedServices shadowing
 * service starts. Each test builds a PlayerHost and stores a queue with PlayerHost.storeQueue
 * (type, start position, post ids) before building MusicActivity, which then plays from that
 * queue. Wait.until polls until conditions such as the host's player playing hold. The tests cover
 * related songs, offline loading, playback controls, the toolbar icons, likes, adding to a
 * playlist, the options menu, the artists sheet and downloads. storedIds and assertPlaying read
 * back the stored playlist and the service state, so checks cover the database, the service and
 * the screen together.
 */
package org.ixratec.app.view.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.PlayerHost;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.Service.MusicPlayerService;
import org.ixratec.app.TestUser;
import org.ixratec.app.StartedServices;
import org.ixratec.app.Wait;
import org.ixratec.app.adapter.ArtistAdapter;
import org.ixratec.app.adapter.HashtagAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.DialogLogin;
import org.ixratec.app.view.custom.DialogMusicDownload;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartedServices.class)
public class MusicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void oneSongOpensWithTheSingersOrMixArtistsOtherSongsElseTheNewSongs() {
        PlayerHost host = new PlayerHost();
        // A single song of type "music" makes the screen load related songs around it.
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "music", 0, 1001);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_related_music);
        // For 1001 the list holds two items: the song and its singer's other song 1013, which also
        // become the stored playlist in that order.
        Wait.until(() -> list.getAdapter().getItemCount() == 2 && host.player().isPlaying());
        assertEquals("باران", text(activity, R.id.tv_music_name_single));
        assertEquals("آرش نیک‌نام", text(activity, R.id.tv_singer_name));
        assertEquals(queue.get(0).getmMusicMp3Url(), host.dataSource());
        assertEquals(Arrays.asList(1001, 1013), storedIds());
        // The service's foreground notification carries the song's name as its title.
        Notification notification = shadowOf(host.service).getLastForegroundNotification();
        assertEquals("باران", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Post 1101 is a mix, so its related songs come from the mix's artists: three in all, 1101
        // first.
        PlayerHost.storeQueue(app, "music", 0, 1101);
        MusicActivity mix = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView mixList = mix.findViewById(R.id.recycler_related_music);
        Wait.until(() -> mixList.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList(1101, 1102, 1104), storedIds());

        // Singer 212 has no other song: the newest songs shown at home follow.
        PlayerHost.storeQueue(app, "music", 0, 1012);
        MusicActivity lone = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView loneList = lone.findViewById(R.id.recycler_related_music);
        // Singer 212 has nothing else, so the list grows to 16 with the newest songs. 1012 stays
        // first and appears only once, 1001 and 1101 follow, and 1016 is not included.
        Wait.until(() -> loneList.getAdapter().getItemCount() == 16);
        List<Integer> ids = storedIds();
        assertEquals(Arrays.asList(1012, 1001, 1101), ids.subList(0, 3));
        assertEquals(1, Collections.frequency(ids, 1012));
        assertFalse(ids.contains(1016));
    }

    @Test
    public void withoutNetworkTheRelatedSongsStopLoading() {
        PlayerHost host = new PlayerHost();
        PlayerHost.storeQueue(app, "music", 0, 1001);
        // The finally restores the server even if an assertion fails, so later tests can still
        // reach it.
        SiteServerListener.down();
        try {
            MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
            // The queued song still plays offline; only the related list fails, with the failure
            // toast and its spinner gone.
            Wait.until(() -> ShadowToast.getLatestToast() != null && host.player().isPlaying());
            assertEquals(app.getString(R.string.failure_response_message), Screens.toastText());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_related_music).getVisibility());
        } finally {
            SiteServerListener.up();
        }
    }

    @Test
    public void aListPlaysFromItsPositionWithTheControls() {
        PlayerHost host = new PlayerHost();
        // Position 1 of three queued songs starts on the second one.
        ArrayList<Music> queue = PlayerHost.storeQueue(app, "playlist", 1, 1001, 1002, 1003);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_related_music);
        Wait.until(() -> host.player().isPlaying());
        // For a playlist the list shows its own three songs instead of related ones.
        assertEquals(3, list.getAdapter().getItemCount());
        assertPlaying(host, activity, queue.get(1));
        assertEquals(queue.get(1).getmMusicMp3Url(), host.dataSource());

        View play = activity.findViewById(R.id.iv_play);
        play.performClick();
        assertFalse(host.player().isPlaying());
        play.performClick();
        assertTrue(host.player().isPlaying());

        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The seek bar's maximum is the song length in milliseconds that the host's player
        // reports.
        assertEquals(PlayerHost.SONG_MILLIS, seekBar.getMax());
        // fromUser is true, as for a drag, so the service seeks to 12 seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
        Wait.until(() -> host.player().getCurrentPosition() >= 12000);

        // Next from index 1 goes to 2, then wraps to 0; previous from 0 wraps back to 2.
        activity.findViewById(R.id.next_button).performClick();
        assertPlaying(host, activity, queue.get(2));
        activity.findViewById(R.id.next_button).performClick();
        assertPlaying(host, activity, queue.get(0));
        activity.findViewById(R.id.prev_button).performClick();
        assertPlaying(host, activity, queue.get(2));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertPlaying(host, activity, queue.get(0));

        // Letting the looper run past the song's length plus one second ends song 0, so song 1
        // plays and index 1 is stored.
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
        // With main not marked as running, the left icon finishes the player and starts
        // MainActivity, while the music keeps playing.
        first.findViewById(R.id.icon_toolbar_left).performClick();
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.player().isPlaying());

        // Once main is marked as running, the same icon only finishes the player.
        new AppSettingsPref(app).storeMainActivityState(true);
        MusicActivity second = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        second.findViewById(R.id.icon_toolbar_left).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());

        MusicActivity third = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        // The right icon stops the service and finishes the screen.
        third.findViewById(R.id.icon_toolbar_right).performClick();
        assertTrue(third.isFinishing());
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }

    @Test
    public void aLeftPlayerHearsNoMoreAndTheRightIconStopsBeforeTheServiceConnects() throws Exception {
        PlayerHost host = new PlayerHost();
        PlayerHost.storeQueue(app, "playlist", 0, 1001, 1002);
        ActivityController<MusicActivity> left = Robolectric.buildActivity(MusicActivity.class).setup();
        Wait.until(() -> host.player().isPlaying());
        // The first player is destroyed before the second opens, so only the open one should
        // react.
        left.pause().stop().destroy();
        MusicActivity open = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        // Sending the notification action at index 3, then delivering the queued service starts,
        // finishes the open player but not the destroyed one.
        shadowOf(host.service).getLastForegroundNotification().actions[3].actionIntent.send();
        host.deliverStarts();
        Wait.until(open::isFinishing);
        assertFalse(left.get().isFinishing());

        // The connection to the service has not come (here it never does) when the icon is tapped.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicPlayerService.class));
        MusicActivity early = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Even without a connection the right icon finishes the screen and stops the service.
        early.findViewById(R.id.icon_toolbar_right).performClick();
        assertTrue(early.isFinishing());
        assertEquals(MusicPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void likeASong() {
        PlayerHost host = new PlayerHost();
        PlayerHost.storeQueue(app, "playlist", 0, 1002);
        // The server's like count before the test is the baseline, so the test does not depend on
        // earlier runs.
        int before = Integer.parseInt(TestUser.request("GET", "/wp-json/wp/v2/music/1002", null, null).get("like_count").getAsString());
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        View like = activity.findViewById(R.id.iv_like);

        // Without a login a like opens the login dialog, which is closed before logging in.
        like.performClick();
        Screens.closeLoginDialog();

        TestUser user = TestUser.loggedIn(app, Collections.emptyMap());
        like.performClick();
        // The label shows the count plus one, for example 7 becomes 8, and the server agrees.
        Wait.until(() -> text(activity, R.id.tv_music_like_count).equals(String.valueOf(before + 1)));
        assertEquals(app.getString(R.string.like_success_message), Screens.toastText());
        assertEquals(String.valueOf(before + 1), TestUser.request("GET", "/wp-json/wp/v2/music/1002", null, null).get("like_count").getAsString());
        // The local user row's liked list and the server user's ACF liked_musics field both gain
        // 1002.
        Wait.until(() -> Arrays.asList(new DataBase(app).getUser(user.id).getmUser_liked_musics().split(",")).contains("1002"));
        assertTrue(Arrays.asList(user.acf().get("liked_musics").getAsString().split(",")).contains("1002"));

        // A second like gets the already-liked message, and the server count stays at the baseline
        // plus one.
        like.performClick();
        assertEquals(app.getString(R.string.already_liked_message), Screens.toastText());
        assertEquals(String.valueOf(before + 1), TestUser.request("GET", "/wp-json/wp/v2/music/1002", null, null).get("like_count").getAsString());
    }

    @Test
    public void addToMyPlaylistNeedsALoginThenOpensMyPlaylistsToAddTheSong() {
        PlayerHost host = new PlayerHost();
        PlayerHost.storeQueue(app, "playlist", 0, 1001, 1002);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());

        // Without a login the add icon shows the login dialog and starts no activity.
        activity.findViewById(R.id.iv_music_add).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        TestUser.loggedIn(app, Collections.emptyMap());
        // Logged in, it opens UserPlaylistsActivity in add mode with the current song's id, 1001.
        activity.findViewById(R.id.iv_music_add).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserPlaylistsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(1001, add.getIntExtra("music_id", 0));
        assertTrue(add.getBooleanExtra("addMusic", false));

        RecyclerView list = activity.findViewById(R.id.recycler_related_music);
        // The options icon of related row 1 does the same for that row's song, 1002.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_music_list_item).performClick();
        add = shadowOf(activity).getNextStartedActivity();
        assertEquals(1002, add.getIntExtra("music_id", 0));
        assertTrue(add.getBooleanExtra("addMusic", false));
    }

    @Test
    public void theOptionsShareAndLinkAndTheArtistsSheetFollowsTheSongsType() {
        PlayerHost host = new PlayerHost();
        // The queue holds a song, then a mix, so the artists sheet can be checked for both types.
        Music song = PlayerHost.storeQueue(app, "playlist", 0, 1001, 1101).get(0);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());

        activity.findViewById(R.id.iv_music_option).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item goes straight to onMenuItemClick instead of through the popup's views.
        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text starts with the song title and contains the
        // post's ?p=1001 link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith(song.getmMusicTitle()));
        assertTrue(message, message.contains("/?p=1001"));

        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_link));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link item opens the song's own link in a view intent.
        assertEquals(song.getmMusicLink(), link.getDataString());

        activity.findViewById(R.id.iv_music_artis).performClick();
        RecyclerView singers = sheetList(activity);
        // For a song the artists icon fills the sheet with an ArtistAdapter, holding one singer.
        assertTrue(singers.getAdapter() instanceof ArtistAdapter);
        Wait.until(() -> singers.getAdapter().getItemCount() == 1);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet")).dismiss();

        activity.findViewById(R.id.next_button).performClick();
        // Next moves to the mix, and the test waits until the service reports post 1101.
        Wait.until(() -> host.service.getServicePostId() == 1101);
        activity.findViewById(R.id.iv_music_option).performClick();
        // For a mix the post-profile item reuses the same sheet tag but with a HashtagAdapter of
        // two items.
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.p_post_profile));
        RecyclerView hashtags = sheetList(activity);
        assertTrue(hashtags.getAdapter() instanceof HashtagAdapter);
        Wait.until(() -> hashtags.getAdapter().getItemCount() == 2);
    }

    @Test
    public void downloadASongIntoDownloads() {
        PlayerHost host = new PlayerHost();
        Music song = PlayerHost.storeQueue(app, "playlist", 0, 1001).get(0);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());

        // Downloading first asks for storage write permission; the test grants it and reports the
        // result to the activity.
        activity.findViewById(R.id.iv_download).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogMusicDownload);
        assertTrue(dialog.isShowing());
        // The dialog shows the song and singer names, and its button shows the file size.
        assertEquals("باران - آرش نیک‌نام", ((TextView) dialog.findViewById(R.id.tv_dialog_music_info)).getText().toString());
        Button download = dialog.findViewById(R.id.btn_dialog_download);
        assertEquals("دانلود آهنگ (2.5MB)", download.getText().toString());
        ImageView cover = dialog.findViewById(R.id.iv_dialog_download_image);
        // The cover image arrives asynchronously, so the test waits for a drawable.
        Wait.until(() -> cover.getDrawable() != null);

        // The download button closes the dialog and enqueues exactly one request for the song's
        // mp3 URL.
        download.performClick();
        assertFalse(dialog.isShowing());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(song.getmMusicMp3Url(), request.getUri().toString());
        String destination = request.getDestination().getPath();
        // The destination lies in the public Downloads directory, named after the song and ending
        // in .mp3.
        assertTrue(destination, destination.contains("/" + Environment.DIRECTORY_DOWNLOADS + "/Baran "));
        assertTrue(destination, destination.endsWith(".mp3"));
        // The start toast uses a custom view, so its text is read from that view's text field.
        assertEquals("دانلود آهنگ باران آغاز شد...", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_start_download_toast_text)).getText().toString());
    }

    private static RecyclerView sheetList(MusicActivity activity) {
        // Idling commits the sheet's fragment transaction before it is looked up by tag and
        // checked as showing.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet");
        assertTrue(sheet.getDialog().isShowing());
        return sheet.getView().findViewById(R.id.recycler_music_artist_bottom_sheet);
    }

    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // Lists the post ids of the stored current playlist, in stored order.
        for (Music music : new DataBase(app).getCurrentPlaylistMusics()) ids.add(music.getmMusicId());
        return ids;
    }

    /** The service plays the song, and the screen shows it. */
    private static void assertPlaying(PlayerHost host, MusicActivity activity, Music music) {
        // The service's post id and playing state are awaited first, so the screen text is checked
        // only after the switch has finished.
        Wait.until(() -> host.service.getServicePostId() == music.getmMusicId() && host.player().isPlaying());
        assertEquals(music.getmMusicName(), text(activity, R.id.tv_music_name_single));
        assertEquals(music.getmMusicSinger(), text(activity, R.id.tv_singer_name));
    }

    private static String text(MusicActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
