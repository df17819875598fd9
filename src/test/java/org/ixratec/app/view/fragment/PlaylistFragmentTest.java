/*
 * Robolectric test of the playlist tab. It opens the tab from the bottom navigation and checks
 * that the top playlists match the ids saved in AppSettingsPref. It then checks that the other
 * playlists arrive ten per page in the site's order, and opens the last one in PlaylistActivity.
 */
package org.ixratec.app.view.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.Wait;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.PlaylistActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {

    @Test
    public void playlistsTabShowsTopPlaylistsThenTheRestPageByPage() {
        MainActivity main = Screens.launch();
        main.findViewById(R.id.navigation_playlist).performClick();
        // Both the fragment and its view may still be missing right after the tap, so both are
        // awaited before use.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("Playlist") != null
                && main.getSupportFragmentManager().findFragmentByTag("Playlist").getView() != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("Playlist").getView();
        RecyclerView top = tab.findViewById(R.id.recycler_fragment_playlist_top);
        RecyclerView list = tab.findViewById(R.id.recycler_fragment_playlist);
        View loadMore = tab.findViewById(R.id.iv_load_more);
        List<Integer> topIds = new AppSettingsPref(main).loadTopPlaylists();
        Wait.until(() -> Screens.count(top) == topIds.size() && Screens.count(list) > 0);
        assertEquals(View.GONE, tab.findViewById(R.id.progress_playlist_fragment).getVisibility());
        assertEquals(10, Screens.count(list));
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        // Top names are compared as sets, so only which playlists appear is checked, not their
        // order.
        Set<String> topNames = new HashSet<>(Screens.texts(top, R.id.tv_item_playlist_large_title));
        Set<String> siteTop = new HashSet<>();
        for (int id : topIds) {
            siteTop.add(Screens.get("/wp-json/wp/v2/categories/" + id).getAsJsonObject().get("name").getAsString());
        }
        assertEquals(siteTop, topNames);

        // Without the site the next page fails: the button comes back, and a tap then loads it.
        Screens.loadMoreFails(loadMore, tab.findViewById(R.id.progress_load_more));

        loadMore.performClick();
        // The button must turn INVISIBLE while the page loads, and any other state means the load
        // has ended. GONE means no page remains, which is why the full remaining list can be
        // compared next.
        Wait.until(() -> loadMore.getVisibility() != View.INVISIBLE);
        assertEquals(View.GONE, loadMore.getVisibility());
        List<String> listed = Screens.texts(list, R.id.tv_artist_item_name);
        // Every other playlist, once each, most songs first as the site orders them.
        List<String> siteRest = new ArrayList<>();
        // The expected rest is up to 100 categories ordered by count, descending, without the top
        // ids.
        for (JsonElement e : Screens.get("/wp-json/wp/v2/categories?orderby=count&order=desc&per_page=100").getAsJsonArray()) {
            if (!topIds.contains(e.getAsJsonObject().get("id").getAsInt())) {
                siteRest.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        assertEquals(siteRest, listed);

        View last = Screens.item(list, listed.size() - 1);
        last.performClick();
        Intent open = Screens.started(main, PlaylistActivity.class);
        assertEquals(listed.get(listed.size() - 1), open.getStringExtra("playlist_name"));
        // The count label must read the playlist_count extra followed by the word ترانه: a count
        // of 7 gives 7 ترانه.
        assertEquals(Screens.text(last, R.id.tv_artist_item_count), open.getIntExtra("playlist_count", -1) + " ترانه");
    }
}
