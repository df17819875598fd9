/*
 * Tests the video archive opened from home: its top strip and its list together must show each
 * home video once, in the site's order, after a failed load-more and then a successful one. A list
 * row's popup is then used to play the video, open its details, open its comments and show its
 * artists, each checked through the intent it starts or the bottom sheet it adds. A second test
 * takes the site down and checks that the layout still shows with the progress view hidden.
 */
package org.ixratec.app.view.activity.archives;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.Wait;
import org.ixratec.app.model.Video;
import org.ixratec.app.view.activity.CommentsActivity;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.VideoDetailsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArchiveVideoActiviryTest {

    @Test
    public void videoArchiveShowsEveryHomeVideoOnceAndItsPopupActs() {
        ArchiveVideoActiviry archive = Screens.openFromHome(R.id.tv_all_videos, ArchiveVideoActiviry.class);
        RecyclerView strip = archive.findViewById(R.id.recycler_archive_video_top);
        RecyclerView list = archive.findViewById(R.id.recycler_archive_video);
        View loadMore = archive.findViewById(R.id.iv_load_more);
        Wait.until(() -> archive.findViewById(R.id.layout_video_archive).getVisibility() == View.VISIBLE
                && Screens.count(strip) > 0 && Screens.count(list) > 0);
        // The first load puts 6 videos in the strip and 14 in the list.
        assertEquals(6, Screens.count(strip));
        assertEquals(14, Screens.count(list));

        // Without the site the next page fails: the button comes back, and a tap then loads it.
        Screens.loadMoreFails(loadMore, archive.findViewById(R.id.progress_load_more));

        loadMore.performClick();
        Wait.until(() -> loadMore.getVisibility() != View.INVISIBLE);
        assertEquals(View.GONE, loadMore.getVisibility());
        // Strip names and then list names, compared with the site's list in order.
        List<String> shown = Screens.texts(strip, R.id.tv_video_name);
        shown.addAll(Screens.texts(list, R.id.tv_video_name));
        List<String> site = new ArrayList<>();
        for (JsonElement e : Screens.get("/wp-json/wp/v2/video?filter[meta_key]=show_in_home&filter[meta_value]=1&per_page=100")
                .getAsJsonArray()) {
            site.add(e.getAsJsonObject().getAsJsonObject("acf").get("video-name").getAsString());
        }
        assertEquals(site, shown);

        // The popup of a video of the list: play, details, comments, artists.
        View row = Screens.item(list, 15);
        String name = Screens.text(row, R.id.tv_video_name);
        Screens.choose(row.findViewById(R.id.icon_video_item), R.id.p_video_play);
        // The played Video arrives as a Serializable extra, and its name must match the row.
        Video video = (Video) Screens.started(archive, VideoActivity.class).getSerializableExtra("video");
        assertEquals(name, video.getmVideoName());

        Screens.choose(row.findViewById(R.id.icon_video_item), R.id.p_video_go_to_details);
        Intent details = Screens.started(archive, VideoDetailsActivity.class);
        assertEquals(name, details.getStringExtra("name"));
        // The details screen gets the row's name and the year of the same video.
        assertEquals(video.getmVideoYear(), details.getStringExtra("year"));

        Screens.choose(row.findViewById(R.id.icon_video_item), R.id.p_video_go_to_comments);
        assertEquals((int) video.getmVideoId(), Screens.started(archive, CommentsActivity.class).getIntExtra("post_id", 0));

        Screens.choose(row.findViewById(R.id.icon_video_item), R.id.p_video_go_to_artist);
        // The sheet is added asynchronously, so the test waits for its tag before reading it.
        Wait.until(() -> archive.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet") != null);
        DialogFragment sheet = (DialogFragment) archive.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet");
        RecyclerView singers = sheet.getView().findViewById(R.id.recycler_music_artist_bottom_sheet);
        Wait.until(() -> Screens.count(singers) > 0);
        // The sheet shows one row per singer id of the video.
        assertEquals(video.getmVideoSingersId().size(), Screens.count(singers));
    }

    @Test
    public void withoutTheSiteTheArchiveStillShowsItsLayout() {
        // The site is taken down for this test only; the finally block brings it back up even when
        // an assertion fails.
        SiteServerListener.down();
        try {
            ArchiveVideoActiviry archive = Robolectric.buildActivity(ArchiveVideoActiviry.class).setup().get();
            Wait.until(() -> archive.findViewById(R.id.layout_video_archive).getVisibility() == View.VISIBLE);
            // Even when the load fails, the layout is shown and the progress view is hidden.
            assertEquals(View.GONE, archive.findViewById(R.id.progress_archive_video).getVisibility());
        } finally {
            SiteServerListener.up();
        }
    }
}
