/*
 * Opens the album archive from the home screen and checks that the first page holds ten albums
 * with the load-more button showing. After a failed load without the site, one tap loads the rest,
 * so the list matches the site's full album count and the button goes away. The last row then
 * opens AlbumActivity with the row's name and track count as extras.
 */
package org.ixratec.app.view.activity.archives;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.Wait;
import org.ixratec.app.view.activity.AlbumActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArchiveAlbumActiviryTest {

    @Test
    public void albumArchiveLoadsPageByPageAndOpensAnAlbum() {
        ArchiveAlbumActiviry archive = Screens.openFromHome(R.id.tv_all_albums, ArchiveAlbumActiviry.class);
        RecyclerView list = archive.findViewById(R.id.recycler_archive_album);
        View loadMore = archive.findViewById(R.id.iv_load_more);
        Wait.until(() -> Screens.count(list) > 0);
        // One page holds ten albums.
        assertEquals(10, Screens.count(list));
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertEquals(View.GONE, archive.findViewById(R.id.progress_archive_album).getVisibility());

        // Without the site the next page fails: the button comes back, and a tap then loads it.
        Screens.loadMoreFails(loadMore, archive.findViewById(R.id.progress_load_more));

        loadMore.performClick();
        // The button is INVISIBLE while a page is loading, so the wait ends when the load has
        // finished.
        Wait.until(() -> loadMore.getVisibility() != View.INVISIBLE);
        // The site's album count, read with one page of up to 100.
        int total = Screens.get("/wp-json/wp/v2/album?per_page=100").getAsJsonArray().size();
        assertEquals(total, Screens.count(list));
        assertEquals(View.GONE, loadMore.getVisibility());

        View last = Screens.item(list, total - 1);
        last.performClick();
        Intent album = Screens.started(archive, AlbumActivity.class);
        assertEquals(Screens.text(last, R.id.tv_album_name), album.getStringExtra("name"));
        // The row shows the count extra with " TRACK" appended.
        assertEquals(Screens.text(last, R.id.tv_album_count), album.getStringExtra("music_count") + " TRACK");
    }
}
