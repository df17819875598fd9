/*
 * Exercises the playlist screen as reached from the home page's first playlist tile: its header,
 * its paged song list checked against the site's API, its link and share menu, and the per-song
 * popup. openFirstHomePlaylist drives MainActivity to the tile and rebuilds PlaylistActivity from
 * the intent home fires, so the header checks compare the screen with that intent's extras. Song
 * names are fetched from the site directly and compared in order with the list rows. The popup
 * test reads the same DataBase the screen writes, checking the current queue each play option
 * leaves behind.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    @Test
    public void playlistPageListsItsSongsAndSharesItsLink() {
        PlaylistActivity page = openFirstHomePlaylist();
        Intent opened = page.getIntent();
        int id = opened.getIntExtra("playlist_id", 0);
        RecyclerView songs = page.findViewById(R.id.recyclerView_playlist_activity);
        View loadMore = page.findViewById(R.id.iv_load_more);
        // Rows load asynchronously, so the checks below wait for at least the first page.
        Wait.until(() -> Screens.count(songs) > 0);

        assertEquals(opened.getStringExtra("playlist_name"), Screens.text(page.getWindow().getDecorView(), R.id.tv_toolbar_title));
        assertEquals(opened.getStringExtra("playlist_name_english"), Screens.text(page.getWindow().getDecorView(), R.id.tv_playlist_name_english));
        // The count line is the intent's count extra followed by a space and a fixed word.
        assertEquals(opened.getIntExtra("playlist_count", 0) + " ترانه", Screens.text(page.getWindow().getDecorView(), R.id.tv_playlist_count));
        // Asks the site for up to 100 music and mix posts in this playlist's category, the same
        // list the screen pages through, and turns them into display names.
        List<String> site = songNames(Screens.get("/wp-json/wp/v2/multiple-post-type?type[]=music&type[]=mix&categories="
                + id + "&per_page=100").getAsJsonArray());
        // Ten a page: load more appends the second, shorter page, then hides for good.
        assertTrue(site.size() > 10 && site.size() < 20);
        assertEquals(10, Screens.count(songs));
        // Taps load more until all site.size() rows are in; with 14 posts, for example, one tap
        // takes the list from 10 rows to 14.
        Screens.loadLastPage(loadMore, songs, site.size());
        // The row order must match the site's order, not just the count.
        assertEquals(site, Screens.texts(songs, R.id.tv_music_list_item_name));

        String link = opened.getStringExtra("playlist_link");
        // site.url is a system property naming the site under test, and the playlist link must
        // point into it.
        assertTrue(link.startsWith(System.getProperty("site.url")));
        // The toolbar's right icon opens a popup; its link item must fire a plain VIEW intent for
        // the playlist link.
        Screens.choose(page.findViewById(R.id.icon_toolbar_right), R.id.popup_item_link);
        Intent view = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());

        Screens.choose(page.findViewById(R.id.icon_toolbar_right), R.id.popup_item_share);
        // Share is wrapped in a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    @Test
    public void songPopupPlaysAddsShowsArtistsAndComments() {
        PlaylistActivity page = openFirstHomePlaylist();
        RecyclerView songs = page.findViewById(R.id.recyclerView_playlist_activity);
        Wait.until(() -> Screens.count(songs) > 0);
        // Opens the same database the screen writes the current queue to.
        DataBase db = new DataBase(page);
        View row = Screens.item(songs, 0);
        View options = row.findViewById(R.id.icon_music_list_item);
        String name = Screens.text(row, R.id.tv_music_list_item_name);

        // Play with list queues every loaded row under type "playlist", starting at the tapped
        // row, index 0.
        Screens.choose(options, R.id.p_play_with_list);
        Screens.started(page, MusicActivity.class);
        assertEquals(Screens.count(songs), db.getCurrentPlaylistMusics().size());
        assertEquals(0, db.getCurrentPlaylistIndex());
        assertEquals("playlist", db.getCurrentPlaylistType());
        Music song = db.getCurrentPlaylistMusics().get(0);
        assertEquals(name, song.getmMusicName());
        assertEquals("music", song.getmMusicType());

        // Play song replaces the whole queue with just this song under type "music".
        Screens.choose(options, R.id.p_play_song);
        Screens.started(page, MusicActivity.class);
        assertEquals(1, db.getCurrentPlaylistMusics().size());
        assertEquals(name, db.getCurrentPlaylistMusics().get(0).getmMusicName());
        assertEquals(0, db.getCurrentPlaylistIndex());
        assertEquals("music", db.getCurrentPlaylistType());

        // While logged out, add to playlist shows a login dialog; after closing it and logging in,
        // the same item opens UserPlaylistsActivity for this song with addMusic set.
        Screens.choose(options, R.id.p_add_to_playlist);
        Screens.closeLoginDialog();
        TestUser.loggedIn(page, Collections.emptyMap());
        Screens.choose(options, R.id.p_add_to_playlist);
        Intent add = Screens.started(page, UserPlaylistsActivity.class);
        assertEquals(song.getmMusicId(), add.getIntExtra("music_id", 0));
        assertTrue(add.getBooleanExtra("addMusic", false));

        Screens.choose(options, R.id.p_go_to_comments);
        Intent comments = Screens.started(page, CommentsActivity.class);
        assertEquals(song.getmMusicId(), comments.getIntExtra("post_id", 0));
        assertEquals(name, comments.getStringExtra("post_name"));

        Screens.choose(options, R.id.p_go_to_artist);
        // The artists sheet is found by its tag; the test waits for the sheet and then for its
        // list to fill.
        Wait.until(() -> page.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet") != null);
        DialogFragment sheet = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet");
        RecyclerView singers = sheet.getView().findViewById(R.id.recycler_music_artist_bottom_sheet);
        Wait.until(() -> Screens.count(singers) > 0);
        // There is one row per singer id, and the first row shows the song's singer text.
        assertEquals(song.getmSingerId().size(), Screens.count(singers));
        assertEquals(song.getmMusicSinger(), Screens.text(Screens.item(singers, 0), R.id.tv_artist_name));
    }

    /** Home's first playlist tile, opened as the user taps it. */
    private static PlaylistActivity openFirstHomePlaylist() {
        MainActivity main = Screens.launch();
        View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
        // The tile list is tapped only once the home container has become visible.
        Wait.until(() -> home.findViewById(R.id.home_container).getVisibility() == View.VISIBLE);
        Screens.item(home.findViewById(R.id.recyclerView_playlists), 0).performClick();
        Intent open = Screens.started(main, PlaylistActivity.class);
        // Built from the intent home started, so the screen receives the tile's extras.
        return Robolectric.buildActivity(PlaylistActivity.class, open).setup().get();
    }

    /**
     * Mix posts keep their name in acf "name" and other posts in acf "song-name"; a post without
     * that field fails with NullPointerException.
     */
    private static List<String> songNames(JsonArray posts) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : posts) {
            String type = e.getAsJsonObject().get("type").getAsString();
            names.add(e.getAsJsonObject().getAsJsonObject("acf").get(type.equals("mix") ? "name" : "song-name").getAsString());
        }
        return names;
    }
}
