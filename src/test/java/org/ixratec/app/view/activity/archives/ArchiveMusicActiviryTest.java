/*
 * Opens the music archive from home and checks that its top grid and its list together show each
 * home song and mix once, in the site's order, once the failed page and then a successful
 * load-more have run. The list row's popup is then used twice, and the playlist stored in DataBase
 * is checked each time: "play with list" stores the whole list with the tapped index, and "play
 * song" stores just that one song.
 */
package org.ixratec.app.view.activity.archives;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArchiveMusicActiviryTest {

    @Test
    public void musicArchiveShowsEveryHomeSongOnceAndItsPopupPlays() {
        ArchiveMusicActiviry archive = Screens.openFromHome(R.id.tv_all_music, ArchiveMusicActiviry.class);
        RecyclerView grid = archive.findViewById(R.id.recycler_archive_music_top);
        RecyclerView list = archive.findViewById(R.id.recycler_archive_music);
        View loadMore = archive.findViewById(R.id.iv_load_more);
        // The content layout and both lists must be filled before the counts are read.
        Wait.until(() -> archive.findViewById(R.id.layout_music_archive).getVisibility() == View.VISIBLE
                && Screens.count(grid) > 0 && Screens.count(list) > 0);
        // The first load puts 4 songs in the grid and 16 in the list.
        assertEquals(4, Screens.count(grid));
        assertEquals(16, Screens.count(list));
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // Without the site the next page fails: the button comes back, and a tap then loads it.
        Screens.loadMoreFails(loadMore, archive.findViewById(R.id.progress_load_more));

        loadMore.performClick();
        Wait.until(() -> loadMore.getVisibility() != View.INVISIBLE);
        List<String> site = homeSongs();
        assertEquals(View.GONE, loadMore.getVisibility());
        // Grid names and then list names, matching the site's newest-first order.
        List<String> shown = Screens.texts(grid, R.id.tv_music_name);
        shown.addAll(Screens.texts(list, R.id.tv_music_list_item_name));
        assertEquals(site, shown);

        // Popup of the third song: play the list from it, then play it alone.
        DataBase db = new DataBase(archive);
        // The choose helper is given the row's popup icon and the id of the menu item to pick.
        Screens.choose(Screens.item(list, 2).findViewById(R.id.icon_music_list_item), R.id.p_play_with_list);
        Screens.started(archive, MusicActivity.class);
        // The stored playlist is the list alone, not the grid, and starts at the tapped row 2.
        assertEquals(Screens.count(list), db.getCurrentPlaylistMusics().size());
        assertEquals(2, db.getCurrentPlaylistIndex());
        assertEquals("playlist", db.getCurrentPlaylistType());
        // The first four entries of shown are the grid, so list row 2 is shown.get(6).
        assertEquals(shown.get(4 + 2), db.getCurrentPlaylistMusics().get(2).getmMusicName());

        Screens.choose(Screens.item(list, 2).findViewById(R.id.icon_music_list_item), R.id.p_play_song);
        Screens.started(archive, MusicActivity.class);
        ArrayList<Music> queue = db.getCurrentPlaylistMusics();
        // Playing a single song stores a queue of one at index 0, typed "music".
        assertEquals(1, queue.size());
        assertEquals(shown.get(4 + 2), queue.get(0).getmMusicName());
        assertEquals(0, db.getCurrentPlaylistIndex());
        assertEquals("music", db.getCurrentPlaylistType());
    }

    /** Names of the songs and mixes shown in home, newest first, from the site. */
    private static List<String> homeSongs() {
        List<String> names = new ArrayList<>();
        // Home music and mixes together, filtered on show_in_home = 1, one page of up to 100.
        for (JsonElement e : Screens.get("/wp-json/wp/v2/multiple-post-type?type[]=music&type[]=mix"
                + "&filter[meta_key]=show_in_home&filter[meta_value]=1&per_page=100").getAsJsonArray()) {
            String type = e.getAsJsonObject().get("type").getAsString();
            // A mix keeps its name in acf "name", and a song in "song-name".
            names.add(e.getAsJsonObject().getAsJsonObject("acf").get(type.equals("mix") ? "name" : "song-name").getAsString());
        }
        return names;
    }
}
