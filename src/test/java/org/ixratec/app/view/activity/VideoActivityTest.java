/*
 * Drives VideoActivity under Robolectric against the live site: each test fetches a Video through
 * the app's own API helper, hands it to the activity as the "video" extra, and then works the
 * activity through its views, shadows and menu callbacks. The first test follows playback from the
 * first video through completion, row taps and the row popup, and also checks which related list
 * is chosen for each of two singers. The other tests cover liking with and without a logged-in
 * user, the toolbar menu with the details and comments buttons, and the layout switch between
 * landscape and portrait.
 */
package org.ixratec.app.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.adapter.VideoActivityAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Video;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * Robolectric's application, shared by open() and the like test for the intent context,
     * strings, proxy and database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playsTheFirstQualityWithTheLatestOrTheSingersVideosAndGoesOnToTheNext() throws Exception {
        Video video = fetchVideo(2001);
        VideoActivity activity = open(video).get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        // On the first play the plain 480p URL is set on the view; the same file comes back
        // through the proxy once it has been played.
        assertEquals(video.getmVideoUrl480(), shadowOf(videoView).getVideoURIString());
        assertEquals("رقص باران", text(activity, R.id.tv_video_name));
        assertEquals("آرش نیک‌نام", text(activity, R.id.tv_singer_name));
        // The loader stays up until the player reports it is prepared.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_view_loader).getVisibility());

        MediaPlayer player = preparedPlayer();
        // The shadow VideoView never prepares by itself, so the prepared listener is fired by hand
        // with the shadow player; the activity is expected to start it and hide the loader.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.video_view_loader).getVisibility());

        // Singer 201 has two videos, not more: the list holds the latest ten.
        RecyclerView list = activity.findViewById(R.id.recycler_related_video);
        // The related list fills asynchronously, so the test waits for all ten rows.
        Wait.until(() -> list.getAdapter().getItemCount() == 10);
        // The same ten latest videos are fetched separately, so rows 3, 4 and 6 can be checked by
        // name.
        List<Video> latest = new HelperMethods().getApiService(App.BASE_URL).getVideos(10).execute().body();
        assertEquals("رقص باران", row(list, 0).getText().toString());

        // Completion moves to the next row: the title changes and the adapter's selected position
        // goes from 0 to 1.
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        assertEquals("سفر", text(activity, R.id.tv_video_name));
        assertEquals(1, ((VideoActivityAdapter) list.getAdapter()).getSelectedPosition());

        // Called only to scroll row 3 into view so that it has a view holder to click; the
        // returned view is not used.
        row(list, 3);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(name(latest, 3), text(activity, R.id.tv_video_name));
        // After the tap on row 3, completion plays row 4, so "next" follows the row last chosen
        // and not the first video.
        shadowOf(videoView).getOnCompletionListener().onCompletion(player);
        assertEquals(name(latest, 4), text(activity, R.id.tv_video_name));

        row(list, 6);
        // Tapping the row's icon opens its popup, and the menu choice is passed straight to the
        // activity's onMenuItemClick.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.icon_video_item).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        activity.onMenuItemClick(popup.getMenu().findItem(R.id.p_video_play));
        assertEquals(name(latest, 6), text(activity, R.id.tv_video_name));
        // Choosing Play from the popup also moves the selection to row 6.
        assertEquals(6, ((VideoActivityAdapter) list.getAdapter()).getSelectedPosition());
        // The same 480p file again: the proxy now gives its cached copy.
        assertEquals(App.getProxy(app).getProxyUrl(video.getmVideoUrl480()), shadowOf(videoView).getVideoURIString());
        // The "file:" scheme shows the URL points at a local copy and not at the network.
        assertTrue(shadowOf(videoView).getVideoURIString().startsWith("file:"));

        // Singer 207 has more than two videos: the list holds that singer's videos instead.
        RecyclerView own = open(fetchVideo(2007)).get().findViewById(R.id.recycler_related_video);
        // Singer 207's videos, read straight from the site; 50 per page is enough to hold them
        // all.
        JsonArray site = Screens.get("/wp-json/wp/v2/video?singers=207&per_page=50").getAsJsonArray();
        // More than two videos picks the singer-list branch, and at most ten keeps the expected
        // count within reach of the wait below.
        assertTrue(site.size() > 2 && site.size() <= 10);
        Wait.until(() -> own.getAdapter().getItemCount() == site.size());
        // Rows must match the site's order, one by one.
        for (int i = 0; i < site.size(); i++) {
            assertEquals(site.get(i).getAsJsonObject().getAsJsonObject("acf").get("video-name").getAsString(),
                    row(own, i).getText().toString());
        }
    }

    @Test
    public void likeAVideo() {
        Video video = fetchVideo(2003);
        // The count is read from the fetched Video as a string, so the like is expected to raise
        // it to before + 1.
        int before = Integer.parseInt(video.getmVideoLikeCount());
        VideoActivity activity = open(video).get();
        View like = activity.findViewById(R.id.iv_like);

        // With no user logged in, the tap is expected to bring up the login dialog, which the
        // helper closes.
        like.performClick();
        Screens.closeLoginDialog();

        // A user with no extra acf fields, so 2003 is not liked yet.
        TestUser user = TestUser.loggedIn(app, Collections.emptyMap());
        like.performClick();
        // The count view updates only after the request returns, hence the wait.
        Wait.until(() -> text(activity, R.id.tv_video_like_count).equals(String.valueOf(before + 1)));
        assertEquals(app.getString(R.string.like_success_message), Screens.toastText());
        // The server's own count must agree with the one on screen.
        assertEquals(String.valueOf(before + 1), TestUser.request("GET", "/wp-json/wp/v2/video/2003", null, null).get("like_count").getAsString());
        // The local user record keeps liked ids as a comma list; splitting and matching whole ids
        // keeps, say, "20031" from counting as "2003".
        Wait.until(() -> Arrays.asList(new DataBase(app).getUser(user.id).getmUser_liked_videos().split(",")).contains("2003"));
        // The user's acf fields on the site must list 2003 too.
        assertTrue(Arrays.asList(user.acf().get("liked_videos").getAsString().split(",")).contains("2003"));

        // A second like of the same video only brings a toast.
        like.performClick();
        assertEquals(app.getString(R.string.already_liked_message), Screens.toastText());
    }

    @Test
    public void shareLinkArtistsDetailsAndComments() {
        Video video = fetchVideo(2001);
        VideoActivity activity = open(video).get();

        // The toolbar's right icon opens the options popup, whose items are handed to the
        // activity's onMenuItemClick.
        activity.findViewById(R.id.icon_toolbar_right).performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_share));
        // Share starts a chooser, so the real send intent is the one held in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        // The message itself is the failure text, so a mismatch shows what was sent.
        assertTrue(message, message.startsWith(video.getmVideoTitle()) && message.contains("/?p=2001"));
        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_link));
        // The link item opens a viewing intent whose data is the video's link.
        assertEquals(video.getmVideoLink(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onMenuItemClick(options.getMenu().findItem(R.id.popup_item_artist));
        // The bottom sheet is added by a fragment transaction, which runs only once the main
        // looper is idled.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet");
        RecyclerView singers = sheet.getView().findViewById(R.id.recycler_music_artist_bottom_sheet);
        // The singers load asynchronously; video 2001 has one.
        Wait.until(() -> singers.getAdapter().getItemCount() == 1);
        TextView singer = singers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_artist_name);
        assertTrue(singer.getText().length() > 0);
        sheet.dismiss();

        activity.findViewById(R.id.btn_goto_details).performClick();
        Intent detailsIntent = shadowOf(activity).getNextStartedActivity();
        // The intent the button sent is fed to a real VideoDetailsActivity to check that its
        // extras show under the right labels.
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("نام ویدیو: رقص باران", text(details, R.id.tv_details_video_name));
        assertEquals("نام ویدیو لاتین: Video 1", text(details, R.id.tv_details_video_name_en));
        assertEquals("نام هنرمند: آرش نیک‌نام", text(details, R.id.tv_details_video_singer));
        assertEquals("سال انتشار: 1396", text(details, R.id.tv_details_video_year));

        activity.findViewById(R.id.btn_goto_comments).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the post's id, name and poster as extras.
        assertEquals(2001, comments.getIntExtra("post_id", 0));
        assertEquals("رقص باران", comments.getStringExtra("post_name"));
        assertEquals(video.getmVideoPosterUrl(), comments.getStringExtra("post_cover"));
    }

    @Test
    public void fullScreenInLandscape() {
        ActivityController<VideoActivity> controller = open(fetchVideo(2001));
        VideoActivity activity = controller.get();
        View videoRoot = activity.findViewById(R.id.video_root);

        // A copy of the current configuration, so that only the orientation changes.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The checks below read the views and window fetched before the change.
        controller.configurationChange(landscape);
        // In landscape the video root fills the screen and the window is full screen.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, videoRoot.getLayoutParams().height);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // Back in portrait the root returns to its dimen height and the full-screen flag is
        // cleared.
        assertEquals((int) activity.getResources().getDimension(R.dimen.video_root_height), videoRoot.getLayoutParams().height);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The video as the app's lists hand it to VideoActivity. */
    private static Video fetchVideo(int id) {
        HelperMethods helper = new HelperMethods();
        try {
            // addResponseToVideo turns the API response into the Video that is passed in the
            // intent; an IOException fails the test as an AssertionError instead of being declared
            // by each test.
            return helper.addResponseToVideo(helper.getApiService(App.BASE_URL).getVideoById(id).execute().body());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<VideoActivity> open(Video video) {
        Intent intent = new Intent(app, VideoActivity.class);
        intent.putExtra("video", video);
        // setup() runs the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /** Robolectric's player standing in for the one VideoView prepares. */
    private static MediaPlayer preparedPlayer() throws IOException {
        // Gives every data source a 60000 ms (60 s) duration with a preparation delay of 0, so
        // prepare() completes at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("video.mp4");
        player.prepare();
        return player;
    }

    /** The name view of a row of the list, scrolled into view. */
    private static TextView row(RecyclerView list, int position) {
        // A row has a view holder only once it is laid out, so the list is scrolled there and then
        // waited on.
        list.scrollToPosition(position);
        Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_video_name);
    }

    private static String name(List<Video> videos, int position) {
        // The acf video name is read, the same field the rows show.
        return videos.get(position).getAcf().getVideoName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
