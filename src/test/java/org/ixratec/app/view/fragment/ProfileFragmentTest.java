/*
 * Robolectric tests of the profile tab: sign-up validation, sign-up and log-in against the site,
 * log-out, and failing requests. Before each test a fresh MainActivity is brought up through an
 * ActivityController, the profile tab is tapped, and the view of the fragment tagged profile is
 * kept in a field. Results are read from field errors, toasts, page visibility, AppSettingsPref
 * values and DataBase rows. The controller is kept so that a test can destroy the activity while a
 * request is still running.
 */
package org.ixratec.app.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.view.activity.MainActivity;
import org.ixratec.app.view.activity.SplashScreenActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * Held so that a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View profile;

    @Before
    public void openProfileTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.navigation_profile).performClick();
        // The condition is already true, so any effect here comes from Wait.until itself, before
        // the fragment is looked up.
        Wait.until(() -> true);
        profile = main.getSupportFragmentManager().findFragmentByTag("profile").getView();
    }

    /**
     * Checks that the sign-up form marks each invalid field with its own message and sends
     * nothing.
     */
    @Test
    public void signUpFormNamesEachBadField() {
        profile.findViewById(R.id.btn_page_default).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_page_signup).getVisibility());
        EditText username = profile.findViewById(R.id.signup_edt_username);
        EditText password = profile.findViewById(R.id.signup_edt_password);
        EditText email = profile.findViewById(R.id.signup_edt_email);

        profile.findViewById(R.id.btn_signUp).performClick();
        // An empty submit must flag all three fields at once, not only the first.
        assertNotNull(username.getError());
        assertNotNull(password.getError());
        assertNotNull(email.getError());

        username.setText("سارا");
        password.setText("abc");
        email.setText("not-an-email");
        // The errors are cleared, so the messages checked next can only come from the second
        // submit.
        username.setError(null);
        password.setError(null);
        email.setError(null);
        profile.findViewById(R.id.btn_signUp).performClick();
        // Each rule has its own message: a username that is not English, a password of three
        // characters (abc), and an email with no valid form.
        assertEquals(main.getString(R.string.username_must_be_english), username.getError().toString());
        assertEquals(main.getString(R.string.password_4_digits), password.getError().toString());
        assertEquals(main.getString(R.string.invalid_email_format), email.getError().toString());

        Wait.until(() -> true);
        // The progress bar stays INVISIBLE and no toast appears, which shows that invalid input
        // never reaches the site.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.progress_signup).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * A taken username must be refused with a toast. A fresh username must then create the account
     * and switch to the login page with the credentials filled in.
     */
    @Test
    public void signUpRefusesATakenNameThenCreatesTheAccountAndFillsTheLogin() {
        profile.findViewById(R.id.btn_page_default).performClick();
        EditText username = profile.findViewById(R.id.signup_edt_username);
        EditText password = profile.findViewById(R.id.signup_edt_password);
        EditText email = profile.findViewById(R.id.signup_edt_email);
        // This username already exists on the site, so this submit must end in the duplicate
        // message.
        username.setText("sara");
        password.setText("secret1");
        email.setText("another.sara@test.example");
        profile.findViewById(R.id.btn_signUp).performClick();
        Wait.until(() -> main.getString(R.string.username_duplicated_message).equals(Screens.toastText()));

        // The current time makes the username differ from run to run, so the site has not seen it
        // before.
        String name = "n" + System.currentTimeMillis();
        username.setText(name);
        email.setText(name + "@test.example");
        profile.findViewById(R.id.btn_signUp).performClick();
        Wait.until(() -> main.getString(R.string.account_created_message).equals(Screens.toastText()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_page_login).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_page_signup).getVisibility());
        // The login field is filled with the email, not the username, and the password is carried
        // over unchanged.
        assertEquals(name + "@test.example", ((TextView) profile.findViewById(R.id.login_edt_username)).getText().toString());
        assertEquals("secret1", ((TextView) profile.findViewById(R.id.login_edt_password)).getText().toString());
        // Requests users/me with HTTP Basic credentials for the new name and password, so the
        // account is checked on the site itself.
        TestUser.request("GET", "/wp-json/wp/v2/users/me", basic(name, "secret1"), null);
    }

    /**
     * A wrong password must leave the user state at 101. The right password must then store user 7
     * with their likes and playlist and show the logged-in page.
     */
    @Test
    public void logInRefusesAWrongPasswordThenStoresTheUserAndShowsTheProfile() {
        profile.findViewById(R.id.btn_page_default).performClick();
        // Here tv_page_sign_up switches the form from sign-up to login.
        profile.findViewById(R.id.tv_page_sign_up).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_page_login).getVisibility());
        EditText username = profile.findViewById(R.id.login_edt_username);
        EditText password = profile.findViewById(R.id.login_edt_password);
        username.setText("sara@example.com");
        password.setText("wrong");
        profile.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> main.getString(R.string.username_password_incorrect_message).equals(Screens.toastText()));
        // After the failed attempt the state reads 101; the successful log-in below changes it to
        // 1.
        assertEquals(101, new AppSettingsPref(main).loadUserState());

        password.setText("sara1234");
        profile.findViewById(R.id.btn_login).performClick();
        Wait.until(() -> main.getString(R.string.login_success_message).equals(Screens.toastText()));

        AppSettingsPref pref = new AppSettingsPref(main);
        assertEquals(1, pref.loadUserState());
        assertEquals(7, pref.loadCurrentUserId());
        DataBase dataBase = new DataBase(main);
        User user = dataBase.getUser(7);
        assertEquals("sara@example.com", user.getmUser_email());
        assertEquals("sara1234", user.getmUser_password());
        assertTrue(user.getmUser_image_url().endsWith("/avatar-sara.jpg"));
        // Liked and marked lists are stored as comma-separated ids that start with 0: two liked
        // albums, 3001 and 3002, give 0,3001,3002.
        assertEquals("0,1001,1003,1102", user.getmUser_liked_musics());
        assertEquals("0,2001,2004", user.getmUser_liked_videos());
        assertEquals("0,3001,3002", user.getmUser_liked_albums());
        assertEquals("0,201,203", user.getmUser_marked_artist());
        // The user's one playlist is stored as a row with its name and its song ids in the same
        // form, starting with 0.
        List<UserPlaylist> playlists = dataBase.getPlaylistsByUserId(7);
        assertEquals(1, playlists.size());
        assertEquals("مورد علاقه من", playlists.get(0).getName());
        assertEquals("0,1001,1002,1005,1101", playlists.get(0).getMusicsId());

        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_page_logged_in).getVisibility());
        assertEquals("سارا رحیمی", ((TextView) profile.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("sara@example.com", ((TextView) profile.findViewById(R.id.tv_user_email)).getText().toString());
        Screens.waitForImage(profile.findViewById(R.id.iv_user_image));
    }

    /**
     * Log-out must ask first. No must change nothing, and Yes must clear the state and restart at
     * SplashScreenActivity.
     */
    @Test
    public void logOutAsksFirstThenRestartsAtTheSplashScreen() {
        TestUser.loggedIn(main, Collections.emptyMap());
        // The user is stored after the tab was opened, so the test leaves and re-enters the
        // profile tab and fetches its view again before it expects the logged-in page.
        main.findViewById(R.id.navigation_home).performClick();
        main.findViewById(R.id.navigation_profile).performClick();
        Wait.until(() -> true);
        profile = main.getSupportFragmentManager().findFragmentByTag("profile").getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_page_logged_in).getVisibility());

        profile.findViewById(R.id.icon_toolbar_left).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_question_message), ((TextView) question.findViewById(R.id.tv_dialog_title)).getText().toString());
        // Declining must leave the state at 1 and start no activity.
        question.findViewById(R.id.btn_dialog_no).performClick();
        assertEquals(1, new AppSettingsPref(main).loadUserState());
        assertNull(shadowOf(main).getNextStartedActivity());

        profile.findViewById(R.id.icon_toolbar_left).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals(0, new AppSettingsPref(main).loadUserState());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is tested as a single bit, so other flags on the intent may also
        // be set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * With the site unreachable, a failed sign-up and a failed log-in must each re-enable their
     * fields. A third log-in is left running while the activity is destroyed.
     */
    @Test
    public void aFailedSignUpOrLogInGivesTheFormBackAndLeavingMeanwhileIsQuiet() {
        profile.findViewById(R.id.btn_page_default).performClick();
        EditText username = profile.findViewById(R.id.signup_edt_username);
        EditText password = profile.findViewById(R.id.signup_edt_password);
        EditText email = profile.findViewById(R.id.signup_edt_email);
        username.setText("nima");
        password.setText("secret1");
        email.setText("nima@test.example");
        SiteServerListener.down();
        try {
            profile.findViewById(R.id.btn_signUp).performClick();
            // This wait can end only when every field is enabled again after the failure.
            Wait.until(() -> username.isEnabled() && password.isEnabled() && email.isEnabled());

            profile.findViewById(R.id.tv_page_sign_up).performClick();
            EditText login = profile.findViewById(R.id.login_edt_username);
            EditText loginPassword = profile.findViewById(R.id.login_edt_password);
            login.setText("sara@example.com");
            loginPassword.setText("sara1234");
            profile.findViewById(R.id.btn_login).performClick();
            Wait.until(() -> login.isEnabled() && loginPassword.isEnabled());

            profile.findViewById(R.id.btn_login).performClick();
            // The activity is destroyed while the log-in request is still running. The half-second
            // wait lets the failure arrive afterwards, and the test fails only if something throws
            // in that time.
            controller.pause().stop().destroy();
            long end = System.currentTimeMillis() + 500;
            Wait.until(() -> System.currentTimeMillis() > end);
        } finally {
            SiteServerListener.up();
        }
    }

    /**
     * Builds an HTTP Basic header value: name and password joined by a colon, then Base64-encoded,
     * so a and b give Basic YTpi. getBytes uses the platform charset, which matters for names that
     * are not ASCII.
     */
    private static String basic(String name, String password) {
        return "Basic " + java.util.Base64.getEncoder().encodeToString((name + ":" + password).getBytes());
    }
}
