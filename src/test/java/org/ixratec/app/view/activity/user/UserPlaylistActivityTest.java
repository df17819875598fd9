/*
 * Drives the single-playlist screen under Robolectric against the test site. Before each test a
 * fresh logged-in test user and a DataBase handle are made. Each test then seeds playlists
 * locally, opens one through the user's playlists list, and checks its rows, paging, removal,
 * clearing and deletion. Results are checked in two places: the local DataBase and the site's
 * copy, read through user.sitePlaylists(). Steps that finish asynchronously are followed by
 * Wait.until on a visible effect rather than asserted at once. A song list string keeps a leading
 * "0" entry that is not shown as a row: "0,1001,1002" lists two songs, and an emptied playlist
 * stores "0".
 */
package org.ixratec.app.view.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.view.activity.MusicActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPlaylistActivityTest {

    /**
     * Logged-in test user whose id owns every playlist created in these tests; rebuilt before each
     * test.
     */
    private TestUser user;
    private DataBase dataBase;

    /**
     * Runs before each test, so each test starts from its own user and database handle.
     */
    @Before
    public void logIn() {
        user = TestUser.loggedIn(RuntimeEnvironment.getApplication(), Collections.emptyMap());
        dataBase = new DataBase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void openShowsTheSongsLoadsMoreAndPlaysFromASong() {
        // Only this test reads the current-playlist state afterwards, so only it seeds that row
        // first.
        dataBase.insertCurrentPlaylistDefaultRow();
        // Twelve songs, 1001 to 1012, follow the leading 0; the first page shows 10 of them and
        // one load more brings the other 2.
        dataBase.createPlaylist("Long", "0,1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1012", user.id);
        UserPlaylistActivity playlist = open(0);
        assertEquals("Long", ((TextView) playlist.findViewById(R.id.tv_toolbar_title)).getText().toString());
        RecyclerView songs = playlist.findViewById(R.id.recyclerView_user_playlist_musics);
        Wait.until(() -> songs.getAdapter().getItemCount() == 10);
        View loadMore = playlist.findViewById(R.id.iv_load_more);
        // The button shows while songs remain beyond the loaded rows, and is hidden once all 12
        // are in.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        Wait.until(() -> songs.getAdapter().getItemCount() == 12);
        assertNotEquals(View.VISIBLE, loadMore.getVisibility());

        // Tapping the fourth row (index 3) opens the player and makes the whole playlist the
        // current queue: index 3, type "playlist", 12 songs.
        Screens.item(songs, 3).performClick();
        assertEquals(MusicActivity.class.getName(), shadowOf(playlist).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, dataBase.getCurrentPlaylistIndex());
        assertEquals("playlist", dataBase.getCurrentPlaylistType());
        assertEquals(12, dataBase.getCurrentPlaylistMusics().size());
    }

    @Test
    public void removingSongsKeepsTheRestLocallyAndOnTheSite() {
        // Two songs, so the two removals below take the playlist from two rows to one to none.
        dataBase.createPlaylist("Two", "0,1001,1002", user.id);
        UserPlaylistActivity playlist = open(0);
        RecyclerView songs = playlist.findViewById(R.id.recyclerView_user_playlist_musics);
        Wait.until(() -> songs.getAdapter().getItemCount() == 2);
        // The id is read back so the playlist can be fetched again after each change.
        int id = dataBase.getPlaylistsByUserId(user.id).get(0).getId();

        // Removing row 0 drops song 1001; the remaining list must match in the database and on the
        // site.
        Screens.item(songs, 0).findViewById(R.id.icon_item_remove).performClick();
        Wait.until(() -> songs.getAdapter().getItemCount() == 1);
        assertEquals("0,1002", dataBase.getPlaylistById(id).getMusicsId());
        assertEquals("0,1002", user.sitePlaylists().get(0).getMusicsId());

        // Removing the last song leaves only the leading 0 and switches the screen to its empty
        // message.
        Screens.item(songs, 0).findViewById(R.id.icon_item_remove).performClick();
        Wait.until(() -> songs.getAdapter().getItemCount() == 0);
        assertEquals("0", dataBase.getPlaylistById(id).getMusicsId());
        assertEquals("0", user.sitePlaylists().get(0).getMusicsId());
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.tv_no_music_message).getVisibility());
    }

    @Test
    public void clearAndDeleteAskFirstThenUpdateTheSite() {
        dataBase.createPlaylist("Two", "0,1001,1002", user.id);
        // A second playlist that the delete below must leave in place, locally and on the site.
        dataBase.createPlaylist("Keep", "0,1003", user.id);
        UserPlaylistActivity playlist = open(0);
        RecyclerView songs = playlist.findViewById(R.id.recyclerView_user_playlist_musics);
        Wait.until(() -> songs.getAdapter().getItemCount() == 2);
        // Both open(0) and get(0) are expected to be the playlist named Two, the first one
        // created.
        int id = dataBase.getPlaylistsByUserId(user.id).get(0).getId();

        // Clear does nothing until the question dialog is confirmed; its title shows which
        // question was asked.
        Dialog clear = option(playlist, R.id.p_playlist_clear);
        assertEquals(playlist.getString(R.string.clear_playlist_question_message), ((TextView) clear.findViewById(R.id.tv_dialog_title)).getText().toString());
        clear.findViewById(R.id.btn_dialog_yes).performClick();
        // The wait is on the toast that appears once the clear is done, so the checks after it
        // read the finished state.
        Wait.until(() -> playlist.getString(R.string.playlist_cleared_message).equals(Screens.toastText()));
        assertEquals(0, songs.getAdapter().getItemCount());
        assertEquals("0", dataBase.getPlaylistById(id).getMusicsId());
        assertEquals("0", user.sitePlaylists().get(0).getMusicsId());

        Dialog delete = option(playlist, R.id.p_playlist_delete);
        assertEquals(playlist.getString(R.string.delete_playlist_question_message), ((TextView) delete.findViewById(R.id.tv_dialog_title)).getText().toString());
        delete.findViewById(R.id.btn_dialog_yes).performClick();
        // Delete closes the screen, and finishing is what the wait watches before the toast and
        // both lists are read.
        Wait.until(playlist::isFinishing);
        assertEquals(playlist.getString(R.string.playlist_deleted_message), Screens.toastText());
        List<UserPlaylist> local = dataBase.getPlaylistsByUserId(user.id);
        assertEquals(1, local.size());
        assertEquals("Keep", local.get(0).getName());
        List<UserPlaylist> site = user.sitePlaylists();
        assertEquals(1, site.size());
        assertEquals("Keep", site.get(0).getName());
    }

    @Test
    public void twoQuickRemovalsTakeTheirOwnRowsAndTheNextPageMissesNoSong() {
        dataBase.createPlaylist("Long", "0,1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1012", user.id);
        UserPlaylistActivity playlist = open(0);
        RecyclerView songs = playlist.findViewById(R.id.recyclerView_user_playlist_musics);
        Wait.until(() -> songs.getAdapter().getItemCount() == 10);
        // Row titles captured before any removal, to compare with what is left afterwards.
        List<String> names = Screens.texts(songs, R.id.tv_item_remove_name);
        View first = Screens.item(songs, 0);
        View second = Screens.item(songs, 1);
        // The second tap comes without waiting for the first removal; each must remove its own
        // row, so rows 2 to 9 of the first page remain, not a shifted set.
        first.findViewById(R.id.icon_item_remove).performClick();
        second.findViewById(R.id.icon_item_remove).performClick();
        Wait.until(() -> songs.getAdapter().getItemCount() == 8);
        assertEquals(names.subList(2, 10), Screens.texts(songs, R.id.tv_item_remove_name));
        // Both rows' removal spinners must settle even though the removals overlapped.
        assertNotEquals(View.VISIBLE, first.findViewById(R.id.progress_music_remove).getVisibility());
        assertNotEquals(View.VISIBLE, second.findViewById(R.id.progress_music_remove).getVisibility());

        // Ten songs are left after two removals. The next page must start after the 8 shown rows,
        // since an offset still at 10 would land past the end and leave 8.
        playlist.findViewById(R.id.iv_load_more).performClick();
        Wait.until(() -> songs.getAdapter().getItemCount() == 10);
    }

    @Test
    public void failedLoadMoreOrRemovalSettlesItsRowAndClearingOffersNoMore() {
        dataBase.createPlaylist("Long", "0,1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1012", user.id);
        UserPlaylistActivity playlist = open(0);
        RecyclerView songs = playlist.findViewById(R.id.recyclerView_user_playlist_musics);
        Wait.until(() -> songs.getAdapter().getItemCount() == 10);
        View loadMore = playlist.findViewById(R.id.iv_load_more);
        View loading = playlist.findViewById(R.id.progress_load_more);
        View row = Screens.item(songs, 0);
        // The site is unreachable until the finally block brings it back, so the steps after this
        // block see it up again.
        SiteServerListener.down();
        try {
            loadMore.performClick();
            // A failed load more ends with its spinner hidden and the button back, so it can be
            // tapped again.
            Wait.until(() -> loading.getVisibility() != View.VISIBLE && loadMore.getVisibility() == View.VISIBLE);
            row.findViewById(R.id.icon_item_remove).performClick();
            // With the site down the row still leaves the list, 10 to 9, and its spinner must not
            // stay on.
            Wait.until(() -> songs.getAdapter().getItemCount() == 9);
            assertNotEquals(View.VISIBLE, row.findViewById(R.id.progress_music_remove).getVisibility());
        } finally {
            SiteServerListener.up();
        }

        // Clearing with the site back empties the list at once and shows the empty message. Load
        // more, visible before, is hidden since nothing is left to load.
        option(playlist, R.id.p_playlist_clear).findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals(0, songs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, playlist.findViewById(R.id.tv_no_music_message).getVisibility());
        assertNotEquals(View.VISIBLE, loadMore.getVisibility());
    }

    /** Opens a playlist from the user's playlists screen. */
    private UserPlaylistActivity open(int row) {
        // Goes through the list screen so the intent carries whatever extras that screen puts on
        // it.
        UserPlaylistsActivity playlists = Robolectric.buildActivity(UserPlaylistsActivity.class).setup().get();
        Screens.item(playlists.findViewById(R.id.recyclerView_user_playlist), row).performClick();
        // Robolectric records a started activity instead of launching it, so the recorded intent
        // is checked and then built into the next activity by hand.
        Intent next = shadowOf(playlists).getNextStartedActivity();
        assertEquals(UserPlaylistActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserPlaylistActivity.class, next).setup().get();
    }

    /** Picks an item of the toolbar's options popup and returns the question dialog it opens. */
    private static Dialog option(UserPlaylistActivity playlist, int item) {
        playlist.findViewById(R.id.icon_toolbar_right).performClick();
        // The popup opened by the toolbar's right icon; ShadowPopupMenu keeps the most recent one.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns false when no item with that id handled the action,
        // which fails the test here.
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        // The dialog the chosen item opened is the most recently shown one.
        return ShadowDialog.getLatestDialog();
    }
}
