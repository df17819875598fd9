/*
 * Plays the video passed in the launching intent under the "video" extra and lists other videos
 * beneath it. onCreate builds the views, then setupVideoPlayer picks a stream URL and loads it
 * through the app proxy, then getRelatedVideos fetches up to ten videos by the first singer. If
 * two or fewer come back, it fills the list from a general request instead. The fields video,
 * index and videoItem are shared state: video is what plays, while videoItem and index remember
 * the list row whose popup menu was last opened. When playback completes, nextVideo moves through
 * the list and wraps to the start. A like sends two separate network calls, one raising the server
 * count and one appending the id to the user's liked list, and the local database changes only
 * after the user call returns a body.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.App;
import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.adapter.VideoActivityAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.User;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for player callbacks, clicks, popup menu items and list row events, so
 * all these handlers read and change the same fields below.
 */
public class VideoActivity extends AppCompatActivity implements Serializable,
        MediaPlayer.OnPreparedListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        PopupMenu.OnMenuItemClickListener,
        VideoActivityAdapter.OnRecyclerViewItemClickListener
{
    private static final String TAG = "VideoActivity";

    private ImageView ivBackground, btnLike, iconBack, iconOption;
    private Button btnGotoComments, btnGotoDetails;
    private ProgressBar progressRelated, progressLike;
    private TextView tvVideoName, tvVideoSinger, tvVideoLikeCount, tvVideoViewCount, tvVideoDate;
    private VideoView videoView;
    private MediaController mediaController;
    private VideoActivityAdapter adapter;
    private ArrayList<Video> videos;
    private Video video;
    /**
     * likedVideos holds the comma-separated liked-id string last read by checkLikeState or
     * isLiked; updateUserInServerAndDB appends to it, so it must be reloaded before each like.
     */
    private String videoUrl, likedVideos;
    private CustomToast customToast;
    private ApiService apiService;
    private HelperMethods helper;
    private DataBase dataBase;
    /**
     * Like count shown for the current video; raised before the like request is sent and lowered
     * again if that request fails.
     */
    private int likeCount;
    private FrameLayout videoLoader, videoRoot;
    private AppSettingsPref pref;
    /**
     * Row position in videos, set by nextVideo and by a row's icon click, so it can point at the
     * row whose menu was opened rather than the one playing.
     */
    private int index = 0;
    /**
     * Row whose popup menu was opened; null until a row icon is clicked, and read only by the
     * p_video_ menu actions.
     */
    private Video videoItem;
    private RelativeLayout.LayoutParams portrateParams,landscapeParams;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        dataBase = new DataBase(this);
        helper = new HelperMethods();
        customToast = new CustomToast(this);
        pref = new AppSettingsPref(this);


        // setupViews must run first because it reads the video extra that setupVideoPlayer and
        // getRelatedVideos both dereference without a null check.
        setupViews();
        setupVideoPlayer();
        getRelatedVideos();
    }


    private void setupViews()
    {
        ivBackground = findViewById(R.id.iv_background);

        btnLike = findViewById(R.id.iv_like);
        btnLike.setOnClickListener(this);

        iconBack = findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);

        iconOption = findViewById(R.id.icon_toolbar_right);
        iconOption.setOnClickListener(this);

        btnGotoComments = findViewById(R.id.btn_goto_comments);
        btnGotoComments.setOnClickListener(this);

        btnGotoDetails = findViewById(R.id.btn_goto_details);
        btnGotoDetails.setOnClickListener(this);

        tvVideoName = findViewById(R.id.tv_video_name);
        tvVideoSinger = findViewById(R.id.tv_singer_name);
        tvVideoLikeCount = findViewById(R.id.tv_video_like_count);
        tvVideoViewCount = findViewById(R.id.tv_video_view_count);
        tvVideoDate = findViewById(R.id.tv_video_date);

        videoView = findViewById(R.id.video_view);

        progressRelated = findViewById(R.id.progress_related_video);
        progressLike = findViewById(R.id.progress_like);

        videoLoader = findViewById(R.id.video_view_loader);
        videoRoot = findViewById(R.id.video_root);

        // Anchoring the controller to the player container places the playback controls over that
        // container, including when it is resized for landscape.
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoRoot);

        videoView.setMediaController(mediaController);

        // The caller must supply this extra; every later step assumes video is non-null.
        video = (Video) getIntent().getSerializableExtra("video");
        // Applies the fullscreen layout when the screen is already landscape at start, since
        // onConfigurationChanged only reacts to later changes.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            landscapeMode();
        }

    }


    private void getRelatedVideos()
    {
        // The adapter keeps this same ArrayList, so both response callbacks append to it and then
        // call notifyDataSetChanged instead of replacing the list.
        videos = new ArrayList<>();
        adapter = new VideoActivityAdapter(this, videos);
        adapter.setListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_related_video);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // apiService is assigned here and reused by getNewVideos, which only runs from inside this
        // request's callback.
        apiService = helper.getApiService(App.BASE_URL);

        //Getting videos from a singer that the user is on it.

        Log.d(TAG, "videoId: " + video.getmVideoId());
        // Filters by the first singer id only, with a limit of 10; the video must have at least
        // one singer id or get(0) throws.
        Call<List<Video>> call = apiService.getVideosBySingerId(
                video.getmVideoSingersId().get(0),
                10
        );

        // Retrofit delivers enqueue callbacks on the Android main thread, so the callbacks update
        // views directly.
        call.enqueue(new Callback<List<Video>>()
        {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response)
            {
                Log.d(TAG, "onResponse: " + response.body());
                // A null body, as Retrofit returns for a non-success status, leaves the list empty
                // and shows the null-response warning.
                if (response.body() != null)
                {
                    // Three or more results are shown as they are; with 0, 1 or 2 (e.g. a list of
                    // 2) the spinner stays up and getNewVideos fills the list instead.
                    if (response.body().size() > 2)
                    {
                        progressRelated.setVisibility(View.GONE);
                        for (int i = 0; i < response.body().size(); i++)
                        {
                            Video video = helper.addResponseToVideo(response.body().get(i));
                            videos.add(video);

                        }
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        getNewVideos();
                    }


                }
                else
                {
                    progressRelated.setVisibility(View.GONE);
                    customToast.makeDefaultToast(
                            getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange,
                            Toast.LENGTH_SHORT
                    );
                }

            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t)
            {
                Log.d(TAG, "onFailure: " + t.getMessage());
                progressRelated.setVisibility(View.GONE);
                customToast.makeDefaultToast(
                        getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_fill,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT
                );
            }
        });
    }


    private void getNewVideos()
    {
        // Requests 10 videos with no singer filter; this runs only as the fallback when the singer
        // request returned two or fewer.
        Call<List<Video>> call = apiService.getVideos(10);
        call.enqueue(new Callback<List<Video>>()
        {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response)
            {
                Log.d(TAG, "onResponse: New Videos: " + response.body());
                // The spinner is hidden before the body check, so it goes away whether or not
                // videos arrive.
                progressRelated.setVisibility(View.GONE);
                if (response.body() != null)
                {
                    // Items are appended to videos; the singer request added nothing before
                    // handing over, so the list holds only these.
                    for (int i = 0; i < response.body().size(); i++)
                    {
                        Video video = helper.addResponseToVideo(response.body().get(i));
                        videos.add(video);

                    }
                    adapter.notifyDataSetChanged();

                }
                else
                {
                    customToast.makeDefaultToast(
                            getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange,
                            Toast.LENGTH_SHORT
                    );

                }

            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t)
            {
                Log.d(TAG, "onFailure: new videos: " + t.getMessage());
                progressRelated.setVisibility(View.GONE);
                customToast.makeDefaultToast(
                        getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_fill,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT
                );

            }
        });

    }


    private void setupVideoPlayer()
    {
        // Refreshes likedVideos and the heart icon for the current video first, so each switch of
        // video resets the like display.
        checkLikeState();

        // The loader stays visible until onPrepared or an onInfo buffering or rendering event
        // hides it.
        videoLoader.setVisibility(View.VISIBLE);

        // Prefers 480, then 720, then 1080; if all three are null, videoUrl keeps its previous
        // value, which is null on the first call.
        if (video.getmVideoUrl480() != null)
        {
            videoUrl = video.getmVideoUrl480();
        }
        else if (video.getmVideoUrl720() != null)
        {
            videoUrl = video.getmVideoUrl720();
        }
        else if (video.getmVideoUrl1080() != null)
        {
            videoUrl = video.getmVideoUrl1080();
        }

        tvVideoName.setText(video.getmVideoName());
        tvVideoSinger.setText(video.getmVideoSingerName());
        tvVideoDate.setText(video.getmVideoDate());
        tvVideoViewCount.setText(video.getmVideoViewCount());

        // An empty like-count string counts as zero: "12" gives 12, "" gives 0; any other text
        // must parse as an int.
        if(!video.getmVideoLikeCount().equals(""))
        {
            likeCount = Integer.parseInt(video.getmVideoLikeCount());
        }
        else
        {
            likeCount=0;
        }


        tvVideoLikeCount.setText(Integer.toString(likeCount));

        // The blurred poster fills the screen background behind the player.
        Picasso.get().load(video.getmVideoPosterUrl())
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS))
                .into(ivBackground);


        try
        {

            // Playback goes through the URL returned by App.getProxy for the chosen stream; any
            // exception here is printed, and the loader stays visible because nothing hides it.
            String proxyUrl = App.getProxy(this).getProxyUrl(videoUrl);
            videoView.setVideoURI(Uri.parse(proxyUrl));

            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnInfoListener(this);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Moves on from the adapter's selected row and wraps: with 5 videos, selected 4 goes to 0,
     * selected 2 goes to 3, and no selection (-1) is treated as 0, so row 1 plays.
     */
    private void nextVideo()
    {
        // Does nothing while the list is empty, so playback stops when the current video ends.
        if (videos.size() > 0)
        {
            index = adapter.getSelectedPosition();

            if (index == -1)
            {
                index = 0;
            }

            if (index == videos.size() - 1)
            {
                index = 0;
                video = videos.get(index);
            }
            else
            {
                index++;
                video = videos.get(index);
            }
            setupVideoPlayer();
            // Selection is set after setup so the adapter's selected position matches the new
            // video and the next completion continues from it.
            adapter.setSelectedPosition(index);

        }
    }


    /**
     * Singer ids reach the bottom sheet through preferences via storeSingersId; the sheet itself
     * is constructed only with the "singer" argument.
     */
    private void gotoArtistPage(List<Integer> singerIds)
    {
        pref.storeSingersId(singerIds);
        ArtistsBottomSheet sheet = new ArtistsBottomSheet("singer");
        sheet.show(getSupportFragmentManager(), "ArtistsBottomSheet");

    }


    /**
     * Only a user state of 1 may like; any other state opens the login dialog. isLiked runs first,
     * so likedVideos is freshly loaded before updateUserInServerAndDB appends to it.
     */
    private void likeVideo()
    {
        if (pref.loadUserState() == 1)
        {
            if (isLiked())
            {
                customToast.makeDefaultToast(
                        getResources().getString(R.string.already_liked_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorAccent, Toast.LENGTH_SHORT
                );
            }
            else
            {
                // The heart is swapped for a spinner until updateLikeInServer's callback restores
                // it; updateUserInServerAndDB does not touch these views.
                btnLike.setVisibility(View.INVISIBLE);
                progressLike.setVisibility(View.VISIBLE);
                updateLikeInServer();
                updateUserInServerAndDB();
            }

        }
        else
        {
            showLoginDialog();
        }
    }


    /**
     * Reads the user's comma-separated liked ids from the local database; e.g. "0,15,22" contains
     * "15", so video 15 counts as liked. A null list becomes "0", so only an id of 0 would match.
     */
    private boolean isLiked()
    {
        User currentUser = dataBase.getUser(pref.loadCurrentUserId());

        likedVideos = currentUser.getmUser_liked_videos();
        if (likedVideos == null)
        {
            likedVideos = "0";
        }

        String[] liked = likedVideos.split(",");
        // contains compares whole entries, so id 5 does not match the entry "15".
        List<String> likedList = Arrays.asList(liked);
        if (likedList.contains(video.getmVideoId().toString()))
        {
            return true;
        }
        return false;

    }


    /**
     * Sends the locally stored user to the BASE_URL_ACF endpoint with likedVideos extended by the
     * current id, authenticated with that user's own username and password.
     */
    private void updateUserInServerAndDB()
    {
        //Getting user from local DataBase
        final User user = dataBase.getUser(pref.loadCurrentUserId());

        // E.g. likedVideos "0,15" and video 22 give "0,15,22"; a user with no likes starts from
        // "0" and gets "0,22".
        likedVideos = likedVideos + "," + video.getmVideoId();
        user.setmUser_liked_videos(likedVideos);

        // All seven Acf fields are copied from the stored user, so the request carries the full
        // field set along with the new liked list.
        User.Acf fields = new User.Acf();

        fields.setFirstName(user.getmUser_first_name());
        fields.setLastName(user.getmUser_last_name());
        fields.setLikedMusics(user.getmUser_liked_musics());
        fields.setLikedVideos(user.getmUser_liked_videos());
        fields.setLikedAlbums(user.getmUser_liked_albums());
        fields.setPlaylists(user.getmUser_playlist());
        fields.setMarkedArtists(user.getmUser_marked_artist());
        user.setFields(fields);


        //Updating the user's liked videos on the server
        String authHeader = helper.createAuthHeader(user.getmUser_username(), user.getmUser_password());

        HelperMethods helperMethods = new HelperMethods();
        ApiService service = helperMethods.getApiService(App.BASE_URL_ACF);
        Call<User> call = service.updateUserAcf(authHeader, pref.loadCurrentUserId(), user);
        call.enqueue(new Callback<User>()
        {
            @Override
            public void onResponse(Call<User> call, Response<User> response)
            {
                Log.d(TAG, "onResponse: " + response.body());
                Log.d(TAG, "onResponse: user is updated!!");
                if (response.body() != null)
                {
                    // The local row is updated only when the server returns a body, so after a
                    // failure the database keeps the old liked list.
                    dataBase.updateUser(user);
                }
                else
                {
                    customToast.makeDefaultToast(
                            getResources().getString(R.string.like_failure_message),
                            R.drawable.ic_action_warning_fill,
                            R.color.colorAccent,
                            Toast.LENGTH_SHORT
                    );
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t)
            {
                Log.d(TAG, "onFailure: user was not updated!!");
                customToast.makeDefaultToast(
                        getResources().getString(R.string.like_failure_message),
                        R.drawable.ic_action_warning_fill,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT
                );

            }

        });


    }


    /**
     * Posts the new total rather than an increment: likeCount goes from, say, 7 to 8 and "8" is
     * sent for this video id, authenticated with the helper's BOSS_USER credentials rather than
     * the user's.
     */
    private void updateLikeInServer()
    {
        //Try to send like request -->
        String authHeader = helper.createAuthHeader(
                helper.BOSS_USER,
                helper.BOSS_PASSWORD
        );

        // Raised before the request so the posted value is the new count; both failure paths
        // subtract one to restore it.
        likeCount = likeCount + 1;

        ApiService service = helper.getApiService(App.BASE_URL);

        // Only whether the response body is non-null is used from this call.
        Call<Album> call = service.updateVideoLike(
                video.getmVideoId(),
                authHeader,
                Integer.toString(likeCount));

        call.enqueue(new Callback<Album>()
        {
            @Override
            public void onResponse(Call<Album> call, Response<Album> response)
            {
                Log.i(TAG, "onResponse: " + response.body());
                // The heart and spinner are restored before the body check, so both success and
                // null-body responses end the loading state.
                btnLike.setVisibility(View.VISIBLE);
                progressLike.setVisibility(View.GONE);

                if (response.body() != null)
                {
                    customToast.makeDefaultToast(
                            getResources().getString(R.string.like_success_message),
                            R.drawable.ic_action_check_empty,
                            R.color.colorSuccess,
                            Toast.LENGTH_SHORT
                    );

                    tvVideoLikeCount.setText(Integer.toString(likeCount));

                    //Animate the swap to the filled heart icon
                    btnLike.animate().scaleX(0).scaleY(0).setDuration(50).start();

                    // The 50 ms delay matches the shrink animation, so the icon is replaced while
                    // scaled to zero and then grows back over 1000 ms.
                    btnLike.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            btnLike.setImageDrawable(getResources()
                                    .getDrawable(R.drawable.ic_heart_fill_red));

                            btnLike.animate().scaleX(1).scaleY(1).setDuration(1000).start();

                        }
                    }, 50);

                }
                else
                {
                    // Undoes the early increment; the count text was never changed, so it still
                    // shows the old value.
                    likeCount = likeCount - 1;
                    customToast.makeDefaultToast(
                            getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange,
                            Toast.LENGTH_SHORT
                    );
                }


            }

            @Override
            public void onFailure(Call<Album> call, Throwable t)
            {
                // Same rollback as a null body, and the heart button is restored because no
                // success path ran.
                likeCount = likeCount - 1;
                btnLike.setVisibility(View.VISIBLE);
                progressLike.setVisibility(View.GONE);

                Log.i(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(
                        getResources().getString(R.string.like_failure_message),
                        R.drawable.ic_action_warning_fill,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT
                );

            }
        });

    }


    private void showLoginDialog()
    {
        DialogLogin login = new DialogLogin(this);
        login.show();
    }


    /**
     * Repeats the isLiked check to pick the icon: filled red when the current id is in the list,
     * empty when it is not or when the user state is not 1. It also reloads likedVideos for
     * logged-in users.
     */
    private void checkLikeState()
    {
        if (pref.loadUserState() == 1)
        {
            User user = dataBase.getUser(pref.loadCurrentUserId());

            likedVideos= user.getmUser_liked_videos();
            if(likedVideos==null)
            {
                likedVideos="0";
            }
            String[] liked = likedVideos.split(",");
            List<String> likedList = Arrays.asList(liked);
            if (likedList.contains(video.getmVideoId().toString()))
            {
                btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_fill_red));
            }
            else
            {
                btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_empty));
            }

        }
        else
        {
            btnLike.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_empty));
        }

    }


    /**
     * Starts playback as soon as the stream is ready and hides the loader.
     */
    @Override
    public void onPrepared(MediaPlayer mp)
    {
        videoLoader.setVisibility(View.GONE);
        mp.start();

    }


    /**
     * Completion of any video advances the list through nextVideo, giving continuous play.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        nextVideo();

    }


    /**
     * Shows the loader while buffering and hides it when buffering ends or the first frame
     * renders; returns true for these three codes and false for all others, leaving them
     * unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                videoLoader.setVisibility(View.VISIBLE);
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                videoLoader.setVisibility(View.GONE);
                return true;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                videoLoader.setVisibility(View.GONE);
                return true;
        }
        return false;
    }


    /**
     * Any orientation other than portrait, including an undefined one, switches to the landscape
     * layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            portrateMode();
        }
        else
        {
            landscapeMode();
        }
    }

    /**
     * Places the player below the toolbar at the video_root_height dimension; the 100 given to the
     * constructor is overwritten by that height before the params are applied.
     */
    private void portrateMode()
    {
        View header = findViewById(R.id.toolbar);
        portrateParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 100
        );

        portrateParams.addRule(RelativeLayout.BELOW, header.getId());
        portrateParams.height = (int) getResources().getDimension(R.dimen.video_root_height);
        videoRoot.setLayoutParams(portrateParams);

        // Clears the fullscreen flag that landscapeMode adds, bringing back the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Stretches the player container over the whole parent, raises it above its siblings and hides
     * the status bar with FLAG_FULLSCREEN; portrateMode undoes the size and the flag.
     */
    private void landscapeMode()
    {
        landscapeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        videoRoot.setLayoutParams(landscapeParams);
        // Without this, sibling views later in the layout's drawing order would cover the
        // full-size player.
        videoRoot.bringToFront();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Serves two menus: p_video_ items act on videoItem, the row whose icon was clicked, while
     * popup_item_ items from the toolbar menu act on the playing video. Returns true for every
     * item, matched or not.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.p_video_go_to_artist:
                gotoArtistPage(videoItem.getmVideoSingersId());
                break;

            case R.id.p_video_go_to_details:
                Intent intent = new Intent(VideoActivity.this, VideoDetailsActivity.class);
                intent.putExtra("poster", videoItem.getmVideoPosterUrl());
                intent.putExtra("name", videoItem.getmVideoName());
                intent.putExtra("name_en", videoItem.getmVideoNameEn());
                intent.putExtra("singer", videoItem.getmVideoSingerName());
                intent.putExtra("year", videoItem.getmVideoYear());
                startActivity(intent);
                break;

            // Plays the chosen row and marks index, stored by onRecyclerItemIconClickListener, as
            // selected so nextVideo continues from that row.
            case R.id.p_video_play:
                video=videoItem;
                adapter.setSelectedPosition(index);
                setupVideoPlayer();
                break;

            case R.id.p_video_go_to_comments:
                helper.openCommentActivity(
                        VideoActivity.this,
                        videoItem.getmVideoId(),
                        videoItem.getmVideoPosterUrl(),
                        videoItem.getmVideoName(),
                        videoItem.getmVideoSingerName()
                );
                break;

            //Video popup
            case R.id.popup_item_share:
                helper.sharePostUrl(
                        VideoActivity.this,
                        video.getmVideoId(),
                        video.getmVideoTitle()
                );
                break;

            case R.id.popup_item_artist:
                gotoArtistPage(video.getmVideoSingersId());
                break;

            case R.id.popup_item_link:
                helper.openWeblink(VideoActivity.this, video.getmVideoLink());
                break;

        }
        return true;
    }


    /**
     * Stores the row and its position before showing the popup, because the menu callback receives
     * only the MenuItem.
     */
    @Override
    public void onRecyclerItemIconClickListener(View view, Video video, int index)
    {
        this.videoItem = video;
        this.index = index;
        helper.showPopup(this, this, R.menu.popup_menu_video_list_item, view);
    }


    /**
     * A tap on the video already playing, compared by id, is ignored; this path does not change
     * the adapter's selected position.
     */
    @Override
    public void onRecyclerItemClickListener(Video video)
    {
        if (!video.getmVideoId().equals(this.video.getmVideoId()))
        {
            this.video = video;
            setupVideoPlayer();
        }

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_goto_comments:
                helper.openCommentActivity(this, video.getmVideoId(),
                        video.getmVideoPosterUrl(), video.getmVideoName(),
                        video.getmVideoSingerName());
                break;

            case R.id.btn_goto_details:
                Intent intent = new Intent(VideoActivity.this, VideoDetailsActivity.class);
                intent.putExtra("poster", video.getmVideoPosterUrl());
                intent.putExtra("name", video.getmVideoName());
                intent.putExtra("name_en", video.getmVideoNameEn());
                intent.putExtra("singer", video.getmVideoSingerName());
                intent.putExtra("year", video.getmVideoYear());
                startActivity(intent);
                break;

            case R.id.icon_toolbar_left:
                finish();
                break;

            // The toolbar menu's choices arrive in onMenuItemClick under the popup_item_ ids.
            case R.id.icon_toolbar_right:
                helper.showPopup(this,this,R.menu.popup_menu_video_activity,iconOption);
                break;

            case R.id.iv_like:
                likeVideo();
                break;

            default:
                break;
        }

    }
}
