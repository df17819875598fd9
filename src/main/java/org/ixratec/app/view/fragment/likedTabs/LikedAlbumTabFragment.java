/*
 * Shows the albums whose ids come in the host activity's intent, loading them from the API ten per
 * page into a vertical list. onCreateView creates the helpers, then setupViews binds the views and
 * reads the ids, and loadFirstPage sets up the list and sends the first request. Each reply is
 * added to the shared albums list, moves pageIndex on and decides whether the load-more button
 * stays. Tapping that button runs loadNextPage, which asks for the next page with the same ids.
 */
package org.ixratec.app.view.fragment.likedTabs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class LikedAlbumTabFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LikedAlbumTabFragment";

    private ImageView btnLoadMore;
    private List<Integer> ids = new ArrayList<>();
    /**
     * Page number sent with each request. It starts at 1, a reply moves it on and a failure leaves
     * it as it is.
     */
    private int pageIndex = 1;
    private AlbumAdapter adapter;
    private ArrayList<Album> albums;
    private ProgressBar progressBar;
    private TextView tvNoAlbums;
    private ApiService apiService;
    private HelperMethods helper;
    private CustomToast customToast;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_liked_album, container, false);

        helper = new HelperMethods();
        customToast = new CustomToast(getActivity());
        apiService = helper.getApiService(App.BASE_URL);

        // setupViews must run first, because getAlbums sends ids and its callback uses progressBar
        // and btnLoadMore, which are all set there.
        setupViews();
        loadFirstPage();

        return view;
    }

    private void setupViews() {

        tvNoAlbums = view.findViewById(R.id.tv_no_liked_album);
        btnLoadMore = view.findViewById(R.id.iv_load_more);
        progressBar = view.findViewById(R.id.progress_load_more);

        btnLoadMore.setOnClickListener(this);

        // get ids List
        ids = getActivity().getIntent().getIntegerArrayListExtra("album_ids");
    }

    private void loadFirstPage() {

        albums = new ArrayList<>();
        // The adapter gets this same list object, so the callback only adds to albums and then
        // calls notifyDataSetChanged.
        adapter = new AlbumAdapter(getActivity(), albums);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_liked_album);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(adapter);

        // run getAlbums Method
        getAlbums();
    }

    private void getAlbums() {

        // Asks for page pageIndex with a page size of 10; the reply arrives later on the callback,
        // so this method returns at once.
        apiService.getAlbumListByIds(ids,pageIndex, 10).enqueue(new Callback<List<Album>>() {
            @Override
            public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                // A reply after the user left the screen has nothing to show on.
                if (!isAdded()) {
                    return;
                }

                Log.d(TAG, "onResponse: " + response.body());

                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                // This is counted even when the body is null, so any later request asks for the
                // page after.
                pageIndex++;

                if (response.body() != null) {

                    for (int i = 0; i < response.body().size(); i++) {

                        Album item = helper.addResponseToAlbum(response.body().get(i));
                        albums.add(item);
                    }
                    adapter.notifyDataSetChanged();

                    // The list only grows, so it is empty only when no page has brought an album
                    // yet, and only then is the empty-state text shown.
                    if (albums.isEmpty()) {
                        tvNoAlbums.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }

                    // A short page means it is the last one. With 10 per page, a reply of 7 hides
                    // the button, while a reply of exactly 10 keeps it and pageIndex goes from 1
                    // to 2 for the next tap.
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
            public void onFailure(Call<List<Album>> call, Throwable t) {
                // Same guard as in onResponse, because getResources needs the fragment to be
                // attached.
                if (!isAdded()) {
                    return;
                }

                // pageIndex is not changed here, so tapping the button again asks for the same
                // page.
                progressBar.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
            }
        });
    }

    private void loadNextPage() {
        // The button is made invisible while the request runs, so it can't be tapped again until
        // the callback shows it.
        progressBar.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        getAlbums();
    }

    @Override
    public void onClick(View v) {

        // Only the load-more button is handled; clicks from any other view are ignored.
        switch (v.getId()) {

            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }
}
