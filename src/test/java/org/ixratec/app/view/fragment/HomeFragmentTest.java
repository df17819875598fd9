/*
 * Robolectric tests drive the home tab of MainActivity against a site server and check it only
 * through the views the fragment inflates. Each test launches the activity with Screens.launch and
 * takes the root view of the fragment tagged home through homeView. Tests that read the feed first
 * wait until home_container turns visible, which is their sign that a load has ended. Expected
 * values come partly from the site itself, through Screens.get and topSongsOfTheMonth, and partly
 * from AppSettingsPref, so the assertions follow whatever data the server holds. Refreshes are
 * started by calling the swipe listener that refreshListener reads out of SwipeRefreshLayout.
 */
package org.ixratec.app.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Video;
import org.ixratec.app.view.activity.AlbumActivity;
import org.ixratec.app.view.activity.ArtistActivity;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.MusicActivity;
import org.ixratec.app.view.activity.PlaylistActivity;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.archives.ArchiveAlbumActiviry;
import org.ixratec.app.view.activity.archives.ArchiveMusicActiviry;
import org.ixratec.app.view.activity.archives.ArchiveVideoActiviry;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.DialogLogin;
import org.ixratec.app.view.custom.DialogRateUs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so activities, dialogs and started intents are simulated on the JVM and
 * inspected through shadowOf and ShadowDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Checks the section sizes of the first load and the top songs and top artists against the
     * site. It then checks that a refresh hides the feed, shows the linear progress bar and
     * rebuilds the lists.
     */
    @Test
    public void feedIsFilledFromTheSiteAndSwipeRefreshReloadsIt() throws Exception {
        MainActivity main = Screens.launch();
        View home = homeView(main);
        View container = home.findViewById(R.id.home_container);
        // The counts below are read only after the container turns visible, so they see the
        // finished load.
        Wait.until(() -> container.getVisibility() == View.VISIBLE);

        // These fixed counts hold for the data the site serves here: 6 slides, 12 new songs, 9
        // playlists, 4 videos and 4 albums.
        assertEquals(6, Screens.count(home.findViewById(R.id.recyclerView_slider)));
        assertEquals(12, Screens.count(home.findViewById(R.id.recyclerView_musics)));
        assertEquals(9, Screens.count(home.findViewById(R.id.recyclerView_playlists)));
        assertEquals(4, Screens.count(home.findViewById(R.id.recyclerView_videos)));
        assertEquals(4, Screens.count(home.findViewById(R.id.recyclerView_albums)));

        // Top songs: the most played songs and mixes of the last 30 days, as the site holds them.
        RecyclerView top = home.findViewById(R.id.recyclerView_top_musics);
        // Compared as an ordered list, so both the choice of songs and their order by views must
        // match what topSongsOfTheMonth computes.
        List<String> shown = Screens.texts(top, R.id.tv_music_name);
        assertEquals(topSongsOfTheMonth(), shown);

        // Top artists: the app page's top singers, in the page's order.
        List<Integer> topSingers = new org.ixratec.app.AppSettingsPref(main).loadTopSingers();
        RecyclerView artists = home.findViewById(R.id.recyclerView_artists);
        assertEquals(topSingers.size(), Screens.count(artists));
        String firstSinger = Screens.get("/wp-json/wp/v2/singers/" + topSingers.get(0))
                .getAsJsonObject().get("name").getAsString();
        assertEquals(firstSinger, Screens.text(Screens.item(artists, 0), R.id.tv_artist_name));

        // Keeps the adapter from before the refresh, so assertNotSame can show that the refresh
        // sets a new adapter rather than updating the old one.
        RecyclerView.Adapter<?> before = ((RecyclerView) home.findViewById(R.id.recyclerView_musics)).getAdapter();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_home);
        // Calling the listener directly runs the same code a pull gesture would start, without
        // touch events.
        refreshListener(swipe).onRefresh();
        // Read right after onRefresh returns, so the fragment must hide the container and show the
        // progress bar at once, before any answer from the site.
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_home_linear).getVisibility());
        Wait.until(() -> container.getVisibility() == View.VISIBLE);
        RecyclerView musics = home.findViewById(R.id.recyclerView_musics);
        assertNotSame(before, musics.getAdapter());
        assertEquals(12, Screens.count(musics));
        assertEquals(6, Screens.count(home.findViewById(R.id.recyclerView_slider)));
        // The top list is looked up again into top, and its count must equal that of the first
        // load, since the same site data gives the same ten or fewer songs.
        assertEquals(shown.size(), Screens.count(top = home.findViewById(R.id.recyclerView_top_musics)));
        assertEquals(View.GONE, home.findViewById(R.id.progress_home_linear).getVisibility());
    }

    /**
     * With the server unreachable, a refresh must still end with the container shown and the
     * progress bar gone. A slide whose slider_related_post array is empty must be dropped.
     */
    @Test
    public void feedShowsWhenSectionsFailAndLeavesOutASlideWithNoPost() throws Exception {
        MainActivity main = Screens.launch();
        View home = homeView(main);
        View container = home.findViewById(R.id.home_container);
        Wait.until(() -> container.getVisibility() == View.VISIBLE);
        SwipeRefreshLayout.OnRefreshListener refresh = refreshListener(home.findViewById(R.id.swipe_refresh_home));

        // No site: every request fails, and the feed shows what it has.
        SiteServerListener.down();
        // The finally block brings the server back even when an assertion fails, so the slide
        // check below runs against a reachable site.
        try {
            refresh.onRefresh();
            Wait.until(() -> container.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.findViewById(R.id.progress_home_linear).getVisibility());
        } finally {
            SiteServerListener.up();
        }

        // A slide with no linked post is left out, the others show.
        String slide = "{\"acf\":{\"main_image\":\"http://127.0.0.1/none.jpg\",\"song_name\":\"%s\",\"singer_name\":\"s\",\"post_type\":\"1\","
                + "\"slider_related_post\":%s}}";
        // siteAnswers serves this body with status 200 for /slider; the HttpServer it returns is
        // stopped in the finally block.
        HttpServer site = Screens.siteAnswers("/slider", 200, "[" + String.format(slide, "a", "[]") + ","
                + String.format(slide, "b", "[{\"ID\":1001,\"post_type\":\"music\"}]") + "]");
        try {
            refresh.onRefresh();
            Wait.until(() -> container.getVisibility() == View.VISIBLE);
            // Only slide b is left, and its name shows as B, so the slider label shows the song
            // name upper-cased.
            assertEquals(Collections.singletonList("B"), Screens.texts(home.findViewById(R.id.recyclerView_slider), R.id.tv_slide_name));
        } finally {
            // stop(0) ends the server without waiting for open exchanges to finish.
            site.stop(0);
            SiteServerListener.up();
        }
    }

    /**
     * Taps each kind of home item and checks which activity starts, with which extras or
     * current-playlist content.
     */
    @Test
    public void eachItemOpensItsScreen() {
        MainActivity main = Screens.launch();
        View home = homeView(main);
        Wait.until(() -> home.findViewById(R.id.home_container).getVisibility() == View.VISIBLE);
        DataBase db = new DataBase(main);

        // Slides open the screen of their post's type; a playlist slide opens nothing.
        RecyclerView slides = home.findViewById(R.id.recyclerView_slider);
        // Collects the class names of the screens the slides opened; three distinct ones are
        // required at the end.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < Screens.count(slides); i++) {
            Screens.item(slides, i).performClick();
            // A slide tap shows a dialog while it works. Waiting until that latest dialog stops
            // showing makes sure any activity start has happened before getNextStartedActivity is
            // read.
            Dialog waiting = ShadowDialog.getLatestDialog();
            Wait.until(() -> !waiting.isShowing());
            Intent next = shadowOf(main).getNextStartedActivity();
            // The type label decides the expected outcome: the exclusive-collection type must
            // start nothing.
            String type = Screens.text(Screens.item(slides, i), R.id.tv_slide_type);
            if (type.equals(main.getString(R.string.slide_type_exclusive_collection))) {
                assertNull(next);
                continue;
            }
            String screen = next.getComponent().getClassName();
            opened.add(screen);
            String song = Screens.text(Screens.item(slides, i), R.id.tv_slide_name);
            if (screen.equals(MusicActivity.class.getName())) {
                // A music slide does not carry the song in the intent. The song is checked as the
                // first entry of the current playlist in DataBase, upper-cased to match the slide
                // label.
                assertEquals(song, db.getCurrentPlaylistMusics().get(0).getmMusicName().toUpperCase());
            } else if (screen.equals(VideoActivity.class.getName())) {
                assertEquals(song, ((Video) next.getSerializableExtra("video")).getmVideoName().toUpperCase());
            } else {
                assertEquals(AlbumActivity.class.getName(), screen);
                assertEquals(song, next.getStringExtra("name").toUpperCase());
                assertTrue(next.getIntExtra("id", 0) > 0);
            }
        }
        // A count of 3 means the slides together opened MusicActivity, VideoActivity and
        // AlbumActivity, since the branches above allow no other class.
        assertEquals(3, opened.size());

        // A song of the new songs grid and of the top songs plays alone.
        for (int list : new int[]{R.id.recyclerView_musics, R.id.recyclerView_top_musics}) {
            View tile = Screens.item(home.findViewById(list), 1);
            tile.performClick();
            Screens.started(main, MusicActivity.class);
            ArrayList<Music> queue = db.getCurrentPlaylistMusics();
            assertEquals(1, queue.size());
            // The stored name is trimmed before comparison, so spaces around it in the site data
            // do not fail the check.
            assertEquals(Screens.text(tile, R.id.tv_music_name), queue.get(0).getmMusicName().trim());
            assertEquals(0, db.getCurrentPlaylistIndex());
            assertEquals("music", db.getCurrentPlaylistType());
        }

        // The remaining sections are checked on their first item. Each passes its name and a
        // positive id in the intent, or, for albums, a non-empty id list.
        View playlist = Screens.item(home.findViewById(R.id.recyclerView_playlists), 0);
        playlist.performClick();
        Intent next = Screens.started(main, PlaylistActivity.class);
        assertEquals(Screens.text(playlist, R.id.tv_playlist_name), next.getStringExtra("playlist_name"));
        assertTrue(next.getIntExtra("playlist_id", 0) > 0);

        View video = Screens.item(home.findViewById(R.id.recyclerView_videos), 0);
        video.performClick();
        next = Screens.started(main, VideoActivity.class);
        assertEquals(Screens.text(video, R.id.tv_video_name), ((Video) next.getSerializableExtra("video")).getmVideoName());

        View album = Screens.item(home.findViewById(R.id.recyclerView_albums), 0);
        album.performClick();
        next = Screens.started(main, AlbumActivity.class);
        assertEquals(Screens.text(album, R.id.tv_album_name), next.getStringExtra("name"));
        assertTrue(next.getIntegerArrayListExtra("ids").size() > 0);

        View artist = Screens.item(home.findViewById(R.id.recyclerView_artists), 0);
        artist.performClick();
        next = Screens.started(main, ArtistActivity.class);
        assertEquals(Screens.text(artist, R.id.tv_artist_name), next.getStringExtra("name_fa"));
        assertTrue(next.getIntExtra("id", 0) > 0);
    }

    /**
     * Order matters here. The login dialog is checked while no user is stored, and only after
     * TestUser.loggedIn does the same right icon open UserPlaylistsActivity.
     */
    @Test
    public void toolbarOpensRatingMyPlaylistsOrLoginAndTheArchives() {
        MainActivity main = Screens.launch();
        View home = homeView(main);

        home.findViewById(R.id.icon_toolbar_left).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRateUs);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        home.findViewById(R.id.icon_toolbar_right).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        TestUser.loggedIn(main, Collections.emptyMap());
        home.findViewById(R.id.icon_toolbar_right).performClick();
        Screens.started(main, UserPlaylistsActivity.class);

        home.findViewById(R.id.tv_all_music).performClick();
        Screens.started(main, ArchiveMusicActiviry.class);
        home.findViewById(R.id.tv_all_videos).performClick();
        Screens.started(main, ArchiveVideoActiviry.class);
        home.findViewById(R.id.tv_all_albums).performClick();
        Screens.started(main, ArchiveAlbumActiviry.class);
    }

    /**
     * Looks up the fragment MainActivity holds under the tag home and returns its root view.
     */
    private static View homeView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /**
     * Reads, by reflection, the listener the fragment gave to SwipeRefreshLayout from the private
     * field mListener. If that field does not exist, getDeclaredField throws NoSuchFieldException
     * and the tests that refresh fail.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }

    /** Names of the ten most viewed songs and mixes dated within the last 30 days, from the site. */
    private static List<String> topSongsOfTheMonth() {
        // One request for at most 100 music and mix posts; posts beyond that page are not
        // considered.
        JsonArray all = Screens.get("/wp-json/wp/v2/multiple-post-type?type[]=music&type[]=mix&per_page=100")
                .getAsJsonArray();
        // The cut-off moves with the clock. A post dated exactly 30 days before now, or earlier,
        // is excluded because isAfter is strict.
        LocalDateTime since = LocalDateTime.now().minusDays(30);
        List<JsonObject> recent = new ArrayList<>();
        for (JsonElement e : all) {
            // LocalDateTime.parse needs an ISO local date-time with no offset; any other form
            // throws DateTimeParseException.
            if (LocalDateTime.parse(e.getAsJsonObject().get("date").getAsString()).isAfter(since)) {
                recent.add(e.getAsJsonObject());
            }
        }
        // view_count arrives as a string and is parsed to a long, so it sorts by number, not as
        // text: views 1000, 900 and 50 sort as 1000, 900, 50. List.sort is stable, so equal counts
        // keep the site's order.
        recent.sort(Comparator.comparing((JsonObject p) -> Long.parseLong(p.get("view_count").getAsString())).reversed());
        List<String> names = new ArrayList<>();
        // Takes at most ten: with four recent posts all four are kept, and with fifteen only the
        // first ten.
        for (JsonObject p : recent.subList(0, Math.min(10, recent.size()))) {
            JsonObject acf = p.getAsJsonObject("acf");
            // A mix keeps its title in acf.name and any other post in acf.song-name; either is
            // trimmed.
            names.add((p.get("type").getAsString().equals("mix") ? acf.get("name") : acf.get("song-name")).getAsString().trim());
        }
        return names;
    }
}
