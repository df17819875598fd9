/*
 * Shows the songs of one locally stored playlist and keeps its song list in step with the local
 * database and the server. chackMusics reads the playlist id from the intent and splits the stored
 * comma-separated song ids into ids and pageIds. getMusics then fetches songs ten per page and
 * appends them to musics, which the adapter shows. A row removal, clear or delete first writes the
 * change to the database, then updatePlaylistInServer sends every playlist of the current user as
 * JSON and stores the playlists the server returns. The popup menu, dialog buttons and row icons
 * all call back into this activity.
 */
package org.ixratec.app.view.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.userPlaylist.UserPlaylistMusicsAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPlaylistActivity extends AppCompatActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, UserPlaylistMusicsAdapter.OnRecyclerViewItemClickListener {

    private static final String TAG = "UserPlaylistActivity";
    /**
     * Id of the playlist shown, from the "playlist_id" extra; 0 when the extra is missing.
     */
    int playlistId ;
    private CustomToast customToast;


    private UserPlaylist playlist;
    private String musicsStr;
    private String playlistImageUrl;
    /**
     * The adapter is given this same list object, so appends and removals show only after
     * notifyDataSetChanged.
     */
    private List<Music> musics = new ArrayList<>();
    /**
     * Song ids still in the playlist; a removal changes this list, and it is joined back into the
     * stored comma string.
     */
    private List<Integer> ids = new ArrayList<>();
    // The ids the pages are read from. A removal leaves them whole, so later pages do not shift.
    private List<Integer> pageIds = new ArrayList<>();
    /**
     * Next page to ask for, starting at 1; it grows only after a reply with a body, so a failed
     * page is asked for again.
     */
    private int pageIndex = 1;
    private UserPlaylistMusicsAdapter adapter;
    private HelperMethods helper;
    private DataBase dataBase;
    private AppSettingsPref pref;
    private ApiService apiService;
    ImageView ivBackground;
    ImageView iconBack;
    ImageView iconOption;
    ImageView iconRemove;
    TextView tvPlaylistName;
    TextView tvNoMusicMessage;
    private ProgressBar progressBar;
    private ProgressBar progressLoadMore;
    private ImageView btnLoadMore;
    /**
     * Row views and position of the last removal tap, read by updatePlaylistInServer when it sends
     * that removal.
     */
    private ProgressBar itemProgress;
    private int position;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_playlist);
        dataBase = new DataBase(this);
        pref = new AppSettingsPref(this);
        helper = new HelperMethods();
        customToast = new CustomToast(this);
        apiService = helper.getApiService(App.BASE_URL);
        //getting views
        setupViews();
        //setup recyclerView
        setupRecycler();
        //cheking playlist
        chackMusics();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the playlist so a name changed in the edit screen shows on return; it also runs
        // right after onCreate.
        playlist = dataBase.getPlaylistById(playlistId);
        tvPlaylistName.setText(playlist.getName());
    }

    private void setupViews() {
        progressBar = findViewById(R.id.progress_user_playlist);
        progressLoadMore = findViewById(R.id.progress_load_more);
        btnLoadMore = findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
        ivBackground = findViewById(R.id.iv_background);
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconOption = findViewById(R.id.icon_toolbar_right);
        tvPlaylistName = findViewById(R.id.tv_toolbar_title);
        tvNoMusicMessage = findViewById(R.id.tv_no_music_message);
        iconOption.setOnClickListener(this);
        iconBack.setOnClickListener(this);
        // Loads the saved background and blurs it into the backdrop view.
        Picasso.get().load(pref.loadBackground()).transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS, 1)).into(ivBackground);
    }

    private void setupRecycler() {
        adapter = new UserPlaylistMusicsAdapter(musics, this);
        adapter.setListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_user_playlist_musics);
        LinearLayoutManager verticalLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(verticalLayout);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must run after setupViews, since it sets the title and message views. A null or "0" string
     * means an empty playlist. Otherwise "12, 7,30" splits on commas with any spaces around them
     * into ids [12, 7, 30], which pageIds copies before the first page is fetched. A part that is
     * not a number makes Integer.valueOf throw NumberFormatException.
     */
    private void chackMusics() {
        Intent intent = getIntent();
        playlistId = intent.getIntExtra("playlist_id", 0);
        playlist = dataBase.getPlaylistById(playlistId);
        tvPlaylistName.setText(playlist.getName());
        musicsStr = playlist.getMusicsId();
        if (musicsStr != null) {
            if (!musicsStr.equals("0")) {
                List<String> originalList = Arrays.asList(musicsStr.split("\\s*,\\s*"));
                if (originalList.size() != 0) {
                    for (int i = 0; i < originalList.size(); i++) {
                        ids.add(Integer.valueOf(originalList.get(i)));

                    }
                }
                pageIds.addAll(ids);
                getMusics();
            } else {
                tvNoMusicMessage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            tvNoMusicMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * Asks for page pageIndex of pageIds with ten songs per page. It reads pageIds rather than
     * ids, so a removed song does not pull later songs into an earlier page. Each returned song
     * goes through helper.addResponseToMusic before it is appended.
     */
    private void getMusics() {
        Call<List<Music>> listCall = apiService.getMusicListByIds(pageIds, pageIndex, 10);
        listCall.enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Advanced before the size check, so the next load-more tap asks for the
                    // following page.
                    pageIndex++;
                    for (int i = 0; i < response.body().size(); i++) {
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        musics.add(music);
                    }
                    // Shows or hides the load-more button by whether a full page came back.
                    checkResponseSize(response.body().size());
                    adapter.notifyDataSetChanged();
                    //get playlist image
                    if (!musics.isEmpty()) {
                        // The cover of the last loaded song becomes the playlist image and is
                        // saved. The playlist is read again first, so the write starts from the
                        // stored row.
                        playlistImageUrl = musics.get(musics.size() - 1).getmMusicCoverUrl();
                        playlist = dataBase.getPlaylistById(playlistId);
                        playlist.setImageUrl(playlistImageUrl);
                        dataBase.updatePlaylist(playlist);
                    }
                } else {
                    // The load-more button comes back, so the page can be asked for again.
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                // pageIndex is unchanged here, so tapping the button again retries the same page.
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                new CustomToast(UserPlaylistActivity.this).makeDefaultToast(getResources().getString(R.string.null_response_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_toolbar_right:
                helper.showPopup(this, this, R.menu.popup_menu_user_playlist_options, iconOption);
                break;
            case R.id.icon_toolbar_left:
                finish();
                break;
            case R.id.iv_load_more:
                // The spinner stays until getMusics's reply or failure sets the button back.
                progressLoadMore.setVisibility(View.VISIBLE);
                btnLoadMore.setVisibility(View.INVISIBLE);
                getMusics();
                break;
        }
    }

    @Override
    public void onRecyclerItemIconClickListener(int musicId, int position, ProgressBar progressBar, ImageView view) {
        this.itemProgress = progressBar;
        this.position = position;
        this.iconRemove = view;
        progressBar.setVisibility(View.VISIBLE);
        view.setVisibility(View.GONE);
        // Integer.valueOf makes this remove the value rather than the entry at that index; only
        // the first copy of a repeated id goes.
        ids.remove(Integer.valueOf(musicId));
        StringBuilder strbul = new StringBuilder();

        for (Iterator<Integer> it = ids.iterator(); it.hasNext(); ) {
            strbul.append(it.next());
            if (it.hasNext()) {
                strbul.append(",");
            }
        }
        strbul.toString();
        Log.d(TAG, "strbul: " + strbul);
        // "0" marks an empty playlist
        playlist.setMusicsId(ids.isEmpty() ? "0" : strbul.toString());
        dataBase.updatePlaylist(playlist);
        updatePlaylistInServer("remove");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.p_playlist_edit:
                Intent intent = new Intent(this, UserPlaylistEditActivity.class);
                intent.putExtra("id", playlistId);
                startActivity(intent);

                break;
            case R.id.p_playlist_clear:
                showDialog("clear");
                break;
            case R.id.p_playlist_delete:
                showDialog("delete");
                break;
        }
        return true;
    }

    /**
     * Rereads the playlist and acts only when it holds songs, so clearing an empty playlist sends
     * nothing to the server. All three lists are emptied, so a later page request has no ids.
     */
    private void clearPlaylist() {
        playlist = dataBase.getPlaylistById(playlistId);
        musicsStr = playlist.getMusicsId();
        if (musicsStr != null) {
            if (!musicsStr.equals("0")) {
                playlist.setMusicsId("0");
                dataBase.updatePlaylist(playlist);
                musics.clear();
                ids.clear();
                pageIds.clear();
                adapter.notifyDataSetChanged();
                btnLoadMore.setVisibility(View.INVISIBLE);
                tvNoMusicMessage.setVisibility(View.VISIBLE);
                updatePlaylistInServer("clear");
            }
        }

    }

    /**
     * Deletes locally before the server call; the activity closes only when the server replies
     * with a body.
     */
    private void deletePlaylist() {
        musics.clear();
        adapter.notifyDataSetChanged();
        dataBase.deletePlalystById(playlistId);
        updatePlaylistInServer("delete");
    }

    /**
     * Sends the user's whole field set, with every playlist of the user read fresh from the
     * database as JSON, so the local change must be saved before this call. type is "remove",
     * "clear" or "delete" and picks the message and the row work done on reply. It uses the ACF
     * base URL, not the one the songs come from.
     */
    private void updatePlaylistInServer(String type) {
        ApiService apiService = helper.getApiService(App.BASE_URL_ACF);
        // A removal's song and row views are kept here: another tap before the reply sets the
        // fields again.
        final Music removed = type.equals("remove") ? musics.get(position) : null;
        final ProgressBar rowProgress = itemProgress;
        final ImageView rowIcon = iconRemove;
        if (!type.equals("remove")) {
            // A removal shows only its row spinner, not the page one.
            progressBar.setVisibility(View.VISIBLE);
        }
        User user = dataBase.getUser(pref.loadCurrentUserId());
        List<UserPlaylist> playlists = dataBase.getPlaylistsByUserId(pref.loadCurrentUserId());
        String playlistsJson = new Gson().toJson(playlists);
        String authHeader = helper.createAuthHeader(user.getmUser_username(), user.getmUser_password());
        // The other user fields are copied from the stored user, so the update sends them
        // unchanged.
        User.Acf acf = new User.Acf();
        acf.setFirstName(user.getmUser_first_name());
        acf.setLastName(user.getmUser_last_name());
        acf.setLikedMusics(user.getmUser_liked_musics());
        acf.setLikedVideos(user.getmUser_liked_videos());
        acf.setLikedAlbums(user.getmUser_liked_albums());
        acf.setMarkedArtists(user.getmUser_marked_artist());
        acf.setPlaylists(playlistsJson);
        user.setFields(acf);
        Call<User> call = apiService.updateUserAcf(authHeader, pref.loadCurrentUserId(), user);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // On a reply with a body, the playlists the server returns replace the stored
                // user's playlist field.
                if (response.body() != null) {
                    User user = dataBase.getUser(pref.loadCurrentUserId());
                    user.setmUser_playlist(response.body().getAcf().getPlaylists());
                    dataBase.updateUser(user);
                    if (type.equals("clear")) {
                        customToast.makeDefaultToast(getResources().getString(R.string.playlist_cleared_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_SHORT);
                    } else if (type.equals("delete")) {
                        customToast.makeDefaultToast(getResources().getString(R.string.playlist_deleted_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_SHORT);
                        finish();
                    } else if (type.equals("remove")) {
                        // The song is removed by the kept object, not by position, so earlier
                        // removals that shift rows don't change which song goes.
                        musics.remove(removed);
                        adapter.notifyDataSetChanged();
                        rowProgress.setVisibility(View.GONE);
                        rowIcon.setVisibility(View.VISIBLE);
                        //if there is no music in playlist
                        if (musics.size() < 1) {
                            tvNoMusicMessage.setVisibility(View.VISIBLE);
                        }


                    }
                } else {
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
                    if (type.equals("remove")) {
                        // The song is already gone locally, so its row goes too.
                        musics.remove(removed);
                        adapter.notifyDataSetChanged();
                        rowProgress.setVisibility(View.GONE);
                        rowIcon.setVisibility(View.VISIBLE);
                        if (musics.size() < 1) {
                            tvNoMusicMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The page spinner is hidden whether or not the reply had a body.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(t.getMessage(), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
                progressBar.setVisibility(View.INVISIBLE);
                if (type.equals("remove")) {
                    // The song is already gone locally, so its row goes too.
                    musics.remove(removed);
                    adapter.notifyDataSetChanged();
                    rowProgress.setVisibility(View.GONE);
                    rowIcon.setVisibility(View.VISIBLE);
                    if (musics.size() < 1) {
                        tvNoMusicMessage.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }


    /**
     * Builds a yes/no dialog: "clear" gets the clear question and action, and any other type gets
     * the delete ones. The dialog is kept in a field so the button listeners can dismiss it.
     */
    private void showDialog(String type) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView titleDialog = dialog.findViewById(R.id.tv_dialog_title);
        Button yesBtn = dialog.findViewById(R.id.btn_dialog_yes);
        Button noBtn = dialog.findViewById(R.id.btn_dialog_no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (type.equals("clear")) {
            titleDialog.setText(getResources().getString(R.string.clear_playlist_question_message));
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearPlaylist();
                    dialog.dismiss();
                }
            });
        } else {
            titleDialog.setText(getResources().getString(R.string.delete_playlist_question_message));
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePlaylist();
                    dialog.dismiss();
                }
            });

        }

        dialog.show();

    }

    /**
     * A page shorter than ten songs is taken as the last, so the button is hidden. With 25 ids the
     * pages bring 10, 10 and 5, and the button goes after the third. A full last page leaves the
     * button shown, and the next tap gets an empty page that hides it.
     */
    private void checkResponseSize(int size) {
        progressLoadMore.setVisibility(View.INVISIBLE);
        btnLoadMore.setVisibility(View.VISIBLE);
        if (size < 10) {
            btnLoadMore.setVisibility(View.INVISIBLE);
            progressLoadMore.setVisibility(View.INVISIBLE);
        }

    }
}
