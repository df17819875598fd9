/*
 * Drives AlbumActivity through Robolectric against the stub site. Each test first opens an album
 * through open(): it fetches the album from the site, lets HelperMethods build the start intent,
 * and then builds the activity from that intent. Track rows load asynchronously, so tests wait on
 * the main looper with Wait.until before reading them. Play actions are checked through the
 * started MusicActivity intent and the queue stored in DataBase (type, index, size), which
 * assertOpensPlayerOn reads. Logged-in actions use a fresh TestUser and are checked both in the
 * local user row and on the site.
 */
package org.ixratec.app.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.App;
import org.ixratec.app.PlayerHost;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.StartedServices;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The StartedServices shadow is needed because the first test drives the player service through
 * PlayerHost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartedServices.class)
public class AlbumActivityTest {

    /**
     * Used as the context for DataBase, string lookups and TestUser.loggedIn.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheAlbumAndPlaysItsTracks() {
        AlbumActivity activity = open(3001);
        assertEquals("روزهای روشن", text(activity, R.id.tv_album_name));
        assertEquals("آرش نیک‌نام", text(activity, R.id.tv_album_singer));
        assertEquals("1229", text(activity, R.id.tv_album_view_count));
        RecyclerView tracks = activity.findViewById(R.id.recyclerView_album_activity);
        // The header fields are set at once, but the track list comes from a later network answer,
        // so the test waits for all three rows.
        Wait.until(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_album_activity).getVisibility());
        ArrayList<Integer> shown = new ArrayList<>();
        // Rows are matched by id instead of position: queueId maps each shown name to one of the
        // album's three track ids, so the check holds whatever order the adapter uses.
        for (int i = 0; i < 3; i++) shown.add(queueId(trackName(tracks, i)));
        assertTrue(shown.containsAll(Arrays.asList(1001, 1013, 1002)));

        activity.findViewById(R.id.icon_toolbar_right).performClick();
        // The popup item is passed straight to onMenuItemClick. Play queues the whole album as
        // type "playlist" from index 0, giving 0 of 3.
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_item_play));
        assertOpensPlayerOn(activity, "playlist", 0, 3);

        // Tapping a row queues the whole album at that row, so index 2 of 3.
        tracks.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertOpensPlayerOn(activity, "playlist", 2, 3);

        tracks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_music_list_item).performClick();
        PopupMenu trackMenu = ShadowPopupMenu.getLatestPopupMenu();
        // One trackMenu serves both items. "Play with list" on row 1 gives the 3-track queue at
        // index 1. "Play song" right after replaces it with a one-track "music" queue at index 0.
        activity.onMenuItemClick(trackMenu.getMenu().findItem(R.id.p_play_with_list));
        assertOpensPlayerOn(activity, "playlist", 1, 3);
        activity.onMenuItemClick(trackMenu.getMenu().findItem(R.id.p_play_song));
        Intent player = assertOpensPlayerOn(activity, "music", 0, 1);
        // The single queued track must be the row whose menu was opened, row 1.
        Music track = new DataBase(app).getCurrentPlaylistMusics().get(0);
        assertEquals(trackName(tracks, 1), track.getmMusicName());

        // The player opens on that one track and plays it.
        PlayerHost host = new PlayerHost();
        // Built from the very intent the album started, on the one-track queue left by "play
        // song".
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, player).setup().get();
        // Playback and the service's post id both arrive asynchronously. The wait ends only when
        // the service is playing this track's id.
        Wait.until(() -> host.player().isPlaying() && host.service.getServicePostId() == track.getmMusicId());
        assertEquals(track.getmMusicName(), text(music, R.id.tv_music_name_single));
    }

    @Test
    public void aTracksMenuAddsToMyPlaylistShowsItsArtistsAndComments() {
        AlbumActivity activity = open(3001);
        RecyclerView tracks = activity.findViewById(R.id.recyclerView_album_activity);
        Wait.until(() -> tracks.getAdapter().getItemCount() == 3);
        int trackId = queueId(trackName(tracks, 0));
        tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_music_list_item).performClick();
        PopupMenu trackMenu = ShadowPopupMenu.getLatestPopupMenu();

        // The first attempt is made logged out and does not start UserPlaylistsActivity. Only
        // after the dialog is closed and a TestUser is stored on the device does the same item
        // start it.
        activity.onMenuItemClick(trackMenu.getMenu().findItem(R.id.p_add_to_playlist));
        Screens.closeLoginDialog();
        TestUser.loggedIn(app, Collections.emptyMap());
        activity.onMenuItemClick(trackMenu.getMenu().findItem(R.id.p_add_to_playlist));
        // getNextStartedActivity pops the intent, so each later check sees only what the following
        // action started.
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserPlaylistsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(trackId, add.getIntExtra("music_id", 0));
        assertTrue(add.getBooleanExtra("addMusic", false));

        activity.onMenuItemClick(trackMenu.getMenu().findItem(R.id.p_go_to_artist));
        // The artists sheet is added as a fragment transaction, so the looper is idled before it
        // is looked up by tag. Its singer list then loads from the site, one singer for this
        // track.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet");
        RecyclerView singers = sheet.getView().findViewById(R.id.recycler_music_artist_bottom_sheet);
        Wait.until(() -> singers.getAdapter().getItemCount() == 1);
        sheet.dismiss();

        activity.onMenuItemClick(trackMenu.getMenu().findItem(R.id.p_go_to_comments));
        Intent trackComments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), trackComments.getComponent().getClassName());
        assertEquals(trackId, trackComments.getIntExtra("post_id", 0));

        // The album's own comments button passes the album's id and name, not those of a track.
        activity.findViewById(R.id.btn_album_goto_comments).performClick();
        Intent albumComments = shadowOf(activity).getNextStartedActivity();
        assertEquals(3001, albumComments.getIntExtra("post_id", 0));
        assertEquals("روزهای روشن", albumComments.getStringExtra("post_name"));
    }

    @Test
    public void likeAnAlbum() {
        AlbumActivity activity = open(3002);
        // The starting count is read from the screen, so the test only checks that one like adds
        // exactly one.
        int before = Integer.parseInt(text(activity, R.id.tv_album_like_count));
        View like = activity.findViewById(R.id.iv_album_like);

        like.performClick();
        // This tap is made logged out, before any user is stored.
        Screens.closeLoginDialog();

        TestUser user = TestUser.loggedIn(app, Collections.emptyMap());
        like.performClick();
        // The like reaches the site asynchronously. Afterwards the shown count, the site's
        // like_count, the local liked_albums and the user's acf field must all include it.
        Wait.until(() -> text(activity, R.id.tv_album_like_count).equals(String.valueOf(before + 1)));
        assertEquals(app.getString(R.string.like_success_message), Screens.toastText());
        assertEquals(String.valueOf(before + 1), TestUser.request("GET", "/wp-json/wp/v2/album/3002", null, null).get("like_count").getAsString());
        // The local row is updated after the site's answer, hence a wait and not a plain
        // assertion.
        Wait.until(() -> Arrays.asList(new DataBase(app).getUser(user.id).getmUser_liked_albums().split(",")).contains("3002"));
        assertTrue(Arrays.asList(user.acf().get("liked_albums").getAsString().split(",")).contains("3002"));

        // A third tap on an album already liked only shows the already-liked toast.
        like.performClick();
        assertEquals(app.getString(R.string.already_liked_message), Screens.toastText());
    }

    @Test
    public void shareLinkAndDetails() {
        AlbumActivity activity = open(3001);
        activity.findViewById(R.id.icon_toolbar_right).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_share));
        // The share action starts a chooser, and the message sits in its wrapped EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The prefix holds the same album name and singer the page shows at the top, and the post
        // link ends in the album id.
        assertTrue(message, message.startsWith("آلبوم روزهای روشن از آرش نیک‌نام") && message.contains("/?p=3001"));
        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_link));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link action must open exactly the link the site reports for album 3001.
        assertEquals(TestUser.request("GET", "/wp-json/wp/v2/album/3001", null, null).get("link").getAsString(), link.getDataString());

        activity.findViewById(R.id.btn_album_goto_details).performClick();
        // The details page is built from the intent the details button started. Each label is a
        // fixed caption followed by the value.
        AlbumDetailsActivity details = Robolectric.buildActivity(AlbumDetailsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("نام آلبوم: روزهای روشن", text(details, R.id.tv_details_post_name));
        assertEquals("نام آلبوم لاتین: Album 1", text(details, R.id.tv_details_album_name_en));
        assertEquals("نام هنرمند: آرش نیک‌نام", text(details, R.id.tv_details_post_singer));
        assertEquals("سال انتشار: 1395", text(details, R.id.tv_details_post_year));
        assertEquals("تعداد آهنگها: 3", text(details, R.id.tv_details_album_count));
    }

    /**
     * Opens the album as the app's album lists do (HelperMethods.openAlbumActivity), after the
     * start screen made the player's queue row.
     */
    private AlbumActivity open(int id) {
        // Creates the queue's default row, which the play actions later write and
        // assertOpensPlayerOn reads back.
        new DataBase(app).insertCurrentPlaylistDefaultRow();
        HelperMethods helper = new HelperMethods();
        Album album;
        try {
            // A synchronous Retrofit call on the test thread. An IOException fails the test at
            // once, before any activity exists.
            album = helper.addResponseToAlbum(helper.getApiService(App.BASE_URL).getAlbumById(id).execute().body());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // A bare Activity acts as the caller. Its recorded start intent becomes AlbumActivity's
        // intent, so the extras are exactly those openAlbumActivity puts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        helper.openAlbumActivity(host, album);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    /** MusicActivity is started on the stored queue: its type, index and size. */
    private Intent assertOpensPlayerOn(AlbumActivity activity, String type, int index, int size) {
        // Pops the latest started intent, so a play action that started nothing fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), intent.getComponent().getClassName());
        DataBase dataBase = new DataBase(app);
        assertEquals(type, dataBase.getCurrentPlaylistType());
        assertEquals(index, dataBase.getCurrentPlaylistIndex());
        assertEquals(size, dataBase.getCurrentPlaylistMusics().size());
        return intent;
    }

    private static String trackName(RecyclerView tracks, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so callers only read
        // positions 0 to 2 after the list holds three items.
        return ((TextView) tracks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_music_list_item_name)).getText().toString();
    }

    /** The id of a track of album 3001 by its name. */
    private static int queueId(String name) {
        // Fetches the album's three tracks from the site. A name matching none of them fails with
        // that name in the error.
        for (Music music : PlayerHost.fetchMusics(1001, 1013, 1002)) {
            if (music.getmMusicName().equals(name)) return music.getmMusicId();
        }
        throw new AssertionError(name);
    }

    /**
     * For TextViews only; any other view type throws a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
