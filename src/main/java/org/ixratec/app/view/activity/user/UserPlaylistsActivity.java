/*
 * Shows the current user's playlists from the local database in a two-column grid, and lets the
 * user create playlists or add one track to a playlist. setupViews builds the adapter and reads
 * the "addMusic" extra; onItemClickListener then either opens a playlist or, in add mode, appends
 * the track id to that playlist's comma-separated list. After a change, the whole playlist set is
 * serialized to JSON and sent to the server with updateUserPlaylistInServer, whose reply is stored
 * back on the local user. onResume reloads the list so edits made in other screens appear here.
 */
package org.ixratec.app.view.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.userPlaylist.UserPlaylistsAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPlaylistsActivity extends AppCompatActivity
        implements View.OnClickListener, UserPlaylistsAdapter.OnRecyclerViewItemClickListener {

    private static final String TAG = "UserPlaylistsActivity";

    //Declaring views and helpers
    ImageView ivBackground, iconBack, iconAdd;
    TextView tvTitle, tvMusicCount;
    EditText edtPlaylistName;
    Button btnAdd;
    /**
     * The launching intent, kept so a later item click can read the "music_id" extra.
     */
    private Intent musicIntent;
    private AppSettingsPref pref;
    private DataBase dataBase;
    private HelperMethods helper;
    private CustomToast customToast;
    private Dialog dialog;
    private ApiService apiService;
    private List<UserPlaylist> playlists;
    private UserPlaylistsAdapter adapter;
    LinearLayout noPlaylistContainer;
    //if true, the activity was opened to add a music to a playlist
    boolean addMusic = false;
    /**
     * Reset at the start of each item click, so a warning from an earlier click does not block the
     * next add.
     */
    boolean alreadyExists = false;

    @Override
    protected void onResume() {
        // onResume runs after onCreate, so the adapter that setupViews built already exists here.
        super.onResume();
        //reload the playlists when getting back to this activity
        adapter.setNewListData(dataBase.getPlaylistsByUserId(pref.loadCurrentUserId()));
        if (adapter.getItemCount() < 1) noPlaylistContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_playlists);

        // These helpers must exist before setupViews, which reads preferences and the database and
        // builds the API service.
        pref = new AppSettingsPref(this);
        dataBase = new DataBase(this);
        customToast = new CustomToast(this);
        helper = new HelperMethods();

        setupViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The toolbar icon, the add button and the dialog's create button all use this
            // activity as their listener, so their clicks are routed here by view id.
            case R.id.icon_toolbar_left:
                finish();
                break;

            case R.id.icon_toolbar_right:
                showDialog();
                break;

            case R.id.btn_add_new_playlist:
                showDialog();
                break;

            case R.id.btn_create_playlist:
                createPlaylist();
                break;
        }
    }

    @Override
    public void onItemClickListener(int playlistId) {
        alreadyExists = false;
        if (addMusic) {
            // If the extra is missing, the id falls back to 0.
            final int musidId = musicIntent.getIntExtra("music_id", 0);
            UserPlaylist userPlaylist = dataBase.getPlaylistById(playlistId);

            String musicsId = userPlaylist.getMusicsId();
            // A playlist made by createPlaylist has no ids yet, so this gives a starting list of
            // "0"; adding track 42 then stores "0,42".
            if (musicsId == null) musicsId = "0";
            //music ids are stored as a comma separated list
            String[] idStrings = musicsId.split(",");

            // The check compares text, so for a stored list "3,17" track 17 matches, while track
            // 42 does not and the list becomes "3,17,42".
            boolean isExists = Arrays.asList(idStrings).contains(Integer.valueOf(musidId).toString());

            if (isExists) {
                customToast.makeDefaultToast(getResources().getString(R.string.already_exist_music_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorOrangeLight,
                        Toast.LENGTH_SHORT);
                // When the track is a duplicate, a warning is shown, nothing is saved and the
                // screen stays open so another playlist can be chosen.
                alreadyExists = true;
            }

            if (!alreadyExists) {
                userPlaylist.setMusicsId(musicsId + "," + musidId);
                dataBase.updatePlaylist(userPlaylist);
                customToast.makeDefaultToast(getResources().getString(R.string.added_to_playlist_message),
                        R.drawable.ic_action_check_empty,
                        R.color.colorSuccess,
                        Toast.LENGTH_SHORT);

                updateUserPlaylistInServer(new Gson()
                        .toJson(dataBase.getPlaylistsByUserId(pref.loadCurrentUserId())));
                // The activity closes right after the sync is queued. The request does not wait
                // for a response; its result updates the local user's playlists.
                finish();
            }

        } else {
            // In normal mode a click opens the chosen playlist's own screen, identified by the
            // "playlist_id" extra.
            Intent intent = new Intent(UserPlaylistsActivity.this, UserPlaylistActivity.class);
            intent.putExtra("playlist_id", playlistId);
            startActivity(intent);
        }

    }

    private void setupViews() {
        //setting up views
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);
        iconAdd = findViewById(R.id.icon_toolbar_right);
        iconAdd.setOnClickListener(this);
        iconAdd.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_add));
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("پلی لیست های شما");
        tvMusicCount = findViewById(R.id.tv_user_playlist_count);
        btnAdd = findViewById(R.id.btn_add_new_playlist);
        btnAdd.setOnClickListener(this);
        ivBackground = findViewById(R.id.iv_background);
        noPlaylistContainer = findViewById(R.id.no_playlist_container);

        // The background is the image URL stored in preferences, blurred with the app-wide radius.
        Picasso.get()
                .load(pref.loadBackground())
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS, 1))
                .into(ivBackground);

        apiService = helper.getApiService(App.BASE_URL_ACF);

        playlists = dataBase.getPlaylistsByUserId(pref.loadCurrentUserId());

        // A null result becomes an empty list so the adapter always has a list to hold.
        if (playlists == null) {
            playlists = new ArrayList<>();
        } else {
            noPlaylistContainer.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView_user_playlist);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new UserPlaylistsAdapter(playlists, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The empty-state panel appears only when the adapter holds no playlists.
        if (adapter.getItemCount() < 1) noPlaylistContainer.setVisibility(View.VISIBLE);

        musicIntent = getIntent();
        addMusic = musicIntent.getBooleanExtra("addMusic", false);

        // In add mode the title is replaced with a shorter prompt in smaller text, and item clicks
        // add the track instead of opening the playlist.
        if (addMusic) {
            tvTitle.setText(R.string.activity_user_playlist_title_forwarded);
            tvTitle.setTextSize(15);
        }
    }

    private void showDialog() {
        //settings up custom dialog
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_create_playlist);
        // The transparent window background lets the layout's own background shape show instead of
        // the default dialog frame.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        edtPlaylistName = dialog.findViewById(R.id.edt_playlist_name);
        final Button btnCreate = dialog.findViewById(R.id.btn_create_playlist);
        final ImageView imCLose = dialog.findViewById(R.id.icon_dialog_close);
        // The create button reports to this activity's onClick, which calls createPlaylist.
        btnCreate.setOnClickListener(this);

        imCLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    private void createPlaylist() {

        // If the helper reports the name field empty, nothing is created and the dialog stays
        // open.
        if (!helper.isEmpty(edtPlaylistName)) {
            // A new playlist starts with no music ids; onItemClickListener handles that null when
            // the first track is added.
            dataBase.createPlaylist(edtPlaylistName.getText().toString(), null,
                    pref.loadCurrentUserId());
            customToast.makeDefaultToast(getResources().getString(R.string.playlist_created_message),
                    R.drawable.ic_action_check_empty,
                    R.color.colorSuccess,
                    Toast.LENGTH_SHORT);

            // The grid is reloaded from the database, so the new playlist appears and the
            // empty-state panel can be hidden.
            adapter.setNewListData(dataBase.getPlaylistsByUserId(pref.loadCurrentUserId()));
            noPlaylistContainer.setVisibility(View.GONE);

            dialog.dismiss();

            // The playlists field is refreshed as well, so it matches what is sent to the server.
            playlists = dataBase.getPlaylistsByUserId(pref.loadCurrentUserId());

            updateUserPlaylistInServer(new Gson().toJson(playlists));
        }

    }

    private void updateUserPlaylistInServer(String userPlaylists) {
        // The request carries the user's other custom fields copied from the local record, with
        // only the playlists value replaced by the given JSON.
        User user = dataBase.getUser(pref.loadCurrentUserId());
        User.Acf acf = new User.Acf();
        acf.setFirstName(user.getmUser_first_name());
        acf.setLastName(user.getmUser_last_name());
        acf.setLikedMusics(user.getmUser_liked_musics());
        acf.setLikedVideos(user.getmUser_liked_videos());
        acf.setLikedAlbums(user.getmUser_liked_albums());
        acf.setMarkedArtists(user.getmUser_marked_artist());
        acf.setPlaylists(userPlaylists);
        user.setFields(acf);

        // The request is authorized with the username and password stored on the local user
        // record.
        String authHeader = helper.createAuthHeader(user.getmUser_username(), user.getmUser_password());
        Call<User> call = apiService.updateUserAcf(authHeader, pref.loadCurrentUserId(), user);

        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // Only a reply with a body is applied: the playlists string the server returns
                // replaces the one on the local user. A failed request is only logged, so local
                // playlist data stays as it was.
                if (response.body() != null) {
                    User user = dataBase.getUser(pref.loadCurrentUserId());
                    user.setmUser_playlist(response.body().getAcf().getPlaylists());
                    dataBase.updateUser(user);
                }
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }
}
