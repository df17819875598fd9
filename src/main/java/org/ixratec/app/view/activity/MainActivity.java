/*
 * Hosts the five bottom-navigation tabs as fragments inside one container and switches tabs by
 * hiding the active fragment and showing the chosen one, tracking the shown one in activeFragment.
 * Home, search and profile are added in onCreate; playlist and artist are added on their first
 * selection. A connectivity receiver, registered in onStart and unregistered in onStop, shows an
 * indefinite snackbar while offline and dismisses it when a connection returns. onStart and
 * onDestroy record whether this activity is alive in preferences, and the back key exits only when
 * pressed twice within two seconds.
 */
package org.ixratec.app.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.fragment.ArtistFragment;
import org.ixratec.app.view.fragment.HomeFragment;
import org.ixratec.app.view.fragment.PlaylistFragment;
import org.ixratec.app.view.fragment.ProfileFragment;
import org.ixratec.app.view.fragment.SearchFragment;

public class MainActivity extends AppCompatActivity {
    private BottomNavigationViewEx bottomNav;
    private AppSettingsPref pref;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private ImageView ivBackground;
    private ConnectivityListener connectivityListener;
    /**
     * Set once the playlist or artist fragment has been added, so later selections only show it
     * instead of adding it to the container a second time.
     */
    private boolean isLoadedPlaylistFragment = false, isLoadedArtistFragment = false;
    private static final String TAG = "MainActivity" ;
    /**
     * Each fragment instance is created once per activity and reused across tab switches, so its
     * state survives while it is hidden.
     */
    final Fragment fHome = new HomeFragment(); final Fragment fPlaylist = new PlaylistFragment();final Fragment fArtist = new ArtistFragment();final Fragment fSearch = new SearchFragment();final Fragment fProfile = new ProfileFragment();
    /**
     * activeFragment starts as home because home is the only fragment added without hide in
     * onCreate; doubleBackToExit is armed by the first back press.
     */
    final FragmentManager fm = getSupportFragmentManager();Fragment activeFragment = fHome;Boolean doubleBackToExit=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are built anew below, so nothing saved before a recreation (fragments, selected
        // tab) is restored over them.
        if (savedInstanceState != null) savedInstanceState.clear();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        pref = new AppSettingsPref(this);
        coordinatorLayout = findViewById(R.id.coordinator_home);
        AppSettingsPref pref = new AppSettingsPref(this);

        // Profile and search are added hidden, then home is added visible, so home is the first
        // tab seen and search and profile can later be switched to with show alone.
        fm.beginTransaction().add(R.id.frame_container, fProfile,"profile").hide(fProfile).commit();
        fm.beginTransaction().add(R.id.frame_container, fSearch,"Search").hide(fSearch).commit();
        fm.beginTransaction().add(R.id.frame_container, fHome,"home").commit();
        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.enableAnimation(false);
        bottomNav.enableShiftingMode(false);
        bottomNav.enableItemShiftingMode(false);
        bottomNav.setLargeTextSize(11);
        bottomNav.setSmallTextSize(11);
        // Each selection is routed to navListener, which swaps the fragment and the icon.
        bottomNav.setOnNavigationItemSelectedListener(navListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectivityListener = new ConnectivityListener();
        // The receiver is registered here and removed in onStop, so it only reacts while the
        // activity is started; registering also delivers the current state, raising the snackbar
        // at once when offline.
        registerReceiver(connectivityListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        Log.d(TAG, "main activirt started");
        // Set to true on every start and only set to false in onDestroy, so it stays true while
        // the activity is merely stopped.
        pref.storeMainActivityState(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(connectivityListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "main activirt destroid");
        pref.storeMainActivityState(false);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Every tab icon is reset to its unselected drawable first, so after the
                    // switch below only the chosen item carries its filled icon.
                    Menu menu = bottomNav.getMenu();
                    MenuItem home = menu.findItem(R.id.navigation_home);
                    MenuItem playlist = menu.findItem(R.id.navigation_playlist);
                    MenuItem artist = menu.findItem(R.id.navigation_artist);
                    MenuItem search = menu.findItem(R.id.navigation_search);
                    MenuItem profile = menu.findItem(R.id.navigation_profile);

                    home.setIcon(R.drawable.ic_action_home_empty);
                    playlist.setIcon(R.drawable.ic_action_playlist_archive_empty);
                    artist.setIcon(R.drawable.ic_action_microphone_empty);
                    search.setIcon(R.drawable.ic_action_search);
                    profile.setIcon(R.drawable.ic_action_user_empty);

                    // The keyboard is closed when leaving the search tab, since the search
                    // fragment may still hold focus.
                    if (activeFragment==fSearch) new HelperMethods().hideKeyboard(MainActivity.this);
                    switch (item.getItemId()) {
                        case R.id.navigation_home:
                            fm.beginTransaction().hide(activeFragment).show(fHome).commit();
                            activeFragment = fHome;
                            item.setIcon(R.drawable.ic_action_home_fill);
                            break;

                        case R.id.navigation_playlist:
                            // First selection adds the fragment, which is visible once added, and
                            // hides the current one in the same transaction; later selections use
                            // hide and show.
                            if (isLoadedPlaylistFragment)
                                fm.beginTransaction().hide(activeFragment).show(fPlaylist).commit();
                            else {
                                fm.beginTransaction().add(R.id.frame_container, fPlaylist, "Playlist").hide(activeFragment).commit();
                                isLoadedPlaylistFragment = true;
                            }
                            activeFragment = fPlaylist;
                            item.setIcon(R.drawable.ic_action_playlist_archive_fill);
                            break;

                        case R.id.navigation_artist:
                            if (isLoadedArtistFragment)
                                fm.beginTransaction().hide(activeFragment).show(fArtist).commit();
                            else {
                                fm.beginTransaction().add(R.id.frame_container, fArtist, "Artist").hide(activeFragment).commit();
                                isLoadedArtistFragment = true;
                            }
                            activeFragment = fArtist;
                            item.setIcon(R.drawable.ic_action_microphone_fill);
                            break;

                        case R.id.navigation_search:
                            fm.beginTransaction().hide(activeFragment).show(fSearch).commit();
                            activeFragment = fSearch;
                            item.setIcon(R.drawable.ic_action_search_bold);
                            break;

                        case R.id.navigation_profile:
                            // Detach/attach forces the profile fragment to rebuild its view
                            fm.beginTransaction().detach(fProfile).attach(fProfile).hide(activeFragment).show(fProfile).commit();
                            activeFragment = fProfile;
                            item.setIcon(R.drawable.ic_action_user_fill);
                            break;
                    }
                    return true;
                }
            };

    @Override
    public void onBackPressed() {
        // The first press only arms the flag and shows a toast; the flag is reset after two
        // seconds, so only a back press within them finishes and exits the process.
        if (doubleBackToExit){super.onBackPressed();System.exit(0);}
        doubleBackToExit =true;new CustomToast(this).makeDefaultToast("برای خروج دوباره کلیک کنید", R.drawable.ic_action_warning_empty, R.color.colorOrange,Toast.LENGTH_LONG);
        // Posted on the navigation view's handler, this resets the flag after 2000 ms, so a second
        // press later than that just arms it again.
        bottomNav.postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExit = false;
            }
        }, 2000);
    }

    // Shows a persistent snackbar while the device is offline
    private class ConnectivityListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A connecting network counts as online, and no active network counts as offline.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                if (snackbar != null){
                    snackbar.dismiss();
                }
            }
            else {
                // A new snackbar is built on every offline broadcast and stored in the field, so
                // the next online broadcast dismisses the most recent one.
                snackbar = Snackbar.make(coordinatorLayout, "دسترسی به اینترنت ندارید، اینترنت خود را بررسی کنید. ", Snackbar.LENGTH_INDEFINITE);
                View snackBarView = snackbar.getView();
                TextView textView = (TextView) snackBarView.findViewById(R.id.snackbar_text);
                snackbar.show();
            }
        }
    }
}
