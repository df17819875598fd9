/*
 * Shows two playlist lists: a horizontal row fetched by the ids stored in AppSettingsPref, and a
 * vertical list fetched in pages of ten with a button that loads more. onCreateView inflates the
 * layout, binds the views, then starts both requests through ApiService. The Retrofit callbacks
 * fill each list and update the progress bars and load-more button. The paged list shares
 * pageIndex, playlists and adapter between getPlylists and loadNextPage. The toolbar's right-hand
 * text opens the user's playlists or a login dialog, depending on the saved user state.
 */
package org.ixratec.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.PlaylistAdapterLargeItem;
import org.ixratec.app.adapter.PlaylistListAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PlaylistFragment";
    private View view;
    private AppSettingsPref pref;
    private TextView tvToolbarRight;
    private ArrayList<Playlist> playlists;
    private PlaylistListAdapter adapter;
    private ProgressBar progressBar, progressBarTop;
    /**
     * Ids read once from AppSettingsPref in onCreateView and sent with both the by-id request and
     * every paged request.
     */
    private Integer [] playlistIds;
    private HelperMethods helper;
    private ApiService apiService;
    /**
     * Next page number to request; starts at 1 and is advanced only in onResponse, so a failed
     * request leaves it unchanged.
     */
    private int pageIndex= 1;
    private ImageView btnLoadMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_playlist, container, false);
        helper= new HelperMethods();
        apiService= helper.getApiService(App.BASE_URL);
        pref= new AppSettingsPref(getActivity());
        playlistIds=pref.loadTopPlaylists().toArray(new Integer[0]);
        // Views must be bound before the requests start, because the callbacks use the progress
        // bars and the load-more button.
        setupViews();
        getTopPlaylists();
        getAllPlaylists();

        return  view ;
    }

    private void getAllPlaylists() {
        playlists= new ArrayList<>();
        RecyclerView recyclerView= view.findViewById(R.id.recycler_fragment_playlist);
        // The adapter keeps this same list instance, and the callbacks append to it and then call
        // notifyDataSetChanged, so reassigning playlists later would leave the adapter showing the
        // old list.
        adapter= new PlaylistListAdapter(getActivity(),playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        getPlylists();
    }

    private void getPlylists(){
        ArrayList<Integer> idsArr= new ArrayList<>(Arrays.asList(playlistIds));
        apiService.getPlaylists(10,pageIndex,idsArr).enqueue(new Callback<List<Playlist>>() {
            @Override
            public void onResponse(Call<List<Playlist>> call, Response<List<Playlist>> response) {
                Log.d(TAG, "onResponse: "+response.body());
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // The page advances on any response, including one with a null body; in that case
                // the else branch hides the button, so no further page is asked for.
                pageIndex++;
                if (response.body()!=null){
                   for (int i=0;i<response.body().size();i++){
                       Playlist p=helper.addResponseToPlaylist(response.body().get(i));
                       playlists.add(p);
                   }
                   adapter.notifyDataSetChanged();

                   // a short page means there is nothing more to load
                   if (response.body().size()<10){
                       // For example, a page of 7 items hides both views, while a page of exactly
                       // 10 leaves the button visible; if the total is a multiple of ten, the last
                       // tap returns an empty page and only then is the button hidden.
                       progressBar.setVisibility(View.GONE);
                       btnLoadMore.setVisibility(View.GONE);
                   }
                }else {
                    progressBar.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Playlist>> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t.getMessage());
                // The button comes back so the same page can be asked for again.
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getTopPlaylists(){
        ArrayList<Playlist> playlistsTop=new ArrayList<>();
        RecyclerView recyclerView= view.findViewById(R.id.recycler_fragment_playlist_top);
        // This local adapter shadows the field, so the callback below updates only the top row;
        // playlistsTop is reachable only from this method and its callback.
        PlaylistAdapterLargeItem adapter= new PlaylistAdapterLargeItem(playlistsTop,getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
        ArrayList<Integer> idsArr= new ArrayList<>(Arrays.asList(playlistIds));
        apiService.getPlaylistsByIds(idsArr).enqueue(new Callback<List<Playlist>>() {
            @Override
            public void onResponse(Call<List<Playlist>> call, Response<List<Playlist>> response) {
                Log.d(TAG, "onResponse: "+response.body());
                // The top progress bar is hidden on every outcome; on failure or a null body the
                // row simply stays empty.
                progressBarTop.setVisibility(View.GONE);
                if (response.body()!=null){
                    for (int i=0;i<response.body().size();i++){
                        Playlist p=helper.addResponseToPlaylist(response.body().get(i));
                        playlistsTop.add(p);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Playlist>> call, Throwable t) {
                progressBarTop.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    private void setupViews() {
        tvToolbarRight= view.findViewById(R.id.tv_toolbar_right);
        tvToolbarRight.setOnClickListener(this);
        progressBarTop=view.findViewById(R.id.progress_playlist_fragment);
        progressBar=view.findViewById(R.id.progress_load_more);
        btnLoadMore=view.findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.tv_toolbar_right:
               AppSettingsPref pref=new AppSettingsPref(getActivity());
               // A stored user state of 1 opens UserPlaylistsActivity; any other value shows
               // DialogLogin instead.
               if (pref.loadUserState()==1){
                   startActivity(new Intent(getActivity(), UserPlaylistsActivity.class));
               }else {
                   new DialogLogin(getActivity()).show();
               }
               break;
           case R.id.iv_load_more:
               loadNextPage();
               break;
       }
    }

    private void loadNextPage() {
        // The button is hidden while a request is pending so it cannot be tapped twice; onResponse
        // or onFailure shows it again.
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        // Requests the page held in pageIndex, which the previous response has already advanced.
        getPlylists();
    }
}
