/*
 * Checks the bottom sheet of artists or hashtags that a song or video popup opens, found in the
 * host's fragment manager by the tag ArtistsBottomSheet. One test reaches the sheet from two
 * places and follows a tap to the next screen. The other checks two cases: a sheet dismissed while
 * its request fails, and a sheet that is open when its page is recreated. In both the test runs
 * on, and the recreated sheet ends up with a filled list.
 */
package org.ixratec.app.view.custom;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.Wait;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.view.activity.ArtistActivity;
import org.ixratec.app.view.activity.ArtistHashtagActivity;
import org.ixratec.app.view.activity.archives.ArchiveVideoActiviry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistsBottomSheetTest {

    @Test
    public void sheetListsAVideosSingersOrAMixsHashtagsAndOpensThem() {
        // From a video of the video archive: its singers; a tap opens the artist page.
        ArchiveVideoActiviry archive = Screens.openFromHome(R.id.tv_all_videos, ArchiveVideoActiviry.class);
        RecyclerView videos = archive.findViewById(R.id.recycler_archive_video);
        Wait.until(() -> Screens.count(videos) > 0);
        View video = Screens.item(videos, 0);
        // The go-to-artist item of the first video's options shows the sheet.
        Screens.choose(video.findViewById(R.id.icon_video_item), R.id.p_video_go_to_artist);
        RecyclerView singers = sheetList(archive);
        Wait.until(() -> Screens.count(singers) > 0);
        View singer = Screens.item(singers, 0);
        // The first singer listed is the one the video row names.
        assertEquals(Screens.text(video, R.id.tv_video_singer), Screens.text(singer, R.id.tv_artist_name));
        singer.performClick();
        Intent artist = Screens.started(archive, ArtistActivity.class);
        // The artist page gets the singer's name as the name_fa extra.
        assertEquals(Screens.text(singer, R.id.tv_artist_name), artist.getStringExtra("name_fa"));

        // From a mix of a hashtag page: the mix's hashtags; a tap opens that hashtag's page.
        ArtistHashtagActivity page = Screens.hashtagPage(301);
        RecyclerView songs = page.findViewById(R.id.recycler_artist_hashtag);
        Wait.until(() -> Screens.count(songs) > 0);
        // The options of the page's last song.
        Screens.choose(Screens.item(songs, Screens.count(songs) - 1).findViewById(R.id.icon_music_list_item), R.id.p_go_to_artist);
        RecyclerView hashtags = sheetList(page);
        Wait.until(() -> Screens.count(hashtags) > 0);
        List<String> names = Screens.texts(hashtags, R.id.tv_hashtag_name);
        // The page's own hashtag, named by the site's artists record 301, is among those listed.
        assertTrue(names.contains(Screens.get("/wp-json/wp/v2/artists/301").getAsJsonObject().get("name").getAsString()));
        // The last hashtag is tapped, and its page is built from the recorded intent.
        View other = Screens.item(hashtags, names.size() - 1);
        other.performClick();
        Intent next = Screens.started(page, ArtistHashtagActivity.class);
        Hashtag hashtag = (Hashtag) next.getSerializableExtra("hashtag");
        assertEquals(Screens.text(other, R.id.tv_hashtag_name), hashtag.getmHashtagName());
        ArtistHashtagActivity nextPage = Robolectric.buildActivity(ArtistHashtagActivity.class, next).setup().get();
        RecyclerView nextSongs = nextPage.findViewById(R.id.recycler_artist_hashtag);
        Wait.until(() -> Screens.count(nextSongs) > 0);
        // The opened page lists as many songs as the hashtag's count field says.
        assertEquals(hashtag.getmHashtagCount(), Screens.count(nextSongs));
    }

    @Test
    public void sheetClosedBeforeItsRequestFailsOrRecreatedWithItsPageIsNoCrash() {
        // A hashtag page kept in a controller so it can be recreated later.
        ActivityController<ArtistHashtagActivity> controller = Robolectric.buildActivity(ArtistHashtagActivity.class,
                Screens.hashtagPage(301).getIntent()).setup();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        RecyclerView songs = controller.get().findViewById(R.id.recycler_artist_hashtag);
        Wait.until(() -> Screens.count(songs) > 0);
        View options = Screens.item(songs, Screens.count(songs) - 1).findViewById(R.id.icon_music_list_item);

        // Closed while its request is pending, the sheet takes the request's failure quietly.
        SiteServerListener.down();
        try {
            Screens.choose(options, R.id.p_go_to_artist);
            // Runs the pending show so the sheet can be found by tag and dismissed before its
            // request answers.
            fm.executePendingTransactions();
            ((DialogFragment) fm.findFragmentByTag("ArtistsBottomSheet")).dismiss();
            fm.executePendingTransactions();
            // The sheet logs its failure under its own tag; that log line is the wait's signal
            // that the failure arrived after dismissal.
            Wait.until(() -> ShadowLog.getLogsForTag("ArtistsBottomSheet").stream().anyMatch(l -> l.msg.startsWith("onFailure")));
        } finally {
            SiteServerListener.up();
        }

        // Open when the page is recreated (as on a rotation), it comes back with the song's hashtags.
        Screens.choose(options, R.id.p_go_to_artist);
        // Waits until the sheet has rows, so the recreation happens with a filled sheet.
        Wait.until(() -> Screens.count(sheetList(controller.get())) > 0);
        controller.recreate();
        // After recreate, controller.get() is a new activity, whose fragment manager must hold a
        // restored sheet that fills its list again.
        RecyclerView hashtags = sheetList(controller.get());
        Wait.until(() -> Screens.count(hashtags) > 0);
    }

    private static RecyclerView sheetList(FragmentActivity host) {
        // Both the fragment and its view must exist before the list can be read.
        Wait.until(() -> host.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet") != null
                && host.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet").getView() != null);
        DialogFragment sheet = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet");
        // The sheet's dialog must be showing, not just present in the fragment manager.
        assertTrue(sheet.getDialog().isShowing());
        return sheet.getView().findViewById(R.id.recycler_music_artist_bottom_sheet);
    }
}
