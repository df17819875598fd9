/*
 * Checks the artists tab of the main screen against the test site. The top strip must list the
 * singers stored in app settings, by their English names and in that order. The main list must
 * show the site's remaining singers by count, ten at a time, through a failed and then a
 * successful load more. Taps on a row and on the toolbar text open the artist page and the user's
 * playlists.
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
import org.ixratec.app.view.activity.ArtistActivity;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistFragmentTest {

    @Test
    public void artistsTabShowsTopArtistsThenTheRestPageByPageAndMyPlaylists() {
        MainActivity main = Screens.launch();
        main.findViewById(R.id.navigation_artist).performClick();
        // The tab's fragment and view exist only after the navigation tap has been handled.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("Artist") != null
                && main.getSupportFragmentManager().findFragmentByTag("Artist").getView() != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag("Artist").getView();
        RecyclerView top = tab.findViewById(R.id.recycler_fragment_artist_top);
        RecyclerView list = tab.findViewById(R.id.recycler_fragment_artist);
        View loadMore = tab.findViewById(R.id.iv_load_more);
        // The singer ids the top strip is expected to show, read from app settings.
        List<Integer> fullSingers = new AppSettingsPref(main).loadFullSingers();
        Wait.until(() -> Screens.count(top) == fullSingers.size() && Screens.count(list) > 0);
        assertEquals(View.GONE, tab.findViewById(R.id.progress_artist_fragment).getVisibility());

        // The top strip: the app page's singers, in the page's order, by their English names.
        for (int i = 0; i < fullSingers.size(); i++) {
            String name = Screens.get("/wp-json/wp/v2/singers/" + fullSingers.get(i))
                    .getAsJsonObject().getAsJsonObject("acf").get("english-name").getAsString();
            assertEquals(name, Screens.text(Screens.item(top, i), R.id.tv_artist_item_large_name));
        }

        // The first page holds 10 of the remaining singers, with more to load.
        assertEquals(10, Screens.count(list));
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        // A load more that fails stops its spinner and shows the button again, to be tapped anew.
        Screens.loadMoreFails(loadMore, tab.findViewById(R.id.progress_load_more));
        assertEquals(10, Screens.count(list));
        loadMore.performClick();
        // The wait ends once the button is no longer INVISIBLE; GONE then means no further page.
        Wait.until(() -> loadMore.getVisibility() != View.INVISIBLE);
        assertEquals(View.GONE, loadMore.getVisibility());
        List<String> listed = Screens.texts(list, R.id.tv_artist_item_name);
        List<String> siteRest = new ArrayList<>();
        // The expected rest is the site's singers in descending count, minus those in the top
        // strip, compared in order.
        for (JsonElement e : Screens.get("/wp-json/wp/v2/singers?orderby=count&order=desc&per_page=100").getAsJsonArray()) {
            if (!fullSingers.contains(e.getAsJsonObject().get("id").getAsInt())) {
                siteRest.add(e.getAsJsonObject().get("name").getAsString());
            }
        }
        assertEquals(siteRest, listed);

        Screens.item(list, 0).performClick();
        Intent artist = Screens.started(main, ArtistActivity.class);
        assertEquals(listed.get(0), artist.getStringExtra("name_fa"));
        // The artist page gets the row's name as name_fa and a positive id.
        assertTrue(artist.getIntExtra("id", 0) > 0);

        // The toolbar's right text opens the user's playlists.
        tab.findViewById(R.id.tv_toolbar_right).performClick();
        Screens.started(main, UserPlaylistsActivity.class);
    }
}
