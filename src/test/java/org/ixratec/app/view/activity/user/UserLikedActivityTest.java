/*
 * Logs in a TestUser with given acf liked lists, taps Liked on MainActivity's profile tab, and
 * runs UserLikedActivity from the intent that starts. The first test checks the music, album and
 * video tabs for page sizes, load-more and empty messages. The second checks the ids an empty list
 * turns into. The third destroys the activity while a load-more fails and passes as long as
 * nothing throws.
 */
package org.ixratec.app.view.activity.user;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.R;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.fragment.likedTabs.LikedAlbumTabFragment;
import org.ixratec.app.view.fragment.likedTabs.LikedMusicTabFragment;
import org.ixratec.app.view.fragment.likedTabs.LikedVideoTabFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLikedActivityTest {

    @Test
    public void likedTabsShowTheUsersLikedItemsWithLoadMoreAndEmptyMessages() {
        Map<String, String> fields = new HashMap<>();
        // Twelve music ids after the leading 0: a page shows 10, and one load-more brings the list
        // to 12.
        fields.put("liked_musics", "0,1001,1002,1003,1004,1005,1006,1007,1008,1009,1010,1011,1102");
        // One album id, so its tab shows one row and no load-more button.
        fields.put("liked_albums", "0,3002");
        // Only the leading 0, so the video tab shows its empty message and no rows.
        fields.put("liked_videos", "0");
        Intent next = likedFromProfile(fields);

        UserLikedActivity liked = Robolectric.buildActivity(UserLikedActivity.class, next).setup().get();
        View music = tab(liked, LikedMusicTabFragment.class);
        View albums = tab(liked, LikedAlbumTabFragment.class);
        View videos = tab(liked, LikedVideoTabFragment.class);
        RecyclerView musicList = music.findViewById(R.id.recyclerView_liked_music);
        RecyclerView albumList = albums.findViewById(R.id.recyclerView_liked_album);
        RecyclerView videoList = videos.findViewById(R.id.recyclerView_liked_video);
        View noVideo = videos.findViewById(R.id.tv_no_liked_video);
        // Each tab loads on its own, so the wait covers all three states at once.
        Wait.until(() -> musicList.getAdapter().getItemCount() == 10
                && albumList.getAdapter().getItemCount() == 1 && noVideo.getVisibility() == View.VISIBLE);
        assertEquals(0, videoList.getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, music.findViewById(R.id.tv_no_liked_music).getVisibility());
        assertNotEquals(View.VISIBLE, albums.findViewById(R.id.tv_no_liked_album).getVisibility());
        // One album is fewer than a page of ten, so its button stays hidden.
        assertNotEquals(View.VISIBLE, albums.findViewById(R.id.iv_load_more).getVisibility());

        View loadMore = music.findViewById(R.id.iv_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        // The second page adds the last two songs, and the button then hides.
        Wait.until(() -> musicList.getAdapter().getItemCount() == 12);
        assertNotEquals(View.VISIBLE, loadMore.getVisibility());
    }

    @Test
    public void anEmptyLikedListOpensAsNoLikes() {
        Intent next = likedFromProfile(Collections.singletonMap("liked_musics", ""));
        // An empty liked_musics field still yields the list [0] in the "music_ids" extra.
        assertEquals(Collections.singletonList(0), next.getIntegerArrayListExtra("music_ids"));
    }

    @Test
    public void leavingWhileAPageFailsToLoadIsQuiet() {
        // Eleven video ids: the first page shows 10, and load-more asks the site for the rest.
        Intent next = likedFromProfile(Collections.singletonMap("liked_videos",
                "0,2001,2002,2003,2004,2005,2006,2007,2008,2009,2010,2011"));
        ActivityController<UserLikedActivity> controller = Robolectric.buildActivity(UserLikedActivity.class, next).setup();
        View videos = tab(controller.get(), LikedVideoTabFragment.class);
        RecyclerView videoList = videos.findViewById(R.id.recyclerView_liked_video);
        Wait.until(() -> videoList.getAdapter().getItemCount() == 10);
        SiteServerListener.down();
        try {
            videos.findViewById(R.id.iv_load_more).performClick();
            // The activity is paused, stopped and destroyed while the failing request is still
            // pending.
            controller.pause().stop().destroy();
            long end = System.currentTimeMillis() + 500;
            // The time condition keeps Wait running for about 500 ms, so a late failure callback
            // arrives after destroy and any exception from it fails the test.
            Wait.until(() -> System.currentTimeMillis() > end);
        } finally {
            SiteServerListener.up();
        }
    }

    /** Logs a user with these acf fields in and taps Liked on the Profile tab: the intent it starts. */
    private static Intent likedFromProfile(Map<String, String> fields) {
        // The fields are stored as the user's acf values before MainActivity reads them.
        TestUser.loggedIn(RuntimeEnvironment.getApplication(), fields);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_profile).performClick();
        Wait.until(() -> true);
        // The profile fragment is found by its "profile" tag once the bottom navigation has
        // switched to it.
        main.getSupportFragmentManager().findFragmentByTag("profile").getView()
                .findViewById(R.id.btn_profile_goto_liked).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The profile's Liked button must start UserLikedActivity; its intent carries the lists.
        assertEquals(UserLikedActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View tab(UserLikedActivity liked, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of that type; a missing tab fails with its class
        // name.
        for (Fragment fragment : liked.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }
}
