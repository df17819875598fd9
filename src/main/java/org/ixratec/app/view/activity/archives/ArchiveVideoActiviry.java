/*
 * Shows a video archive screen with two lists fed by the same ApiService: a horizontal strip of
 * the newest videos, and a vertical list that grows page by page each time the load-more image is
 * tapped. onCreate builds the views and starts both requests at once. Each callback sets its own
 * flag and calls checkLoded, which reveals the content layout only after both requests have
 * answered, whether by response or by failure. Later pages are appended to the shared videos list
 * behind VideoListAdapter. Tapping an item's icon stores that item in the video field and opens a
 * popup whose choices all act on the stored item.
 */
package org.ixratec.app.view.activity.archives;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.VideoAdapter;
import org.ixratec.app.adapter.VideoListAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.VideoDetailsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchiveVideoActiviry extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, VideoListAdapter.OnRecyclerViewItemClickListener {

    private static final String TAG = "ArchiveVideoActiviry";
    TextView tvToolbarTitle;
    private ImageView iconBack, ivBackground, btnLoadMore;
    private ProgressBar progressTop, progressLoadMore;
    /**
     * Size of the top strip; it is also passed as the second argument of the first-page offset
     * request.
     */
    private final int TOP_VIDEOS_COUNT = 6;
    /**
     * Page number asked for by the next load-more tap. It goes up by one after each response, so a
     * failed call leaves it unchanged and the same page is retried.
     */
    private int pageIndex = 3;
    private ArrayList<Video> videos;
    private AppSettingsPref pref;
    private ApiService apiService;
    private HelperMethods helper;
    /**
     * Each flag is set once its initial request has answered, and checkLoded needs both to be
     * true. loadNextPage sets the small flag again, which changes nothing once it is already true.
     */
    private boolean isLoadedLageItems = false, isLoadedSmallItems = false;
    private VideoListAdapter adapter;
    private LinearLayout linearLayout;
    /**
     * Starts as an empty Video and is replaced in onRecyclerItemIconClickListener before the popup
     * opens, so the menu actions read the last item whose icon was tapped.
     */
    private Video video = new Video();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_video);

        // apiService and pref must exist before setupViews and the requests below run, since the
        // callbacks and menu handlers use them.
        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);
        pref = new AppSettingsPref(this);

        setupViews();

        // The two requests run in parallel and their callbacks can arrive in either order, which
        // is why the shared loaded flags exist.
        getLargeVideos();
        getAllVideos();

    }


    private void setupViews() {
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.video_archive_activity_title));

        iconBack = (ImageView) findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);

        progressTop = (ProgressBar) findViewById(R.id.progress_archive_video);
        progressLoadMore = (ProgressBar) findViewById(R.id.progress_load_more);
        btnLoadMore = (ImageView) findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.layout_video_archive);

    }


    private void getLargeVideos() {
        // This local list is captured by the callback, and the adapter holds the same list, so
        // adding to it and then calling notifyDataSetChanged fills the strip.
        ArrayList<Video> videos = new ArrayList<>();
        RecyclerView recyclerTopVideos = (RecyclerView) findViewById(R.id.recycler_archive_video_top);
        VideoAdapter videoAdapter = new VideoAdapter(videos, this);
        recyclerTopVideos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerTopVideos.setAdapter(videoAdapter);

        apiService.getNewVideos(1, TOP_VIDEOS_COUNT).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // The progress bar is hidden and the flag set before the body is checked, so a
                // null body still counts as answered and does not keep the layout hidden.
                progressTop.setVisibility(View.GONE);
                isLoadedLageItems = true;
                checkLoded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Video video = helper.addResponseToVideo(response.body().get(i));
                        videos.add(video);
                    }
                    videoAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                progressTop.setVisibility(View.GONE);
                isLoadedLageItems = true;
                checkLoded();
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    private void getAllVideos() {

        // A field rather than a local, because loadNextPage appends to this same list and notifies
        // the same adapter.
        videos = new ArrayList<>();
        RecyclerView recyclerVideos = (RecyclerView) findViewById(R.id.recycler_archive_video);
        adapter = new VideoListAdapter(videos, this);
        // Routes item icon taps to onRecyclerItemIconClickListener.
        adapter.setListener(this);
        recyclerVideos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerVideos.setAdapter(adapter);
        getFistPageVideos();

    }

    private void getFistPageVideos() {
        apiService.getNewVideosWithOffset(0, TOP_VIDEOS_COUNT, 1, 14).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                isLoadedSmallItems = true;
                checkLoded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Video video = helper.addResponseToVideo(response.body().get(i));
                        videos.add(video);
                    }

                    adapter.notifyDataSetChanged();
                    // Fewer than 10 entries is taken as the end of the archive. For example, a
                    // page of 7 hides both load-more controls for good, while a page of 10 leaves
                    // the button visible.
                    if (response.body().size() < 10) {
                        progressLoadMore.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                } else {
                    // A null body, such as from an error status, also hides the controls, so no
                    // further page can be asked for.
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                isLoadedSmallItems = true;
                checkLoded();
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Called from every callback. It shows the content only when both flags are set; if the top
     * strip answers first, nothing changes until the first page answers too.
     */
    private void checkLoded() {
        if (isLoadedLageItems && isLoadedSmallItems) {
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadNextPage() {

        progressLoadMore.setVisibility(View.VISIBLE);
        // The button is made invisible while loading, so it cannot be tapped again to send a
        // duplicate request for the same pageIndex.
        btnLoadMore.setVisibility(View.INVISIBLE);
        apiService.getNewVideos(pageIndex, 10).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // Incremented on any response, including a null body. With the start value of 3,
                // the first tap asks for page 3 and the next for page 4.
                pageIndex++;
                isLoadedSmallItems = true;
                checkLoded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Video video = helper.addResponseToVideo(response.body().get(i));
                        videos.add(video);
                    }

                    adapter.notifyDataSetChanged();
                    // Same end rule as the first page: a short page ends paging.
                    if (response.body().size() < 10) {
                        progressLoadMore.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                } else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                // The button comes back so the same page can be asked for again.
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                isLoadedSmallItems = true;
                checkLoded();
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void gotoArtistPage() {
        // The singers id goes to preferences rather than to the sheet's constructor, which
        // receives only the string "singer".
        pref.storeSingersId(video.getmVideoSingersId());
        ArtistsBottomSheet artistsBottomSheet = new ArtistsBottomSheet("singer");
        artistsBottomSheet.show(getSupportFragmentManager(), "ArtistsBottomSheet");
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the load-more image are registered with this listener, in
        // setupViews.
        switch (v.getId()){
            case R.id.icon_toolbar_left:
                finish();
                break;
            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.p_video_play:
                Intent intent = new Intent(this, VideoActivity.class);
                // The whole Video is passed as the "video" extra, so Video must be Parcelable or
                // Serializable for putExtra to accept it.
                intent.putExtra("video", video);
                startActivity(intent);
                break;
            case R.id.p_video_go_to_comments:
                helper.openCommentActivity(this, video.getmVideoId(), video.getmVideoPosterUrl(), video.getmVideoName(), video.getmVideoSingerName());
                break;
            case R.id.p_video_go_to_artist:
                gotoArtistPage();
                break;
            case R.id.p_video_go_to_details:
                // The details screen receives separate fields rather than the Video object.
                Intent intentDetails = new Intent(this, VideoDetailsActivity.class);
                intentDetails.putExtra("poster", video.getmVideoPosterUrl());
                intentDetails.putExtra("name", video.getmVideoName());
                intentDetails.putExtra("name_en", video.getmVideoNameEn());
                intentDetails.putExtra("singer", video.getmVideoSingerName());
                intentDetails.putExtra("year", video.getmVideoYear());
                startActivity(intentDetails);
                break;
        }
        // Returns true for every item, including unmatched ids, so the click is always reported as
        // handled.
        return true;
    }

    @Override
    public void onRecyclerItemIconClickListener(View view, Video video) {
        // The tapped item is stored before the popup is shown, so that onMenuItemClick acts on
        // this item.
        this.video = video;
        helper.showPopup(this, this, R.menu.popup_menu_video_list_item, view);
    }
}
