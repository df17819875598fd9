/*
 * Covers the user's playlists screen in its two roles. As the user's own list, a dialog creates
 * playlists; as a picker opened from a song's popup, tapping a playlist adds that song. Each test
 * logs in a test user, then checks the screen, the local DataBase and, once the asynchronous
 * upload is done, the site's copy through user.sitePlaylists(). The last test checks that a row
 * that showed a picture drops it when it next shows a playlist without one.
 */
package org.ixratec.app.view.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPlaylistsActivityTest {

    @Test
    public void createNeedsANameAndKeepsThePlaylistLocallyAndOnTheSite() {
        TestUser user = TestUser.loggedIn(RuntimeEnvironment.getApplication(), Collections.emptyMap());
        UserPlaylistsActivity playlists = Robolectric.buildActivity(UserPlaylistsActivity.class).setup().get();
        RecyclerView list = playlists.findViewById(R.id.recyclerView_user_playlist);
        // A new user starts with no rows and the empty-state container shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, playlists.findViewById(R.id.no_playlist_container).getVisibility());

        playlists.findViewById(R.id.btn_add_new_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Create with an empty name keeps the dialog open and stores nothing.
        dialog.findViewById(R.id.btn_create_playlist).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(new DataBase(playlists).getPlaylistsByUserId(user.id).isEmpty());

        ((EditText) dialog.findViewById(R.id.edt_playlist_name)).setText("Road");
        dialog.findViewById(R.id.btn_create_playlist).performClick();
        // With a name, the dialog closes and the row, toast and local record appear without
        // waiting; only the site upload is awaited below.
        assertFalse(dialog.isShowing());
        assertEquals(playlists.getString(R.string.playlist_created_message), Screens.toastText());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, playlists.findViewById(R.id.no_playlist_container).getVisibility());
        assertEquals("Road", ((TextView) Screens.item(list, 0).findViewById(R.id.tv_user_playlist_name)).getText().toString());
        List<UserPlaylist> local = new DataBase(playlists).getPlaylistsByUserId(user.id);
        assertEquals(1, local.size());
        assertEquals("Road", local.get(0).getName());

        Wait.until(() -> user.sitePlaylists().size() == 1);
        assertEquals("Road", user.sitePlaylists().get(0).getName());

        // A later save elsewhere sends the local user's playlists: the site keeps this one.
        Wait.until(() -> new DataBase(playlists).getUser(user.id).getmUser_playlist().contains("Road"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.edt_user_edit_first_name)).setText("Nima");
        // Saves only a first name from settings; the wait ends once the site has the new name, and
        // the playlist must still be there.
        settings.findViewById(R.id.btn_save_user_edit).performClick();
        Wait.until(() -> "Nima".equals(user.acf().get("first_name").getAsString()));
        assertEquals("Road", user.sitePlaylists().get(0).getName());
    }

    @Test
    public void aSongFromASongPopupIsAddedOnceThenNamedADuplicate() {
        TestUser user = TestUser.loggedIn(RuntimeEnvironment.getApplication(), Collections.emptyMap());
        DataBase dataBase = new DataBase(RuntimeEnvironment.getApplication());
        // A playlist with no songs yet (a null list).
        dataBase.createPlaylist("Road", null, user.id);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_search).performClick();
        Wait.until(() -> true);
        View search = main.getSupportFragmentManager().findFragmentByTag("Search").getView();
        EditText edit = search.findViewById(R.id.edt_search);
        // A query for which the test site returns two results, as the wait below expects.
        edit.setText("باران");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recyclerView_search);
        Wait.until(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2);
        // The first result's options icon opens its popup; add to playlist starts the playlists
        // screen as a picker.
        Screens.item(results, 0).findViewById(R.id.icon_music_list_item).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.p_add_to_playlist, 0);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(UserPlaylistsActivity.class.getName(), add.getComponent().getClassName());

        UserPlaylistsActivity picker = Robolectric.buildActivity(UserPlaylistsActivity.class, add).setup().get();
        // In picker mode the toolbar shows the forwarded title.
        assertEquals(picker.getString(R.string.activity_user_playlist_title_forwarded),
                ((TextView) picker.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // One tap adds the song, shows a toast and closes the picker. The null list becomes
        // "0,1001" locally and, after the upload, on the site.
        Screens.item(picker.findViewById(R.id.recyclerView_user_playlist), 0).performClick();
        assertEquals(picker.getString(R.string.added_to_playlist_message), Screens.toastText());
        assertTrue(picker.isFinishing());
        int id = dataBase.getPlaylistsByUserId(user.id).get(0).getId();
        assertEquals("0,1001", dataBase.getPlaylistById(id).getMusicsId());
        Wait.until(() -> user.sitePlaylists().size() == 1 && "0,1001".equals(user.sitePlaylists().get(0).getMusicsId()));

        // The same intent again: the song is already in the playlist, so the picker warns, stays
        // open, starts nothing and changes nothing.
        UserPlaylistsActivity again = Robolectric.buildActivity(UserPlaylistsActivity.class, add).setup().get();
        Screens.item(again.findViewById(R.id.recyclerView_user_playlist), 0).performClick();
        assertEquals(again.getString(R.string.already_exist_music_message), Screens.toastText());
        assertFalse(again.isFinishing());
        assertEquals("0,1001", dataBase.getPlaylistById(id).getMusicsId());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aRowReusedForAPlaylistWithoutPictureDropsTheOldPicture() {
        TestUser user = TestUser.loggedIn(RuntimeEnvironment.getApplication(), Collections.emptyMap());
        DataBase dataBase = new DataBase(RuntimeEnvironment.getApplication());
        // Road comes first and gets a picture; Plain has none.
        dataBase.createPlaylist("Road", "0,1001", user.id);
        dataBase.createPlaylist("Plain", null, user.id);
        UserPlaylist road = dataBase.getPlaylistsByUserId(user.id).get(0);
        // The URL is built on the site.url system property; the row waits below until the picture
        // is loaded.
        road.setImageUrl(System.getProperty("site.url") + "/wp-content/uploads/2020/01/cover-1.jpg");
        dataBase.updatePlaylist(road);
        ActivityController<UserPlaylistsActivity> controller = Robolectric.buildActivity(UserPlaylistsActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView_user_playlist);
        Screens.waitForImage(Screens.item(list, 0).findViewById(R.id.iv_user_playlist_image));

        // Road is deleted on its own screen; back here the list is read again.
        dataBase.deletePlalystById(road.getId());
        controller.pause().resume();
        // Row 0 now shows Plain, in the list whose row 0 held Road's picture.
        View row = Screens.item(list, 0);
        assertEquals("Plain", Screens.text(row, R.id.tv_user_playlist_name));
        ImageView image = row.findViewById(R.id.iv_user_playlist_image);
        // A PicassoDrawable still on the row would be Road's loaded picture; the row must show
        // something else.
        assertNotEquals("com.squareup.picasso.PicassoDrawable", image.getDrawable().getClass().getName());
    }
}
