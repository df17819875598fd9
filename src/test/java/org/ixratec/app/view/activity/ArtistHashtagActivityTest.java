/*
 * Drives the hashtag page for id 303 against the site server and checks its song list and each
 * action of a song's popup menu. The first page of ten must load, the spinner must be gone, and
 * the toolbar must carry the artist's name; then a failed load-more is followed by a successful
 * one. The final list must match, in order, the server's combined music and mix listing that
 * mixNames reads. The popup checks share one DataBase whose current playlist each action rewrites,
 * so their order matters: play-with-list fills it, then play-song replaces it with a single row.
 */
package org.ixratec.app.view.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.custom.DialogLogin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistHashtagActivityTest {

    @Test
    public void hashtagPageListsItsSongsAndTheSongPopupActs() {
        new DataBase(RuntimeEnvironment.getApplication()).insertCurrentPlaylistDefaultRow(); // left by the splash
        ArtistHashtagActivity page = Screens.hashtagPage(303);
        RecyclerView songs = page.findViewById(R.id.recycler_artist_hashtag);
        View loadMore = page.findViewById(R.id.iv_load_more);
        List<String> site = mixNames(303);
        // Between 11 and 19 items means exactly two pages: a full page of ten, then a shorter
        // second page that ends the list.
        assertTrue(site.size() > 10 && site.size() < 20);
        Wait.until(() -> Screens.count(songs) == 10);
        assertEquals(View.GONE, page.findViewById(R.id.progress_hashtag_artist).getVisibility());
        String name = Screens.get("/wp-json/wp/v2/artists/303").getAsJsonObject().get("name").getAsString();
        // The toolbar title is the name from the artists endpoint with " #" appended, for example
        // a name "X" gives "X #".
        assertEquals(name + " #", Screens.text(page.getWindow().getDecorView(), R.id.tv_toolbar_title));
        // A load more that fails stops its spinner and shows the button again, to be tapped anew.
        Screens.loadMoreFails(loadMore, page.findViewById(R.id.progress_load_more));
        assertEquals(10, Screens.count(songs));
        // Ten a page: load more appends the second, shorter page, then hides for good.
        Screens.loadLastPage(loadMore, songs, site.size());
        List<String> shown = Screens.texts(songs, R.id.tv_music_list_item_name);
        assertEquals(site, shown);

        DataBase db = new DataBase(page);
        // The second row (index 1) is used so the stored playlist index can be told apart from a
        // default of 0.
        View options = Screens.item(songs, 1).findViewById(R.id.icon_music_list_item);
        Screens.choose(options, R.id.p_play_with_list);
        Screens.started(page, MusicActivity.class);
        // Play-with-list stores the whole hashtag listing and points the current index at the
        // tapped row.
        assertEquals(site.size(), db.getCurrentPlaylistMusics().size());
        assertEquals(1, db.getCurrentPlaylistIndex());
        Music song = db.getCurrentPlaylistMusics().get(1);
        assertEquals(shown.get(1), song.getmMusicName());

        // Play-song replaces that playlist with only the tapped song, of type "music".
        Screens.choose(options, R.id.p_play_song);
        Screens.started(page, MusicActivity.class);
        assertEquals(1, db.getCurrentPlaylistMusics().size());
        assertEquals("music", db.getCurrentPlaylistType());

        Screens.choose(options, R.id.p_go_to_comments);
        // The comments screen gets the post id of the song read back from the playlist that
        // play-with-list stored.
        assertEquals(song.getmMusicId(), Screens.started(page, CommentsActivity.class).getIntExtra("post_id", 0));

        Screens.choose(options, R.id.p_add_to_playlist);
        // No user is logged in by this test, so adding to a playlist opens the login dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogLogin);
    }

    /**
     * Each element's "type" picks its ACF name field: "name" for a mix, "song-name" for anything
     * else. per_page=100 takes the whole listing in one request, in server order.
     */
    private static List<String> mixNames(int hashtagId) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : Screens.get("/wp-json/wp/v2/multiple-post-type?type[]=music&type[]=mix&artists="
                + hashtagId + "&per_page=100").getAsJsonArray()) {
            String type = e.getAsJsonObject().get("type").getAsString();
            names.add(e.getAsJsonObject().getAsJsonObject("acf").get(type.equals("mix") ? "name" : "song-name").getAsString());
        }
        return names;
    }
}
