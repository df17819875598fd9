/*
 * Checks the bookmarked artists screen, reached from the Profile tab, for users with different
 * marked_artists values. Twelve artist ids after a leading 0 load as ten, then the last two after
 * load more. A value of "0" alone, or an empty string, shows the empty message.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.R;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkedArtistsActivityTest {

    @Test
    public void bookmarkedArtistsLoadByPagesAndNoneShowsTheEmptyMessage() {
        // A leading 0 and twelve ids, 201 to 212: the first page shows ten.
        MarkedArtistsActivity marked = open("0,201,202,203,204,205,206,207,208,209,210,211,212");
        RecyclerView list = marked.findViewById(R.id.recycler_marked_artists);
        Wait.until(() -> list.getAdapter().getItemCount() == 10);
        View loadMore = marked.findViewById(R.id.iv_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        // Load more adds the remaining two, making 12; the button is then no longer visible and no
        // empty message shows.
        Wait.until(() -> list.getAdapter().getItemCount() == 12);
        assertNotEquals(View.VISIBLE, loadMore.getVisibility());
        assertNotEquals(View.VISIBLE, marked.findViewById(R.id.tv_no_bookmarked_artists).getVisibility());

        // "0" alone counts as no bookmarks: the empty message shows and the adapter has no items.
        MarkedArtistsActivity none = open("0");
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_bookmarked_artists).getVisibility());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_marked_artists)).getAdapter().getItemCount());

        MarkedArtistsActivity empty = open("");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_bookmarked_artists).getVisibility());
    }

    /** Logs a user with these marked artists in and opens its bookmarks from the Profile tab. */
    private static MarkedArtistsActivity open(String markedArtists) {
        // Each call logs in a user with its own marked_artists value and builds a fresh
        // MainActivity, so the three cases do not share a screen.
        TestUser.loggedIn(RuntimeEnvironment.getApplication(), Collections.singletonMap("marked_artists", markedArtists));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_profile).performClick();
        Wait.until(() -> true);
        main.getSupportFragmentManager().findFragmentByTag("profile").getView()
                .findViewById(R.id.btn_profile_goto_marked_Artists).performClick();
        // The intent started by the Profile button is checked and then used to build the screen,
        // as the app would.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MarkedArtistsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MarkedArtistsActivity.class, next).setup().get();
    }
}
