/*
 * Lists the videos whose ids come in the host activity's intent, loading them from the API ten per
 * page behind a load-more button, with a popup menu on each row. setupViews binds the views and
 * reads the ids, loadFirstPage sets up the list and asks for page 1, and each reply adds to videos
 * and moves pageIndex on. Tapping a row's icon stores that video in the video field. The popup
 * actions read that field to open the artist sheet, comments, details or the video player.
 */
package org.ixratec.app.view.fragment.likedTabs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.VideoListAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.VideoDetailsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikedVideoTabFragment extends Fragment implements View.OnClickListener ,VideoListAdapter.OnRecyclerViewItemClickListener, PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "LikedVideoTabFragment";

    private ImageView btnLoadMore;
    private List<Integer> ids = new ArrayList<>();
    /**
     * Page number for the next request. It starts at 1, each reply moves it on and a failure
     * leaves it unchanged.
     */
    private int pageIndex = 1;
    private VideoListAdapter adapter;
    private ArrayList<Video> videos;
    private ProgressBar progressBar;
    private TextView tvNoVideos;
    private ApiService apiService;
    private HelperMethods helper;
    private CustomToast customToast;

    private View view;
    // This is For Popup Menu
    private Video video = new Video();
    private AppSettingsPref pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_liked_video, container, false);

        pref = new AppSettingsPref(getActivity());
        helper = new HelperMethods();
        customToast = new CustomToast(getActivity());
        apiService = helper.getApiService(App.BASE_URL);

        // setupViews has to come first, because getVideos sends ids and its callback uses
        // progressBar and btnLoadMore, which are bound there.
        setupViews();
        loadFirstPage();

        return view;
    }

    private void setupViews() {

        tvNoVideos = view.findViewById(R.id.tv_no_liked_video);
        btnLoadMore = view.findViewById(R.id.iv_load_more);
        progressBar = view.findViewById(R.id.progress_load_more);

        btnLoadMore.setOnClickListener(this);

        // get ids List
        ids = getActivity().getIntent().getIntegerArrayListExtra("video_ids");
    }

    private void loadFirstPage() {

        videos = new ArrayList<>();
        // The adapter gets this same list object, so the callback only adds to videos and then
        // calls notifyDataSetChanged.
        adapter = new VideoListAdapter(videos, getActivity());
        // Sends row icon taps back to onRecyclerItemIconClickListener, which opens the popup.
        adapter.setListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_liked_video);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(adapter);

        // run getVideos Method
        getVideos();
    }

    private void getVideos() {

        // Asks for page pageIndex with 10 items per page; the reply comes later on the callback.
        apiService.getVideoListByIds(ids,pageIndex, 10).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                // A reply after the user left the screen has nothing to show on.
                if (!isAdded()) {
                    return;
                }

                Log.d(TAG, "onResponse: " + response.body());

                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // Moved on before the body is checked, so even a null body moves the request to
                // the next page number.
                pageIndex++;

                if (response.body() != null) {

                    for (int i = 0; i < response.body().size(); i++) {

                        Video item = helper.addResponseToVideo(response.body().get(i));
                        videos.add(item);
                    }
                    adapter.notifyDataSetChanged();

                    // videos only grows, so it is empty only when no page has brought a video yet.
                    if (videos.isEmpty()) {
                        tvNoVideos.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    // A page smaller than 10 is the last one. For example, if page 1 returns 10
                    // videos the button stays; if page 2 then returns 0, the button is removed.
                    if (response.body().size() < 10) {
                        progressBar.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }

                } else {
                    progressBar.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                // getResources needs an attached fragment, so the same guard as in onResponse is
                // used here.
                if (!isAdded()) {
                    return;
                }

                // pageIndex is not moved on, so tapping again asks for the same page.
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadNextPage() {

        // Hiding the button while the request runs stops a second tap until the callback shows it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        getVideos();
    }

    private void gotoArtistPage() {

        // save singers id list in shared preference
        // for get it later
        pref.storeSingersId(video.getmVideoSingersId());

        // The sheet gets only the "singer" label; the singer ids are saved to preferences just
        // before it is shown.
        ArtistsBottomSheet bottomSheet = new ArtistsBottomSheet("singer");
        bottomSheet.show(getFragmentManager(), "ArtistsBottomSheet");
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // select which item from popup menu is selected
        switch (item.getItemId()) {

            case R.id.p_video_go_to_artist:
                gotoArtistPage();
                break;

            case R.id.p_video_go_to_comments:
                // Opens comments through the helper with the chosen video's id, poster, name and
                // singer.
                helper.openCommentActivity(getActivity(), video.getmVideoId(), video.getmVideoPosterUrl(),
                        video.getmVideoName(), video.getmVideoSingerName());
                break;

            case R.id.p_video_go_to_details:

                // The details screen gets each field as its own extra, not the Video object.
                Intent goToVideoDetails = new Intent(getActivity(), VideoDetailsActivity.class);
                goToVideoDetails.putExtra("poster", video.getmVideoPosterUrl());
                goToVideoDetails.putExtra("name", video.getmVideoName());
                goToVideoDetails.putExtra("name_en", video.getmVideoNameEn());
                goToVideoDetails.putExtra("singer", video.getmVideoSingerName());
                goToVideoDetails.putExtra("year", video.getmVideoYear());
                startActivity(goToVideoDetails);
                break;

            case R.id.p_video_play:
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                // Passes the whole Video as one extra, which Android allows only for Serializable
                // or Parcelable values, so Video must be one of those.
                intent.putExtra("video", video);
                startActivity(intent);
                break;
        }

        // Every selection, matched or not, is reported as handled.
        return true;
    }

    @Override
    public void onRecyclerItemIconClickListener(View view, Video item) {
        // Only the chosen video is kept, because none of the popup actions need a row position.
        this.video = item;
        helper.showPopup(getActivity(), this, R.menu.popup_menu_video_list_item, view);
    }
}
