/*
 * Checks the main screen's bottom navigation, its tabs after recreation, and its offline snackbar
 * under Robolectric. Tabs are fragments found by tag in the support fragment manager, and a tab
 * counts as shown when it is added and not hidden. The main looper is idled after each click so
 * fragment transactions commit before anything is checked. Back is pressed twice, the second time
 * under a temporary SecurityManager that turns System.exit into an exception and records the exit
 * status. The network test swaps the shadow ConnectivityManager's active network and sends the
 * connectivity broadcast by hand.
 */
package org.ixratec.app.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomNavigationSwitchesTabsAndBackTwiceExits() {
        MainActivity main = Screens.launch();
        FragmentManager fm = main.getSupportFragmentManager();
        Menu menu = ((com.google.android.material.bottomnavigation.BottomNavigationView)
                main.findViewById(R.id.bottom_navigation)).getMenu();

        // Each row holds an item id, the fragment tag that must then be the only one shown, and
        // the icon resource that item must show. Playlist comes first and last, so the last visit
        // checks a tab that already exists.
        Object[][] tabs = {
                {R.id.navigation_playlist, "Playlist", R.drawable.ic_action_playlist_archive_fill},
                {R.id.navigation_artist, "Artist", R.drawable.ic_action_microphone_fill},
                {R.id.navigation_search, "Search", R.drawable.ic_action_search_bold},
                {R.id.navigation_profile, "profile", R.drawable.ic_action_user_fill},
                {R.id.navigation_home, "home", R.drawable.ic_action_home_fill},
                {R.id.navigation_playlist, "Playlist", R.drawable.ic_action_playlist_archive_fill},
        };
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            // Idling the main looper commits the tab switch before the fragments are inspected.
            shadowOf(Looper.getMainLooper()).idle();
            for (String tag : new String[]{"home", "Playlist", "Artist", "Search", "profile"}) {
                Fragment fragment = fm.findFragmentByTag(tag);
                // Exactly one of the five tags must be shown after each click: the one named in
                // the row.
                boolean shown = fragment != null && fragment.isAdded() && !fragment.isHidden();
                assertEquals(tag + " after " + tab[1], tag.equals(tab[1]), shown);
            }
            assertEquals(tab[1] + " icon", (int) (Integer) tab[2], iconRes(menu.findItem((Integer) tab[0]).getIcon()));
            // Home's icon is the filled one only when home is the clicked tab; after any other tab
            // it is the empty one.
            assertEquals(expectedHomeIcon(tab),
                    iconRes(menu.findItem(R.id.navigation_home).getIcon()));
        }
        // The playlist tab is added once and then only shown again.
        assertEquals(1, fm.getFragments().stream().filter(f -> "Playlist".equals(f.getTag())).count());

        // The first Back only warns, the second exits.
        main.onBackPressed();
        assertEquals("برای خروج دوباره کلیک کنید", Screens.toastText());
        assertFalse(main.isFinishing());

        // The current manager is kept so the finally can put it back whatever happens.
        SecurityManager before = System.getSecurityManager();
        // A one-element array lets the anonymous class record the exit code.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exit is intercepted while this manager
            // is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            main.onBackPressed();
            fail("the second Back should exit");
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            System.setSecurityManager(before);
        }
        // The second Back must have exited with status 0 and left the activity finishing.
        assertEquals(0, status[0]);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedMainHoldsEachTabOnceAndShowsTheSelectedOne() {
        // The intent from Screens.launch is reused so the rebuilt activity starts the same way.
        Intent intent = Screens.launch().getIntent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controller.get().findViewById(R.id.navigation_playlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        MainActivity main = controller.get();
        int selected = ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId();
        // After recreation exactly one tab is shown, home or Playlist depending on the selected
        // item; shownTabs also fails if any tag is held twice.
        assertEquals(Collections.singletonList(selected == R.id.navigation_home ? "home" : "Playlist"), shownTabs(main));
        main.findViewById(R.id.navigation_artist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Artist"), shownTabs(main));
    }

    @Test
    public void offlineSnackbarShowsUntilTheNetworkIsBack() {
        MainActivity main = Screens.launch();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ViewGroup coordinator = main.findViewById(R.id.coordinator_home);
        assertNull(snackbarText(coordinator));

        // A null active network is the offline state the receiver reacts to.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One second of looper time lets the broadcast be handled and the snackbar appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("دسترسی به اینترنت ندارید، اینترنت خود را بررسی کنید. ", snackbarText(coordinator));

        // Indefinite: still there later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(snackbarText(coordinator) != null);

        shadowOf(cm).setActiveNetworkInfo(online);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two seconds gives the snackbar time to be dismissed once the network is back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(snackbarText(coordinator));
    }

    /** Tags of the shown tab fragments, checking that no tab is held twice. */
    private static List<String> shownTabs(MainActivity main) {
        List<String> shown = new ArrayList<>();
        Set<String> tags = new HashSet<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Set.add returns false for a tag already seen, which fails with the duplicated tag.
            assertTrue("two of " + f.getTag(), tags.add(f.getTag()));
            if (!f.isHidden()) shown.add(f.getTag());
        }
        return shown;
    }

    private static int expectedHomeIcon(Object[] tab) {
        return (Integer) tab[0] == R.id.navigation_home ? R.drawable.ic_action_home_fill : R.drawable.ic_action_home_empty;
    }

    /**
     * Robolectric's shadow reports the resource id each drawable was created from, so icons
     * compare as ids.
     */
    private static int iconRes(Drawable icon) {
        return shadowOf(icon).getCreatedFromResId();
    }

    /**
     * Returns null when the coordinator holds no snackbar text view, which is how "no snackbar" is
     * detected.
     */
    private static String snackbarText(ViewGroup coordinator) {
        View text = coordinator.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
