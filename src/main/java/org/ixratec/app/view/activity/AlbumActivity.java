/*
 * Shows one album described by the launching Intent. setupViews fills the header text, the masked
 * cover and the blurred background from the extras, and sets the heart icon from the signed-in
 * user's liked-album list in the local database. setupRecycler then requests the album's tracks by
 * the "ids" extra and fills the list. The menu actions store the loaded tracks, or a single track,
 * in the database as the current playlist before opening MusicActivity. A like first raises the
 * album's count on the server; only after that succeeds is the album id added to the user's liked
 * list, sent to a second endpoint and saved locally.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.MaskTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.User;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the header views, the item listener for both popup menus, and
 * the icon listener for the track adapter.
 */
public class AlbumActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, MusicAdapterWithOption.OnRecyclerViewItemClickListener {
  private static final String TAG = "AlbumActivity";
  TextView tvAlbumName, tvAlbumSinger, tvLikeCount, tvViewCount, tvDate;
  ImageView ivCover, ivBackground, iconBack, iconOption, btnLike;
  private Button btnGotoDetails, btnGotoComments;
  private ProgressBar progressBar, likeProgress;
  private List<Integer> albumSingersId;
  /**
   * position holds the row whose option icon was tapped last and is 0 until then. likeCount is
   * raised before the like request and lowered again if it fails.
   */
  private int postId, likeCount, position = 0;
  /**
   * likedAlbums is a comma-separated id list read from the local user record; checkLikeState and
   * isLiked reload it, and updateUserInServerAndDB appends to it.
   */
  private String albumCover, albumLink, likedAlbums, albumName, albumNameEn, albumSinger, albumTitle,
    albumMusicCount, albumYear;
  private ArrayList<Music> musics;
  private MusicAdapterWithOption adapter;
  private AppSettingsPref appSettingsPref;
  private HelperMethods helper;
  /**
   * Replaced by onItemIconClickListener with the tapped track; the per-track menu items act on it.
   */
  private Music music = new Music();
  private DataBase dataBase;
  private List<Integer> ids;
  private CustomToast customToast;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_album);
    appSettingsPref = new AppSettingsPref(this);
    dataBase = new DataBase(this);
    helper = new HelperMethods();
    customToast = new CustomToast(this);
    // setupViews must run first because it reads the "ids" extra that the track request in
    // setupRecycler uses.
    setupViews();
    setupRecycler();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.icon_toolbar_left: {
        finish();
        break;
      }

      case R.id.icon_toolbar_right:
        // The items of the toolbar menu go to onMenuItemClick, the same handler that serves the
        // per-track menu.
        helper.showPopup(this, this, R.menu.popup_menu_album_activity, iconOption);
        break;
      case R.id.iv_album_like:
        likeAlbum();
        break;
      case R.id.btn_album_goto_details:
        gotoDetails();
        break;

      case R.id.btn_album_goto_comments:
        // Opens comments for the album itself, keyed by postId, rather than for a track.
        helper.openCommentActivity(AlbumActivity.this, postId, albumCover, albumName, albumSinger);
        break;
    }
  }

  private void gotoDetails() {
    Intent intent = new Intent(this,AlbumDetailsActivity.class);
    intent.putExtra("cover",albumCover);
    intent.putExtra("name",albumName);
    intent.putExtra("name_en",albumNameEn);
    intent.putExtra("singer",albumSinger);
    intent.putExtra("year",albumYear);
    intent.putExtra("count",albumMusicCount);
    startActivity(intent);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Handles both popups: the album items use the album fields, and the p_ items use the track
    // stored by onItemIconClickListener. The method always returns true, so every click counts as
    // handled.
    switch (item.getItemId()) {
      case R.id.popup_item_link:
        helper.openWeblink(this, albumLink);
        break;
      case R.id.popup_item_share:
        helper.sharePostUrl(this, postId, albumTitle);
        break;
      case R.id.popup_item_play:
        // Plays the whole album from its first track.
        playWithList(0);
        break;

      case R.id.p_go_to_artist:
        gotoArtistPage(music.getmSingerId());
        break;

      case R.id.p_go_to_comments:
        helper.openCommentActivity(this, music.getmMusicId(), music.getmMusicCoverUrl(),
          music.getmMusicName(), music.getmMusicSinger());
        break;

      case R.id.p_add_to_playlist:
        addToPlaylist();
        break;

      case R.id.p_play_song:
        playSong();
        break;

      case R.id.p_play_with_list:
        // Starts the whole list at the tapped row; for example, tapping the third row's icon
        // stores pos 2, so playback begins there.
        playWithList(position);
        break;
    }

    return true;
  }

  @Override
  public void onItemIconClickListener(View view, int pos, Music music) {
    this.music = music;
    position = pos;
    // The per-track menu is anchored on the tapped icon, so it opens beside that row.
    helper.showPopup(this, this, R.menu.popup_menu_plsylist_music_list, view);
  }

  private void setupViews() {
    tvAlbumName = findViewById(R.id.tv_album_name);
    tvAlbumSinger = findViewById(R.id.tv_album_singer);
    tvLikeCount = findViewById(R.id.tv_album_like_count);
    tvViewCount = findViewById(R.id.tv_album_view_count);
    tvDate = findViewById(R.id.tv_album_date);
    ivCover = findViewById(R.id.iv_album_image);
    ivBackground = findViewById(R.id.iv_background);
    progressBar = findViewById(R.id.progress_album_activity);
    iconBack = findViewById(R.id.icon_toolbar_left);
    iconOption = findViewById(R.id.icon_toolbar_right);
    btnLike = findViewById(R.id.iv_album_like);
    btnGotoDetails = findViewById(R.id.btn_album_goto_details);
    btnGotoComments = findViewById(R.id.btn_album_goto_comments);
    likeProgress = findViewById(R.id.progress_like);

    iconBack.setOnClickListener(this);
    iconOption.setOnClickListener(this);
    btnLike.setOnClickListener(this);
    btnGotoComments.setOnClickListener(this);
    btnGotoDetails.setOnClickListener(this);

    Intent intent = getIntent();
    postId = intent.getIntExtra("id", 0);
    albumName = intent.getStringExtra("name");
    albumNameEn = intent.getStringExtra("name_en");
    albumSinger = intent.getStringExtra("singer");
    albumTitle = intent.getStringExtra("title");
    albumLink = intent.getStringExtra("link");
    albumMusicCount = intent.getStringExtra("music_count");
    albumYear = intent.getStringExtra("year");
    albumCover = intent.getStringExtra("cover");

    // An empty like_count counts as 0; any other value must parse as an int or parseInt throws.
    if (!intent.getStringExtra("like_count").equals("")) {
      likeCount = Integer.parseInt(intent.getStringExtra("like_count"));
    } else {
      likeCount = 0;
    }

    String viewCount = intent.getStringExtra("view_count");
    String date = intent.getStringExtra("date");
    // The track request in setupRecycler uses these ids as its filter.
    ids = intent.getIntegerArrayListExtra("ids");
    albumSingersId = intent.getIntegerArrayListExtra("singers_id");

    tvAlbumName.setText(albumName);
    tvAlbumSinger.setText(albumSinger);
    tvLikeCount.setText(Integer.toString(likeCount));
    tvViewCount.setText(viewCount);
    tvDate.setText(date);

    // The same cover is loaded twice: once cut to the CD mask for the foreground and once blurred
    // for the background.
    Picasso.get()
      .load(albumCover)
      .placeholder(getResources().getDrawable(R.drawable.icon_music))
      .transform(new MaskTransformation(this, R.drawable.mask_cd_cover))
      .into(ivCover);

    Picasso.get()
      .load(albumCover)
      .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS))
      .into(ivBackground);

    checkLikeState();
  }

  /**
   * The filled heart appears only for a signed-in user (state 1) whose liked list holds postId as
   * a whole token. For example, "0,12,45" with postId 12 splits into "0", "12", "45" and matches,
   * while "112" would not match 12. A null list becomes "0".
   */
  private void checkLikeState() {
    if (appSettingsPref.loadUserState() == 1) {
      likedAlbums = dataBase.getUser(appSettingsPref.loadCurrentUserId()).getmUser_liked_albums();
      if (likedAlbums == null)
        likedAlbums = "0";

      if (Arrays.asList(likedAlbums.split(",")).contains(Integer.valueOf(postId).toString())) {
        btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_fill_red));
      } else {
        btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_empty));
      }

    } else {
      btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_empty));
    }
  }

  /**
   * The adapter is bound to the empty list first; the response later adds to that same list
   * object, so the adapter and playWithList see the loaded tracks.
   */
  private void setupRecycler() {
    musics = new ArrayList<>();
    adapter = new MusicAdapterWithOption(this, musics);
    adapter.setListener(AlbumActivity.this);
    RecyclerView recyclerView = findViewById(R.id.recyclerView_album_activity);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    recyclerView.setAdapter(adapter);

    final HelperMethods helper = new HelperMethods();

    Call<List<Music>> call = helper.getApiService(App.BASE_URL)
      .getMusicListByIds(ids, 1, 50);

    call.enqueue(new Callback<List<Music>>() {
      @Override
      public void onResponse(@NonNull Call<List<Music>> call, @NonNull Response<List<Music>> response) {
        Log.d(TAG, "onResponse: ");
        // Each entry passes through helper.addResponseToMusic before it is added. A null body
        // leaves the list empty and shows a warning.
        if (response.body() != null) {
          progressBar.setVisibility(View.GONE);
          for (int i = 0; i < response.body().size(); i++) {
            Music item = helper.addResponseToMusic(response.body().get(i));
            musics.add(item);
          }
          adapter.notifyDataSetChanged();
        } else {
          progressBar.setVisibility(View.GONE);
          customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
        }
      }

      @Override
      public void onFailure(@NonNull Call<List<Music>> call, @NonNull Throwable t) {
        // A failed request also hides the spinner, so it never stays on screen after the call
        // ends.
        progressBar.setVisibility(View.GONE);
        Log.d(TAG, "onFailure: " + t.getMessage());

        (new CustomToast(AlbumActivity.this)).makeDefaultToast(
          AlbumActivity.this.getResources().getString(R.string.null_response_message),
          R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT
        );
      }
    });
  }

  /**
   * The ids are the tapped track's singer ids. They go to preferences before the sheet is shown,
   * and the sheet is built with the "singer" argument.
   */
  private void gotoArtistPage(List<Integer> ids) {
    appSettingsPref.storeSingersId(ids);
    ArtistsBottomSheet artistsBottomSheet = new ArtistsBottomSheet("singer");
    artistsBottomSheet.show(getSupportFragmentManager(), "ArtistsBottomSheet");
  }

  /**
   * Signed-in users go to the playlist picker with the track id and addMusic set to true; everyone
   * else gets the login dialog.
   */
  private void addToPlaylist() {
    if (appSettingsPref.loadUserState() == 1) {
      Intent intent = new Intent(AlbumActivity.this, UserPlaylistsActivity.class);
      intent.putExtra("music_id", music.getmMusicId());
      intent.putExtra("addMusic", true);
      startActivity(intent);
    } else {
      (new DialogLogin(this)).show();
    }
  }

  /**
   * Builds a one-track queue with index 0 and type "music".
   */
  private void playSong() {
    ArrayList<Music> list = new ArrayList<>();
    list.add(music);
    dataBase.updateCurrentPlaylistIndex(0);
    dataBase.updateCurrentPlaylistMusics(list);
    dataBase.updateCurrentPlaylistType("music");

    startActivity(new Intent(this, MusicActivity.class));
  }

  /**
   * Stores the currently loaded tracks; if the request has not answered yet, that list is still
   * empty.
   */
  private void playWithList(int pos) {
    dataBase.updateCurrentPlaylistIndex(pos);
    dataBase.updateCurrentPlaylistType("playlist");
    dataBase.updateCurrentPlaylistMusics(musics);
    startActivity(new Intent(AlbumActivity.this, MusicActivity.class));
  }

  /**
   * A new like is sent only when isLiked is false. The heart is hidden behind a spinner until the
   * server answers.
   */
  private void likeAlbum() {
    if (appSettingsPref.loadUserState() == 1) {
      if (isLiked()) {
        customToast.makeDefaultToast(getResources().getString(R.string.already_liked_message),
          R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
      } else {
        btnLike.setVisibility(View.INVISIBLE);
        likeProgress.setVisibility(View.VISIBLE);
        updateLikeInServer();
      }
    } else {
      showLoginDialog();
    }
  }

  /**
   * Uses the same token check as checkLikeState, but also refreshes likedAlbums, which
   * updateUserInServerAndDB then appends to.
   */
  private boolean isLiked() {
    likedAlbums = dataBase.getUser(appSettingsPref.loadCurrentUserId()).getmUser_liked_albums();
    if (likedAlbums == null)
      likedAlbums = "0";

    return Arrays.asList(likedAlbums.split(",")).contains(Integer.valueOf(postId).toString());
  }

  private void updateUserInServerAndDB() {
    //prepare update user account data
    final User user = dataBase.getUser(appSettingsPref.loadCurrentUserId());
    // Builds on the value isLiked loaded in the same like flow; for example, "0,12" with postId 30
    // becomes "0,12,30".
    likedAlbums += "," + postId;
    user.setmUser_liked_albums(likedAlbums);

    // Every field of the user is copied, not only the liked albums, so the request carries the
    // user's full field set together with the new list.
    User.Acf acf = new User.Acf();
    acf.setFirstName(user.getmUser_first_name());
    acf.setLastName(user.getmUser_last_name());
    acf.setLikedMusics(user.getmUser_liked_musics());
    acf.setLikedVideos(user.getmUser_liked_videos());
    acf.setLikedAlbums(user.getmUser_liked_albums());
    acf.setPlaylists(user.getmUser_playlist());
    acf.setMarkedArtists(user.getmUser_marked_artist());

    user.setFields(acf);

    //update user in server
    String authHeader = helper.createAuthHeader(user.getmUser_username(), user.getmUser_password());
    Call<User> callUpdateUser = new HelperMethods().getApiService(App.BASE_URL_ACF)
      .updateUserAcf(authHeader, appSettingsPref.loadCurrentUserId(), user);
    callUpdateUser.enqueue(new Callback<User>() {
      @Override
      public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
        Log.d(TAG, "onResponse: " + response.body());
        Log.d(TAG, "onResponse: user is updated!!");
        if (response.body() != null) {
          // The local record is replaced only when the server returns a body; otherwise it keeps
          // the old list.
          dataBase.updateUser(user);
        } else {
          customToast.makeDefaultToast(getResources().getString(R.string.like_failure_message),
            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
        }
      }

      @Override
      public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
        Log.d(TAG, "onFailure: user was not updated!!");
        customToast.makeDefaultToast(getResources().getString(R.string.like_failure_message),
          R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
      }
    });
  }

  private void updateLikeInServer() {
    // The album count update is signed with the helper's fixed account, not with the user's own.
    String authHeader = helper.createAuthHeader(helper.BOSS_USER, helper.BOSS_PASSWORD);

    // The count is raised before the request so the new total is sent; for example, 7 becomes 8
    // and "8" goes out. Both failure paths decrement it again.
    likeCount++;
    Call<Album> call = helper.getApiService(App.BASE_URL)
      .updateAlbumLike(postId, authHeader, Integer.toString(likeCount));

    call.enqueue(new Callback<Album>() {
      @Override
      public void onResponse(@NonNull Call<Album> call, @NonNull Response<Album> response) {
        Log.i(TAG, "onResponse: " + response.body());
        btnLike.setVisibility(View.VISIBLE);
        likeProgress.setVisibility(View.GONE);
        if (response.body() != null) {
          customToast.makeDefaultToast(getResources().getString(R.string.like_success_message),
            R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_SHORT);
          // The user's list is updated only after the album count has been accepted.
          updateUserInServerAndDB();

          tvLikeCount.setText(Integer.toString(likeCount));

          // The heart shrinks to zero over 50 ms. After the same 50 ms delay, the posted runnable
          // switches to the filled icon and grows it back over 1000 ms.
          btnLike.animate().scaleX(0.0f).scaleY(0.0f).setDuration(50).start();
          btnLike.postDelayed(new Runnable() {
            @Override
            public void run() {
              btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_fill_red));
              btnLike.animate().scaleX(1.0f).scaleY(1.0f).setDuration(1000).start();
            }
          }, 50);

        } else {
          // The label was never changed, so restoring the counter keeps it matching what is shown.
          likeCount--;
          customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
        }
      }

      @Override
      public void onFailure(@NonNull Call<Album> call, @NonNull Throwable t) {
        likeCount--;
        btnLike.setVisibility(View.VISIBLE);
        likeProgress.setVisibility(View.GONE);
        Log.i(TAG, "onFailure: " + t.getMessage());
        customToast.makeDefaultToast(getResources().getString(R.string.like_failure_message),
          R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
      }
    });
  }


  private void showLoginDialog() {
    (new DialogLogin(this)).show();
  }
}
