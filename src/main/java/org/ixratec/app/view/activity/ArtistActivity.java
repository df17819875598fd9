/*
 * Shows one artist's profile from values passed in the launching Intent and lets a signed-in user
 * toggle a bookmark on that artist. onCreate builds the helpers, then setupViews reads the extras
 * (including singerId) and fills the header, images and tab pager. Only after that, checkBookmark
 * compares singerId with the user's stored marked-artist list to set the button's first look. A
 * bookmark tap goes through onClick to bookmark, which rewrites the list and sends the user record
 * to the server; the local database and the button change only on a non-null reply. The toolbar's
 * option icon opens a popup whose items open or share artistLink.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.ArtistPagerAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.User;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the back icon, the option icon and the bookmark button, and as
 * the popup's menu listener, so both callbacks dispatch on the view or item id.
 */
public class ArtistActivity extends AppCompatActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "ArtistActivity";
    TextView tvNameEn;
    TextView tvNameKu;
    TextView tvStyle;
    ImageView ivProfile;
    ImageView ivCover;
    ImageView iconBack;
    ImageView iconOption;
    private Button btnBookmark;
    private ProgressBar progressBookmark;
    private int singerId;
    String nameKu;
    String nameEn;
    String imageUrl;
    String coverUrl;
    String artistLink;
    ArrayList<String> styles;
    private HelperMethods helper;
    private AppSettingsPref pref;
    /**
     * Set in bookmark before the request is sent and read in its callback to pick the button's
     * text and background, so it holds the intended state rather than a confirmed one.
     */
    private boolean isBookmarked = false;
    private DataBase dataBase;
    private User user;
    /**
     * Parsed form of the marked-artist string, rebuilt from the stored user on each check or
     * toggle.
     */
    private ArrayList<Integer> ids;
    private CustomToast customToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);
        helper = new HelperMethods();
        dataBase = new DataBase(this);
        pref = new AppSettingsPref(this);
        customToast = new CustomToast(this);
        setupViews();
        // Must follow setupViews, because that is where singerId is read from the Intent; before
        // that call it is still 0.
        checkBookmark();
    }

    private void checkBookmark() {
        // Only a signed-in state of 1 has a stored user to read; otherwise the button keeps its
        // layout default.
        if (pref.loadUserState() == 1) {
            user = dataBase.getUser(pref.loadCurrentUserId());
            // marked artists are stored as comma-separated ids
            String artistTemp = user.getmUser_marked_artist();
            // A user with no marked artists gets the placeholder "0", so the split below yields
            // one number to parse.
            if (artistTemp == null) {
                artistTemp = "0";
            }
            List<String> ids_temp_list = Arrays.asList(artistTemp.split(","));
            ids = new ArrayList<>();
            for (int i = 0; i < ids_temp_list.size(); i++) {
                ids.add(Integer.valueOf(ids_temp_list.get(i)));
            }
            // Only the bookmarked look is set here; the unmarked look is whatever the layout
            // declares.
            if (ids.contains(singerId)) {
                btnBookmark.setText(getResources().getString(R.string.bookmarked_text));
                btnBookmark.setBackground(getResources().getDrawable(R.drawable.selector_button_bookmarked));
            }
        }
    }

    private void setupViews() {
        tvNameKu = (TextView) findViewById(R.id.tv_toolbar_title);
        tvNameEn = (TextView) findViewById(R.id.tv_artist_name_english);
        tvStyle = (TextView) findViewById(R.id.tv_artist_styles);

        ivProfile = (ImageView) findViewById(R.id.iv_artist_image);
        ivCover = (ImageView) findViewById(R.id.iv_artist_cover);
        iconBack = (ImageView) findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);

        iconOption = (ImageView) findViewById(R.id.icon_toolbar_right);
        iconOption.setOnClickListener(this);

        btnBookmark = (Button) findViewById(R.id.btn_artist_bookmark);
        btnBookmark.setOnClickListener(this);
        progressBookmark = (ProgressBar) findViewById(R.id.progress_artist_bookmark);


        Intent intent = getIntent();
        // Falls back to 0 when the extra is missing.
        singerId = intent.getIntExtra("id", 0);
        nameKu = intent.getStringExtra("name_ku");
        nameEn = intent.getStringExtra("name_en");
        imageUrl = intent.getStringExtra("image_url");
        coverUrl = intent.getStringExtra("cover_url");
        artistLink = intent.getStringExtra("link");
        styles = intent.getStringArrayListExtra("styles");

        // Guards the toString below when the extra is absent; an empty list leaves just the fixed
        // prefix.
        if (styles == null) {
            styles = new ArrayList<>();
        }
        // Strips the list's brackets, so [Pop, Rock] becomes "Pop, Rock", placed after a fixed
        // prefix.
        String style = "هنرمند سبک " + styles.toString().replace("[", "").replace("]", "");

        tvNameKu.setText(nameKu);
        tvNameEn.setText(nameEn);
        tvStyle.setText(style);
        Picasso.get().load(imageUrl).transform(new CropCircleTransformation()).into(ivProfile);
        // A missing cover falls back to the app-wide default image; the profile image has no such
        // fallback.
        if (coverUrl == null) {
            coverUrl = App.DEFAULT_ARTIST_COVER_URL;
        }

        Picasso.get().load(coverUrl).into(ivCover);


        ViewPager viewPager = (ViewPager) findViewById(R.id.artist_viewPager);
        viewPager.setAdapter(new ArtistPagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side of the current tab alive instead of recreating them
        // on swipe.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.artist_tabLayout);
        tabLayout.setupWithViewPager(viewPager);


    }

    /**
     * Toggles singerId in the user's comma-separated marked list. It sends the user to the server
     * and saves locally once the server returns it. The button stays disabled until a callback
     * runs, so taps cannot overlap.
     */
    private void bookmark() {
        progressBookmark.setVisibility(View.VISIBLE);
        btnBookmark.setEnabled(false);
        user = dataBase.getUser(pref.loadCurrentUserId());
        String artistTemp = user.getmUser_marked_artist();
        if (artistTemp == null) {
            artistTemp = "0";
        }
        List<String> ids_temp_list = Arrays.asList(artistTemp.split(","));
        String result_ids;
        ids = new ArrayList<>();
        for (int i = 0; i < ids_temp_list.size(); i++) {
            ids.add(Integer.valueOf(ids_temp_list.get(i)));
        }
        // Removal path: a stored "0,3,7" with singerId 7 leaves [0, 3], which is rejoined as "0,3"
        // with no trailing comma.
        if (ids.contains(singerId)) {
            ids.remove(Integer.valueOf(singerId));
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                stringBuilder.append(ids.get(i));
                if (i != ids.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            result_ids = String.valueOf(stringBuilder);
            isBookmarked = false;
        } else {
            // Adding path appends to the raw string, so "0,3" with singerId 7 becomes "0,3,7" and
            // the placeholder 0 stays at the front.
            result_ids = artistTemp + "," + singerId;
            isBookmarked = true;
        }

        // The local record is written only when the server returns the updated user.
        user.setmUser_marked_artist(result_ids);

        // Copies every user field into the Acf object, so the update request carries the full
        // record and not just the changed list.
        User.Acf acf = new User.Acf();
        acf.setFirstName(user.getmUser_first_name());
        acf.setLastName(user.getmUser_last_name());
        acf.setLikedMusics(user.getmUser_liked_musics());
        acf.setLikedVideos(user.getmUser_liked_videos());
        acf.setLikedAlbums(user.getmUser_liked_albums());
        acf.setPlaylists(user.getmUser_playlist());
        acf.setMarkedArtists(user.getmUser_marked_artist());

        user.setFields(acf);

        // Builds the Basic auth header from the username and password in the locally stored user.
        String basicAuth = helper.createAuthHeader(user.getmUser_username(), user.getmUser_password());

        helper.getApiService(App.BASE_URL_ACF).updateUserAcf(basicAuth, pref.loadCurrentUserId(), user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBookmark.setVisibility(View.GONE);
                btnBookmark.setEnabled(true);
                // A null body counts as failure: the database keeps the old list and the button
                // keeps its old look, though the in-memory user still holds the edited list.
                if (response.body() != null) {
                    dataBase.updateUser(user);

                    if (isBookmarked) {
                        btnBookmark.setText(getResources().getString(R.string.bookmarked_text));
                        btnBookmark.setBackground(getResources().getDrawable(R.drawable.selector_button_bookmarked));
                    } else {
                        btnBookmark.setText(getResources().getString(R.string.bookmark_text));
                        btnBookmark.setBackground(getResources().getDrawable(R.drawable.selector_button_bookmark));
                    }


                } else {
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                progressBookmark.setVisibility(View.GONE);
                // Re-enabling lets the user retry; the next tap rereads the unchanged database
                // record.
                btnBookmark.setEnabled(true);
                customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_artist_bookmark:
                // Signed-out users get the login dialog instead of a bookmark request.
                if (pref.loadUserState() == 1) {
                    bookmark();
                } else {
                    new DialogLogin(this).show();
                }
                break;
            case R.id.icon_toolbar_left:
                finish();
                break;
            case R.id.icon_toolbar_right:
                helper.showPopup(this, this, R.menu.popup_menu_playlist_activity, iconOption);
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_item_link:
                helper.openWeblink(this, artistLink);
                break;
            case R.id.popup_item_share:
                helper.shareLink(this, artistLink, "دانلود آهنگ های " + nameKu);
                break;
        }
        // Returns true for every item, including unmatched ids, marking the click as handled.
        return true;
    }
}
