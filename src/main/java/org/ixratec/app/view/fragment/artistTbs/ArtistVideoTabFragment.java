/*
 * Shows a singer's videos in a vertical list loaded by one request, and gives each row a popup
 * menu to play the video, open its comments or open its details. onCreateView builds the helper
 * and ApiService first, then reads the singer id from the host activity's intent, then sets up the
 * adapter over the videos list, and starts the request last, since the callback fills that list. A
 * row's icon tap stores the chosen Video, and the menu handler reads it for every action.
 */
package org.ixratec.app.view.fragment.artistTbs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.VideoListAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.VideoDetailsActivity;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistVideoTabFragment extends Fragment implements VideoListAdapter.OnRecyclerViewItemClickListener, PopupMenu.OnMenuItemClickListener {


    private static final String TAG = "ArtistVideoTabFragment";
    private View view;
    private VideoListAdapter adapter;
    private ArrayList<Video> videos;
    private TextView tvNoVideos;
    private ApiService apiService;
    private CustomToast customToast;
    private HelperMethods helper;
    private int singerId;
    /**
     * Null until the first icon tap; the menu only opens after one, so it is set whenever
     * onMenuItemClick runs.
     */
    private Video video;
    private ProgressBar progressBar;

    public ArtistVideoTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_artist_video_tab, container, false);

        helper = new HelperMethods();
        customToast = new CustomToast(getActivity());
        // Built through the helper, so the helper has to exist first.
        apiService = helper.getApiService(App.BASE_URL);

        stupViews();

        setupRecycler();

        // Sent last so the list, adapter and views are ready when the callback arrives.
        getVideos();

        return view;
    }


    private void stupViews() {
        progressBar = view.findViewById(R.id.progress_load_more);
        tvNoVideos = view.findViewById(R.id.tv_artist_no_video);

        Intent intent = getActivity().getIntent();
        // getIntExtra gives 0 when the intent has no "id" extra.
        singerId = intent.getIntExtra("id", 0);
    }

    private void setupRecycler() {
        videos = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_artis_tabs);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new VideoListAdapter(videos,getActivity());
        // Row icon taps come back to onRecyclerItemIconClickListener.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    private void getVideos() {

        // One request with the singer id and a fixed second argument of 50; this tab has no
        // paging.
        Call<List<Video>> call = apiService.getVideosBySingerId(singerId,50);

        call.enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                // This log line does not print the body, unlike the other tabs.
                Log.d(TAG, "onResponse: albums: ");
                progressBar.setVisibility(View.GONE);

                // Retrofit also sends non-2xx statuses here, with a null body, so they end in the
                // toast branch.
                if (response.body() != null) {
                    if (response.body().size() == 0) {
                        tvNoVideos.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < response.body().size(); i++) {
                            // Each entry is converted by addResponseToVideo; for example, 4
                            // returned videos give 4 rows after the single refresh below.
                            Video video = helper.addResponseToVideo(response.body().get(i));
                            videos.add(video);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else if (isAdded()) {
                    // A tab left meanwhile is detached and has no resources for the toast.
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,R.color.colorOrange ,Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                // Failure only hides the spinner and shows the same null_response_message text as
                // a null body; the empty label stays hidden.
                progressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,R.color.colorOrange ,Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    public void onRecyclerItemIconClickListener(View popupAnchorView, Video video) {
        // Kept for the menu handler, which runs after the popup is shown.
        this.video = video;
        helper.showPopup(getActivity(),this,R.menu.popup_menu_video_list_item_singer_activity,popupAnchorView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.p_video_play:{
                Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
                // The whole Video object travels as an extra, which putExtra only accepts for
                // Serializable or Parcelable types.
                videoIntent.putExtra("video",video);
                startActivity(videoIntent);
                break;
            }

            case R.id.p_go_to_comments: {
                // Uses the same four values, id, poster, name and singer, that the music tab puts
                // into its comments intent directly.
                helper.openCommentActivity(getActivity(), video.getmVideoId(), video.getmVideoPosterUrl(), video.getmVideoName(), video.getmVideoSingerName() );

                break;

            }
            case R.id.p_go_to_details: {
                // Details are sent as separate extras rather than as the Video object.
                Intent detailsIntent = new Intent(getActivity(), VideoDetailsActivity.class);
                detailsIntent.putExtra("poster",video.getmVideoPosterUrl());
                detailsIntent.putExtra("name",video.getmVideoName());
                detailsIntent.putExtra("name_en",video.getmVideoNameEn());
                detailsIntent.putExtra("singer",video.getmVideoSingerName());
                detailsIntent.putExtra("year",video.getmVideoYear());
                startActivity(detailsIntent);
                break;
            }
        }

        // Returns true for every item, so all clicks count as handled.
        return true;
    }
}
