/*
 * Runs sign-up and log-in through the login dialog opened from the home toolbar, against the test
 * site. After sign-up, the test writes playlists and liked songs straight to the new user's site
 * fields. It then checks that a wrong password is refused, and that the right one closes the
 * dialog and stores the user, those likes and those playlists locally.
 */
package org.ixratec.app.view.custom;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.view.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogLoginTest {

    @Test
    public void signUpThenLogInFromTheDialogStoresTheUserAndTheSitesPlaylists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.icon_toolbar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogLogin);
        assertTrue(dialog.isShowing());

        // Switches the dialog to the sign-up fields filled below.
        dialog.findViewById(R.id.btn_page_default).performClick();
        EditText username = dialog.findViewById(R.id.signup_edt_username);
        EditText password = dialog.findViewById(R.id.signup_edt_password);
        EditText email = dialog.findViewById(R.id.signup_edt_email);
        // A name taken from the clock, so each run signs up a user that does not yet exist on the
        // site.
        String name = "d" + System.currentTimeMillis();
        username.setText(name);
        password.setText("abc");
        email.setText(name + "@test.example");
        dialog.findViewById(R.id.btn_signUp).performClick();
        // A 3-character password is refused with an error on the field itself.
        assertEquals(main.getString(R.string.password_4_digits), password.getError().toString());

        password.setText("abcd");
        dialog.findViewById(R.id.btn_signUp).performClick();
        Wait.until(() -> main.getString(R.string.account_created_message).equals(Screens.toastText()));
        EditText loginName = dialog.findViewById(R.id.login_edt_username);
        EditText loginPassword = dialog.findViewById(R.id.login_edt_password);
        // After sign-up the dialog shows the log-in page, filled with the new email and password.
        assertTrue(dialog.findViewById(R.id.profile_page_login).isShown());
        assertEquals(name + "@test.example", loginName.getText().toString());
        assertEquals("abcd", loginPassword.getText().toString());

        // The user's playlists and likes as a log in elsewhere left them on the site.
        String auth = "Basic " + Base64.getEncoder().encodeToString((name + ":abcd").getBytes());
        int id = TestUser.request("GET", "/wp-json/wp/v2/users/me", auth, null).get("id").getAsInt();
        UserPlaylist road = new UserPlaylist();
        road.setName("Road");
        road.setMusicsId("0,1002");
        JsonObject fields = new JsonObject();
        // The playlists field is stored as a JSON string of a list, here one playlist Road with
        // songs "0,1002".
        fields.addProperty("playlists", new Gson().toJson(Collections.singletonList(road)));
        fields.addProperty("liked_musics", "0,1004");
        JsonObject body = new JsonObject();
        body.add("fields", fields);
        TestUser.request("POST", "/wp-json/acf/v3/users/" + id, auth, body.toString());

        // A wrong password gives the error toast and leaves the dialog open.
        loginPassword.setText("abcde");
        dialog.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> main.getString(R.string.username_password_incorrect_message).equals(Screens.toastText()));
        assertTrue(dialog.isShowing());

        loginPassword.setText("abcd");
        dialog.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> !dialog.isShowing());
        assertEquals(main.getString(R.string.login_success_message), Screens.toastText());
        AppSettingsPref pref = new AppSettingsPref(main);
        // Log-in sets the stored user state to 1 and stores the current user id used below.
        assertEquals(1, pref.loadUserState());
        DataBase dataBase = new DataBase(main);
        User user = dataBase.getUser(pref.loadCurrentUserId());
        assertEquals(name, user.getmUser_username());
        assertEquals(name + "@test.example", user.getmUser_email());
        // Likes and playlists come from the site fields written above.
        assertEquals("0,1004", user.getmUser_liked_musics());
        List<UserPlaylist> playlists = dataBase.getPlaylistsByUserId(pref.loadCurrentUserId());
        assertEquals(1, playlists.size());
        assertEquals("Road", playlists.get(0).getName());
        assertEquals("0,1002", playlists.get(0).getMusicsId());
        // The login spinner is hidden once log-in is done.
        assertFalse(dialog.findViewById(R.id.progress_login).isShown());
    }
}
