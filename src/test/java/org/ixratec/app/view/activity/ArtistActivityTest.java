/*
 * Tests ArtistActivity end to end against the stub site. Each test reaches the page the way a user
 * does, from the main screen's Artists tab, and compares the tab lists with counts asked of the
 * site directly through Screens.get. The songs, albums and videos tabs are found as fragments by
 * class and waited for, since both they and their lists appear asynchronously. Tests that stop the
 * site with SiteServerListener.down call up() in a finally block, so a failed assertion does not
 * leave the site stopped for later tests.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Video;
import org.ixratec.app.view.fragment.artistTbs.ArtistAlbumTabFragment;
import org.ixratec.app.view.fragment.artistTbs.ArtistMusicTabFragment;
import org.ixratec.app.view.fragment.artistTbs.ArtistVideoTabFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistActivityTest {

    @Test
    public void artistPageShowsTheArtistItsTabsAndItsLink() {
        ArtistActivity page = openLastTopArtist();
        Intent opened = page.getIntent();
        int id = opened.getIntExtra("id", 0);
        View root = page.getWindow().getDecorView();
        // Title, English name and styles must match the extras the Artists list put in the intent.
        assertEquals(opened.getStringExtra("name_ku"), Screens.text(root, R.id.tv_toolbar_title));
        assertEquals(opened.getStringExtra("name_en"), Screens.text(root, R.id.tv_artist_name_english));
        List<String> styles = opened.getStringArrayListExtra("styles");
        // The styles line is a fixed caption followed by the intent's styles joined with ", ".
        assertEquals("هنرمند سبک " + String.join(", ", styles), Screens.text(root, R.id.tv_artist_styles));
        Screens.waitForImage((ImageView) page.findViewById(R.id.iv_artist_image));
        Screens.waitForImage((ImageView) page.findViewById(R.id.iv_artist_cover));

        // Songs tab: the singer's songs ten a page, load more appends the last, shorter page and
        // hides; a song of that page plays with the whole list.
        View songsTab = tab(page, ArtistMusicTabFragment.class);
        RecyclerView songs = songsTab.findViewById(R.id.recyclerView_artis_tabs);
        View loadMore = songsTab.findViewById(R.id.iv_load_more);
        // Asks the site for all of the singer's music and mix posts at once (per_page=100) to
        // learn the total.
        JsonArray site = Screens.get("/wp-json/wp/v2/multiple-post-type?type[]=music&type[]=mix&singers=" + id
                + "&per_page=100").getAsJsonArray();
        int siteSongs = site.size();
        // A total from 11 to 19 means exactly one full first page of 10 plus one shorter page.
        // With 14 songs, 10 show first and load more appends the last 4.
        assertTrue(siteSongs > 10 && siteSongs < 20);
        Wait.until(() -> Screens.count(songs) == 10);
        Screens.loadLastPage(loadMore, songs, siteSongs);
        assertEquals(View.GONE, songsTab.findViewById(R.id.tv_artist_no_music).getVisibility());
        // The last song of the appended page is played with the list. With 14 songs the queue
        // holds all 14 at index 13.
        Screens.choose(Screens.item(songs, siteSongs - 1).findViewById(R.id.icon_music_list_item), R.id.p_play_with_list);
        Screens.started(page, MusicActivity.class);
        DataBase db = new DataBase(page);
        assertEquals(siteSongs, db.getCurrentPlaylistMusics().size());
        assertEquals(siteSongs - 1, db.getCurrentPlaylistIndex());
        // The queue keeps the site's order: its last entry has the id of the site's last song.
        assertEquals(site.get(siteSongs - 1).getAsJsonObject().get("id").getAsInt(),
                db.getCurrentPlaylistMusics().get(siteSongs - 1).getmMusicId());

        View albumsTab = tab(page, ArtistAlbumTabFragment.class);
        RecyclerView albums = albumsTab.findViewById(R.id.recyclerView_artis_tabs);
        // The albums tab must show as many albums as the site's default answer for this singer
        // holds, and the first one opens AlbumActivity.
        int siteAlbums = Screens.get("/wp-json/wp/v2/album?singers=" + id).getAsJsonArray().size();
        Wait.until(() -> Screens.count(albums) == siteAlbums);
        Screens.item(albums, 0).performClick();
        Screens.started(page, AlbumActivity.class);

        View videosTab = tab(page, ArtistVideoTabFragment.class);
        RecyclerView videos = videosTab.findViewById(R.id.recyclerView_artis_tabs);
        int siteVideos = Screens.get("/wp-json/wp/v2/video?singers=" + id + "&per_page=50").getAsJsonArray().size();
        Wait.until(() -> Screens.count(videos) == siteVideos);
        View video = Screens.item(videos, 0);
        Screens.choose(video.findViewById(R.id.icon_video_item), R.id.p_video_play);
        // The video travels as a Serializable "video" extra. Its name must match the row, and its
        // singer ids must include this artist.
        Video played = (Video) Screens.started(page, VideoActivity.class).getSerializableExtra("video");
        assertEquals(Screens.text(video, R.id.tv_video_name), played.getmVideoName());
        assertTrue(played.getmVideoSingersId().contains(id));
        Screens.choose(video.findViewById(R.id.icon_video_item), R.id.p_go_to_details);
        assertEquals(played.getmVideoName(), Screens.started(page, VideoDetailsActivity.class).getStringExtra("name"));

        // The page's link comes from the intent extras, not from a new site request.
        String link = opened.getStringExtra("link");
        Screens.choose(page.findViewById(R.id.icon_toolbar_right), R.id.popup_item_link);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(link), view.getData());
        Screens.choose(page.findViewById(R.id.icon_toolbar_right), R.id.popup_item_share);
        // Share starts a chooser, and the text checked is in the wrapped EXTRA_INTENT.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(opened.getStringExtra("name_ku")));
    }

    @Test
    public void bookmarkNeedsLoginThenMarksAndUnmarksTheArtistOnTheSite() {
        ArtistActivity page = openLastTopArtist();
        int id = page.getIntent().getIntExtra("id", 0);
        Button bookmark = page.findViewById(R.id.btn_artist_bookmark);
        // The first tap is made logged out and ends at the login dialog.
        bookmark.performClick();
        Screens.closeLoginDialog();

        TestUser user = TestUser.loggedIn(page, Collections.emptyMap());
        bookmark.performClick();
        // The button stays disabled while the request runs, so waiting for it to be enabled waits
        // for the whole round trip.
        assertFalse(bookmark.isEnabled());
        Wait.until(bookmark::isEnabled);
        assertEquals(page.getString(R.string.bookmarked_text), bookmark.getText().toString());
        // The id must be in the comma list both in the local user row and in the site's
        // marked_artists.
        assertTrue(marked(new DataBase(page).getUser(user.id).getmUser_marked_artist()).contains(String.valueOf(id)));
        assertTrue(marked(user.acf().get("marked_artists").getAsString()).contains(String.valueOf(id)));

        // Opened again, the page knows it is marked.
        ArtistActivity again = Robolectric.buildActivity(ArtistActivity.class, page.getIntent()).setup().get();
        // A new page built from the same intent must already show the marked label.
        assertEquals(page.getString(R.string.bookmarked_text),
                ((Button) again.findViewById(R.id.btn_artist_bookmark)).getText().toString());

        // A second tap on the first page unmarks the artist in both places.
        bookmark.performClick();
        Wait.until(bookmark::isEnabled);
        assertEquals(page.getString(R.string.bookmark_text), bookmark.getText().toString());
        assertFalse(marked(new DataBase(page).getUser(user.id).getmUser_marked_artist()).contains(String.valueOf(id)));
        assertFalse(marked(user.acf().get("marked_artists").getAsString()).contains(String.valueOf(id)));

        // A bookmark the site never got is not kept on the device either.
        SiteServerListener.down();
        // up() restarts the stub on the same port even if the wait fails.
        try {
            bookmark.performClick();
            Wait.until(bookmark::isEnabled);
        } finally {
            SiteServerListener.up();
        }
        // After the failed request the label is back to unmarked, and the local row still lacks
        // the id.
        assertEquals(page.getString(R.string.bookmark_text), bookmark.getText().toString());
        assertFalse(marked(new DataBase(page).getUser(user.id).getmUser_marked_artist()).contains(String.valueOf(id)));
    }

    @Test
    public void withTheSiteDownLoadMoreComesBackAndLeavingThePageIsNoCrash() {
        // Builds a second page from the intent of one opened through the Artists tab, keeping its
        // controller so the page can be saved and recreated.
        ActivityController<ArtistActivity> shown = Robolectric.buildActivity(ArtistActivity.class,
                openLastTopArtist().getIntent()).setup();
        View songsTab = tab(shown.get(), ArtistMusicTabFragment.class);
        RecyclerView songs = songsTab.findViewById(R.id.recyclerView_artis_tabs);
        View loadMore = songsTab.findViewById(R.id.iv_load_more);
        Wait.until(() -> Screens.count(songs) == 10);
        // Stopped only after the first page of 10 has loaded.
        SiteServerListener.down();
        try {
            // A failed load more stops its spinner and shows the button again, to be tapped anew.
            loadMore.performClick();
            Wait.until(() -> loadMore.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, songsTab.findViewById(R.id.progress_load_more).getVisibility());
            // The failed page added no rows.
            assertEquals(10, Screens.count(songs));

            // The page comes back (its tabs restored) and is left before their requests fail.
            Bundle state = new Bundle();
            // The saved state lets the recreated page bring back its three tab fragments. It is
            // only created and started, never resumed.
            shown.saveInstanceState(state);
            ActivityController<ArtistActivity> again = Robolectric.buildActivity(ArtistActivity.class,
                    shown.getIntent()).create(state).start();
            List<View> tabs = again.get().getSupportFragmentManager().getFragments().stream()
                    .map(Fragment::getView).collect(Collectors.toList());
            assertEquals(3, tabs.size());
            // Destroyed while the tabs' requests still wait on the stopped site. Their spinners
            // must still end GONE afterwards, with no exception from the late failed answers.
            again.stop().destroy();
            Wait.until(() -> tabs.stream().allMatch(t -> t.findViewById(R.id.progress_load_more).getVisibility() == View.GONE));
        } finally {
            SiteServerListener.up();
        }
    }

    /** The Artists tab's last top artist (singer 207, the one with the most songs), opened as the user taps it. */
    private static ArtistActivity openLastTopArtist() {
        MainActivity main = Screens.launch();
        main.findViewById(R.id.navigation_artist).performClick();
        // The navigation tap commits the fragment tagged "Artist" asynchronously, so the test
        // waits for both the fragment and its view before reading its list.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("Artist") != null
                && main.getSupportFragmentManager().findFragmentByTag("Artist").getView() != null);
        RecyclerView top = main.getSupportFragmentManager().findFragmentByTag("Artist").getView()
                .findViewById(R.id.recycler_fragment_artist_top);
        Wait.until(() -> Screens.count(top) > 0);
        // Taps the last row of the top list as the user would, then builds the page from the
        // intent that tap started.
        Screens.item(top, Screens.count(top) - 1).performClick();
        Intent open = Screens.started(main, ArtistActivity.class);
        return Robolectric.buildActivity(ArtistActivity.class, open).setup().get();
    }

    private static View tab(ArtistActivity page, Class<? extends Fragment> type) {
        // Waits until a fragment of the given class is attached, then returns the view of the
        // first one found.
        Wait.until(() -> page.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return page.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static List<String> marked(String ids) {
        // Splits the comma-separated ids. An empty text gives one empty entry, so contains(id) is
        // false.
        return Arrays.asList(ids.split(","));
    }
}
