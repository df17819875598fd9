/*
 * Shows a singer's albums in a vertical list loaded by one unpaged request. The singer id comes
 * from the host activity's intent. The callback passes each returned entry through the helper and
 * appends it to the same list the adapter displays. onCreateView runs the steps in a fixed order:
 * helper and ApiService, then views and id, then the recycler that creates albums and adapter, and
 * the request last, because the callback writes into both.
 */
package org.ixratec.app.view.fragment.artistTbs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.ixratec.app.adapter.AlbumAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistAlbumTabFragment extends Fragment {

    private static final String TAG = "ArtistAlbumTabFragment";
    private View view;
    private AlbumAdapter adapter;
    private ArrayList<Album> albums;
    private TextView tvNoAlbums;
    private ApiService apiService;
    private CustomToast customToast;
    private HelperMethods helper;
    /**
     * Read from the intent extra "id"; when the extra is absent, getIntExtra gives 0 and that 0 is
     * still sent in the request.
     */
    private int singerId;
    private ProgressBar progressBar;
    
    

    public ArtistAlbumTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_artist_album_tab, container, false);
        // The helper comes first because the ApiService below is built through it.
        helper = new HelperMethods();
        customToast = new CustomToast(getActivity());
        apiService = helper.getApiService(App.BASE_URL);

        stupViews();

        setupRecycler();

        // Sent last so that albums, adapter, progressBar and tvNoAlbums all exist when the
        // callback runs.
        getAlbums();

        return view;
    }


    private void setupRecycler() {
        albums = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_artis_tabs);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter keeps this very list instance, so albums.add plus notifyDataSetChanged is
        // how rows appear; giving the field a new list would leave the adapter showing the old
        // one.
        adapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);
    }

    private void stupViews() {
        progressBar = view.findViewById(R.id.progress_load_more);
        tvNoAlbums = view.findViewById(R.id.tv_artist_no_music);

        // The id comes from the host activity's intent, so every tab in the same activity reads
        // the same singer id.
        Intent intent = getActivity().getIntent();
        singerId = intent.getIntExtra("id", 0);
    }

    private void getAlbums() {

        // One request returns all albums; there is no page index or load-more step in this tab.
        Call<List<Album>> call = apiService.getAlbumsBySingerId(singerId);

        call.enqueue(new Callback<List<Album>>() {
            @Override
            public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                // In Retrofit, a non-2xx HTTP status still arrives here, with a null body, so it
                // takes the toast branch below; onFailure only covers calls that got no usable
                // response.
                Log.d(TAG, "onResponse: " + response.body());
                // Hidden at once, whatever the outcome, so the spinner never outlives the single
                // request.
                progressBar.setVisibility(View.GONE);

                // A null body only shows a toast; the "no albums" label stays hidden in that case.
                if (response.body() != null) {
                    if (response.body().size() == 0) {
                        tvNoAlbums.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // Each raw entry is converted by addResponseToAlbum before it is stored;
                        // for example, a body of 3 albums adds 3 items and then triggers one
                        // refresh.
                        for (int i = 0; i < response.body().size(); i++) {
                            Album album = helper.addResponseToAlbum(response.body().get(i));
                            albums.add(album);
                        }
                        // One refresh after the whole loop, not one per item.
                        adapter.notifyDataSetChanged();
                    }

                } else if (isAdded()) {
                    // A tab left meanwhile is detached and has no resources for the toast.
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,R.color.colorOrange ,Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<List<Album>> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                progressBar.setVisibility(View.GONE);
                if (isAdded()) {
                    // Failure shows the same null_response_message text as a null body.
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,R.color.colorOrange ,Toast.LENGTH_SHORT);
                }
            }

        });
    }
}
