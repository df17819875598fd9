/*
 * Checks renaming a playlist end to end. A logged-in test user gets one playlist, the list screen
 * opens it, and the toolbar popup's edit item starts the editor. Saving a new name must update the
 * local database, the site's copy and, after the playlist screen resumes, its toolbar title.
 */
package org.ixratec.app.view.activity.user;

import android.content.Intent;
import android.widget.TextView;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPlaylistEditActivityTest {

    @Test
    public void renameKeepsTheNewNameLocallyAndOnTheSite() {
        TestUser user = TestUser.loggedIn(RuntimeEnvironment.getApplication(), Collections.emptyMap());
        DataBase dataBase = new DataBase(RuntimeEnvironment.getApplication());
        dataBase.createPlaylist("Old", "0,1001", user.id);
        int id = dataBase.getPlaylistsByUserId(user.id).get(0).getId();
        UserPlaylistsActivity playlists = Robolectric.buildActivity(UserPlaylistsActivity.class).setup().get();
        Screens.item(playlists.findViewById(R.id.recyclerView_user_playlist), 0).performClick();
        // The controller is kept so the playlist screen can be paused and resumed after the editor
        // closes.
        ActivityController<UserPlaylistActivity> controller =
                Robolectric.buildActivity(UserPlaylistActivity.class, shadowOf(playlists).getNextStartedActivity()).setup();
        UserPlaylistActivity playlist = controller.get();

        playlist.findViewById(R.id.icon_toolbar_right).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.p_playlist_edit, 0);
        Intent edit = shadowOf(playlist).getNextStartedActivity();
        assertEquals(UserPlaylistEditActivity.class.getName(), edit.getComponent().getClassName());
        UserPlaylistEditActivity editor = Robolectric.buildActivity(UserPlaylistEditActivity.class, edit).setup().get();
        TextView name = editor.findViewById(R.id.edt_playlist_edit);
        // The editor opens filled with the playlist's current name.
        assertEquals("Old", name.getText().toString());
        name.setText("New");
        editor.findViewById(R.id.btn_edit_playlist).performClick();
        // Saving finishes the editor; the toast and both stored names are read only after that.
        Wait.until(editor::isFinishing);
        assertEquals(editor.getString(R.string.update_success_message), Screens.toastText());
        assertEquals("New", dataBase.getPlaylistById(id).getName());
        assertEquals("New", user.sitePlaylists().get(0).getName());

        // Nothing else touches the playlist screen, so the new title must come from what it does
        // on pause and resume.
        controller.pause().resume();
        assertEquals("New", ((TextView) playlist.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }
}
