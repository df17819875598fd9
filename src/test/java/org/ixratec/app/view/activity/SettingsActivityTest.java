/*
 * Covers the settings screen in both login states. When the user is logged in with seeded fields,
 * the edit panel shows, and saving new names must finish the screen and write the names to the
 * local DataBase and to the user's acf fields on the site, leaving the other fields such as
 * liked_musics unchanged. When no user is logged in, the panel is hidden, and the test checks
 * cache clearing, the notification settings shortcut and three site links.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.TestUser;
import org.ixratec.app.Wait;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void editedNamesAreSavedToTheSiteAndLocally() {
        Map<String, String> fields = new HashMap<>();
        fields.put("first_name", "Old");
        fields.put("last_name", "Name");
        fields.put("liked_musics", "0,1003");
        // Seeds liked_musics as well as the names so the save can be checked for keeping a field
        // it does not edit.
        TestUser user = TestUser.loggedIn(RuntimeEnvironment.getApplication(), fields);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_edit_user).getVisibility());
        // The username and email shown must match the logged-in user.
        assertEquals(user.name, ((TextView) settings.findViewById(R.id.tv_user_edit_username)).getText().toString());
        assertEquals(user.email, ((TextView) settings.findViewById(R.id.tv_user_edit_email)).getText().toString());
        EditText first = settings.findViewById(R.id.edt_user_edit_first_name);
        EditText last = settings.findViewById(R.id.edt_user_edit_last_name);
        assertEquals("Old", first.getText().toString());
        first.setText("Nima");
        last.setText("Sadeghi");

        settings.findViewById(R.id.btn_save_user_edit).performClick();
        // Waits for the screen to finish after the save before it reads the toast, the database
        // and the site.
        Wait.until(settings::isFinishing);
        assertEquals(settings.getString(R.string.update_success_message), Screens.toastText());
        User local = new DataBase(settings).getUser(user.id);
        assertEquals("Nima", local.getmUser_first_name());
        assertEquals("Sadeghi", local.getmUser_last_name());
        JsonObject acf = user.acf();
        assertEquals("Nima", acf.get("first_name").getAsString());
        assertEquals("Sadeghi", acf.get("last_name").getAsString());
        // A field the form does not show must survive the update unchanged.
        assertEquals("0,1003", acf.get("liked_musics").getAsString());
    }

    @Test
    public void clearCacheNotificationSettingsAndSiteLinks() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No user is logged in here, so the edit panel is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_edit_user).getVisibility());
        // Plants a file in the picasso-cache folder of the cache directory; clearing the cache
        // must delete it.
        File cached = new File(new File(settings.getCacheDir(), "picasso-cache"), "image");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        settings.findViewById(R.id.tv_clear_cash).performClick();
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.cach_cleared), Screens.toastText());

        settings.findViewById(R.id.tv_enable_notifications).performClick();
        Intent notifications = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, notifications.getAction());
        // The notification item opens this app's own system details page, addressed with a
        // package: URI.
        assertEquals(Uri.parse("package:" + settings.getPackageName()), notifications.getData());

        String site = settings.getString(R.string.website_full_url);
        int[] links = {R.id.tv_help, R.id.tv_about_us, R.id.tv_contact_us};
        String[] pages = {"/app-help", "/about", "/contact-us"};
        // Pairs each link view with its path by index (help, about, contact), each opened as a
        // VIEW of website_full_url plus that path.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            Intent link = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(site + pages[i]), link.getData());
        }
    }
}
