/*
 * Robolectric tests of the search tab. Before each test a fresh MainActivity is set up, the search
 * tab is tapped, and the tab's view, its search field and its result list are kept in fields.
 * Tests pick a search type through the filter dialog, enter text, and start the search with the
 * keyboard action or the search icon. They then wait on the adapter's item count before checking
 * the adapter class, the started activity, an intent extra or a stored value. The popup helper
 * taps a row's menu icon and runs one item of the popup menu that appears.
 */
package org.ixratec.app.view.fragment;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.Wait;
import org.ixratec.app.adapter.ArtistListAdapter;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.adapter.PlaylistListAdapter;
import org.ixratec.app.adapter.VideoListAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Video;
import org.ixratec.app.view.activity.AlbumActivity;
import org.ixratec.app.view.activity.CommentsActivity;
import org.ixratec.app.view.activity.MusicActivity;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.VideoDetailsActivity;
import org.ixratec.app.view.activity.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Kept so that a test can destroy the activity while a search is running.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View search;
    private EditText edit;
    private RecyclerView list;

    @Before
    public void openSearchTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.navigation_search).performClick();
        Wait.until(() -> true);
        search = main.getSupportFragmentManager().findFragmentByTag("Search").getView();
        edit = search.findViewById(R.id.edt_search);
        list = search.findViewById(R.id.recyclerView_search);
    }

    /**
     * Runs each search type once and checks its title, its hint and the adapter class it uses. It
     * then pages through album results and opens one.
     */
    @Test
    public void pickedTypeSearchesThatTypeLoadsMoreAndOpensAResult() {
        // The arrays line up by index: options[i] goes with titles[i] and hints[i]. texts and
        // adapters cover only the first four, so albums, at index 4, is selected without a search
        // inside the loop.
        int[] options = {R.id.tv_dialog_search_option_artists, R.id.tv_dialog_search_option_playlists,
                R.id.tv_dialog_search_option_musics, R.id.tv_dialog_search_option_videos, R.id.tv_dialog_search_option_albums};
        int[] titles = {R.string.search_in_artist, R.string.search_in_playlist, R.string.search_in_music, R.string.search_in_video, R.string.search_in_albums};
        int[] hints = {R.string.search_in_artist_hint, R.string.search_in_playlist_hint, R.string.search_in_music_hint, R.string.search_in_video_hint, R.string.search_in_albums_hint};
        String[] texts = {"آرش", "عاشقانه", "دریا", "سفر"};
        Class<?>[] adapters = {ArtistListAdapter.class, PlaylistListAdapter.class, MusicAdapterWithOption.class, VideoListAdapter.class};
        for (int i = 0; i < options.length; i++) {
            search.findViewById(R.id.icon_search_filter).performClick();
            ShadowDialog.getLatestDialog().findViewById(options[i]).performClick();
            assertEquals(main.getString(titles[i]), ((TextView) search.findViewById(R.id.tv_search_title)).getText().toString());
            assertEquals(main.getString(hints[i]), edit.getHint().toString());
            if (i < texts.length) {
                edit.setText(texts[i]);
                edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                // Each of the four queries is expected to match exactly one item of its type.
                Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
                assertEquals(adapters[i], list.getAdapter().getClass());
            }
        }

        // The album type chosen last in the loop is still active for this search.
        edit.setText("آلبوم");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first page holds ten results and offers load more. The next page adds two, 12 in
        // all, and then the button is no longer visible.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        View loadMore = search.findViewById(R.id.iv_load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());

        loadMore.performClick();
        Wait.until(() -> list.getAdapter().getItemCount() == 12);
        assertNotEquals(View.VISIBLE, loadMore.getVisibility());

        Screens.item(list, 0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3001, next.getIntExtra("id", 0));
    }

    /**
     * Checks the clear icon, that an empty query starts no search, and the no-result case.
     */
    @Test
    public void clearEmptiesTheListEmptyTextSendsNothingAndNoMatchShowsTheNoResultText() {
        edit.setText("آهنگ");
        search.findViewById(R.id.icon_search_button).performClick();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        View clear = search.findViewById(R.id.icon_clear_edt);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing empties the field and the list and hides the icon.
        clear.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, clear.getVisibility());

        // A hidden progress bar and the same adapter instance after tapping search with empty text
        // show that no search started.
        RecyclerView.Adapter<?> cleared = list.getAdapter();
        search.findViewById(R.id.icon_search_button).performClick();
        assertNotEquals(View.VISIBLE, search.findViewById(R.id.progress_search).getVisibility());
        assertSame(cleared, list.getAdapter());
        Wait.until(() -> true);
        assertEquals(0, list.getAdapter().getItemCount());

        // zzzz matches nothing: the no-result view must turn visible and a toast must show
        // search_no_result, with no rows and no load-more button.
        edit.setText("zzzz");
        search.findViewById(R.id.icon_search_button).performClick();
        View noResult = search.findViewById(R.id.tv_search_result);
        Wait.until(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.search_no_result), Screens.toastText());
        assertEquals(0, list.getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, search.findViewById(R.id.iv_load_more).getVisibility());
    }

    /**
     * Checks each popup action on a song row and on a video row.
     */
    @Test
    public void songAndVideoPopupsPlayOpenAndAskToLogIn() {
        DataBase dataBase = new DataBase(main);
        // Sets up the current-playlist row in DataBase before any play action fills it.
        dataBase.insertCurrentPlaylistDefaultRow();
        edit.setText("باران");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Play song queues only the tapped song, 1001, as type music.
        popup(Screens.item(list, 0).findViewById(R.id.icon_music_list_item), R.id.p_play_song);
        assertEquals(MusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, dataBase.getCurrentPlaylistMusics().size());
        assertEquals(1001, (int) dataBase.getCurrentPlaylistMusics().get(0).getmMusicId());
        assertEquals("music", dataBase.getCurrentPlaylistType());

        // Play with list queues both results and points at the tapped row: row 1 gives index 1 and
        // type playlist.
        popup(Screens.item(list, 1).findViewById(R.id.icon_music_list_item), R.id.p_play_with_list);
        assertEquals(MusicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, dataBase.getCurrentPlaylistMusics().size());
        assertEquals(1, dataBase.getCurrentPlaylistIndex());
        assertEquals("playlist", dataBase.getCurrentPlaylistType());

        popup(Screens.item(list, 0).findViewById(R.id.icon_music_list_item), R.id.p_go_to_comments);
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(1001, comments.getIntExtra("post_id", 0));

        popup(Screens.item(list, 0).findViewById(R.id.icon_music_list_item), R.id.p_go_to_artist);
        // The artist sheet is awaited by its tag, and the song's singer id, 201, is saved as a
        // one-element list.
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("ArtistsBottomSheet") != null);
        assertEquals(Collections.singletonList("201"), new AppSettingsPref(main).loadSingersId());

        popup(Screens.item(list, 0).findViewById(R.id.icon_music_list_item), R.id.p_add_to_playlist);
        // No user is logged in, so adding to a playlist shows the login dialog, which
        // closeLoginDialog closes.
        Screens.closeLoginDialog();

        search.findViewById(R.id.icon_search_filter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_search_option_videos).performClick();
        assertEquals(main.getString(R.string.search_in_video), ((TextView) search.findViewById(R.id.tv_search_title)).getText().toString());
        assertEquals(main.getString(R.string.search_in_video_hint), edit.getHint().toString());
        edit.setText("رقص");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // Video rows use their own icon and menu ids; play passes the Video object as the video
        // extra.
        popup(Screens.item(list, 0).findViewById(R.id.icon_video_item), R.id.p_video_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2001, (int) ((Video) play.getSerializableExtra("video")).getmVideoId());

        popup(Screens.item(list, 0).findViewById(R.id.icon_video_item), R.id.p_video_go_to_details);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("رقص باران", details.getStringExtra("name"));

        popup(Screens.item(list, 0).findViewById(R.id.icon_video_item), R.id.p_video_go_to_comments);
        assertEquals(2001, shadowOf(main).getNextStartedActivity().getIntExtra("post_id", 0));
    }

    /**
     * Starts a search with the site unreachable and destroys the activity before the search ends.
     * The test passes as long as nothing throws in the half second that follows.
     */
    @Test
    public void leavingWhileASearchFailsIsQuiet() {
        SiteServerListener.down();
        try {
            edit.setText("باران");
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            controller.pause().stop().destroy();
            long end = System.currentTimeMillis() + 500;
            Wait.until(() -> System.currentTimeMillis() > end);
        } finally {
            SiteServerListener.up();
        }
    }

    /** Taps a row's menu icon, then the popup item. */
    private static void popup(View icon, int item) {
        icon.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns true only when the menu has an item with that id and it
        // is shown, so a missing item fails the assertion.
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        // The condition is already true, so any effect comes from Wait.until itself, after the
        // action and before the caller reads the result.
        Wait.until(() -> true);
    }
}
