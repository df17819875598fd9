/*
 * Shows artists in two lists on one screen: a horizontal strip filled once from a single request
 * by id, and a vertical list that grows page by page, ten artists per request, each time the
 * load-more button is tapped. Both lists take their ids from the same array, read from settings in
 * onCreateView. Each network answer is turned into an Artist by the helper before it is added and
 * the adapter is notified. The paged list keeps its state in pageIndex, artists and adapter, while
 * the strip uses its own local list and adapter. A toolbar button opens the user playlists screen.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.ArtistListAdapter;
import org.ixratec.app.adapter.ArtistListAdapterLarge;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Artist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ArtistFragment";
    private View view;
    private ApiService apiService;
    private ProgressBar progressBarTop, progressBar;
    private ImageView btnLoadMore;
    /**
     * Next page for the paged list, starting at 1; it advances only when an answer arrives, so a
     * failed request leaves it unchanged and the same page is asked for again.
     */
    private int pageIndex = 1;
    /**
     * Each request copies these ids into a new list, so reversing or passing them never changes
     * this array.
     */
    private Integer[] artistsId;
    private HelperMethods helper;
    /**
     * List and adapter of the paged list only; getTopArtists declares locals with the same names
     * for the strip, so it never touches these fields.
     */
    private ArrayList<Artist> artists;
    private AppSettingsPref pref;
    private ArtistListAdapter adapter;

    public ArtistFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_artist, container, false);
        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);
        pref = new AppSettingsPref(getActivity());
        // toArray with an empty array lets the list size the result; with no stored ids, both
        // requests still go out with an empty id list.
        artistsId = pref.loadFullSingers().toArray(new Integer[0]);
        // Views must be found before the requests start, because the callbacks change progressBar,
        // btnLoadMore and progressBarTop.
        setupViews();
        getTopArtists();
        getAllArtists();
        return view;
    }

    private void setupViews() {
        progressBarTop = view.findViewById(R.id.progress_artist_fragment);
        progressBar = view.findViewById(R.id.progress_load_more);
        btnLoadMore = view.findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
        view.findViewById(R.id.tv_toolbar_right).setOnClickListener(this);
    }

    private void getAllArtists() {
        artists = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recycler_fragment_artist);
        adapter = new ArtistListAdapter(getActivity(), artists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The adapter is attached before the first page is asked for, so the callback only has to
        // add items and notify.
        getArtists();
    }

    private void getArtists() {
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(artistsId));
        apiService.getArtists(10, pageIndex, ids).enqueue(new Callback<List<Artist>>() {
            @Override
            public void onResponse(@NonNull Call<List<Artist>> call, @NonNull Response<List<Artist>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // Advanced even when the body is null; for example, an answer for page 1 moves
                // pageIndex to 2, so the next tap asks for page 2.
                pageIndex++;
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Artist artist = helper.addResponseToArtist(response.body().get(i));
                        artists.add(artist);
                    }
                    adapter.notifyDataSetChanged();
                    // Fewer than ten items marks the last page and removes the button. If the last
                    // page holds exactly ten, the button stays; the next tap then gets an empty
                    // page, whose size 0 is below 10, and that removes it.
                    if (response.body().size() < 10) {
                        progressBar.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                } else {
                    // An answer without a body, as Retrofit gives on an error status, also ends
                    // paging.
                    progressBar.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Artist>> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                // The button comes back, so the same page can be requested again.
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
            }
        });
    }


    private void getTopArtists() {
        ArrayList<Artist> artists = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recycler_fragment_artist_top);
        ArtistListAdapterLarge adapter = new ArtistListAdapterLarge(getActivity(), artists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(artistsId));
        // Asks for the ids in the reverse of their stored order; the copy keeps artistsId itself
        // unchanged.
        Collections.reverse(ids);
        apiService.getArtistsByIds(ids).enqueue(new Callback<List<Artist>>() {
            @Override
            public void onResponse(@NonNull Call<List<Artist>> call, @NonNull Response<List<Artist>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // The strip's progress bar goes away on every answer, even an empty one, since
                // this request is made only once.
                progressBarTop.setVisibility(View.GONE);
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Artist artist = helper.addResponseToArtist(response.body().get(i));
                        artists.add(artist);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Artist>> call, @NonNull Throwable t) {
                progressBarTop.setVisibility(View.GONE);
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_load_more:
                loadNextPage();
                break;
            case R.id.tv_toolbar_right:
                startActivity(new Intent(getActivity(), UserPlaylistsActivity.class));
                break;
        }
    }

    // ===== load next page ====================================================================== //

    private void loadNextPage() {
        // Hiding the button while a page loads keeps a second tap from asking for the same page
        // twice, because pageIndex only moves when an answer arrives.
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);

        getArtists();
    }
}
