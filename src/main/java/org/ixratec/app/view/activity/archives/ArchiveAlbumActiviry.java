/*
 * Shows an archive of albums as a vertical list that is filled from the API one page at a time,
 * ten albums per request. onCreate builds the helper, the API service and the preferences, then
 * wires the toolbar and load-more views before the first request is sent. The albums list is
 * created once and shared with the adapter. Each response appends to that list and advances
 * pageIndex. Tapping the load-more icon requests the next page through the same getAlbums method,
 * and the icon is hidden once a page comes back with fewer than ten albums or with no body.
 */
package org.ixratec.app.view.activity.archives;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import org.ixratec.app.adapter.AlbumAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArchiveAlbumActiviry extends AppCompatActivity implements View.OnClickListener {



        private static final String TAG = "ArchiveMusicActiviry";
        private ArrayList<Album> albums;
        private ApiService apiService;
        private HelperMethods helper;
        private AppSettingsPref pref;
        private AlbumAdapter adapter;
        private TextView tvToolbarTitle;
        private ImageView iconBack,ivBackground,btnLoadMore;
        private ProgressBar progressTop,progressLoadMore;

        /**
         * This is the next page to request, counted from 1. It only moves forward inside
         * onResponse, so after a failure the same page number is sent again.
         */
        private int pageIndex =1;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_archive_album);


            helper = new HelperMethods();
            apiService = helper.getApiService(App.BASE_URL);
            pref = new AppSettingsPref(this);

            // The views must be found before the first request, because both callbacks change the
            // visibility of progressTop, progressLoadMore and btnLoadMore.
            setupViews();
            getFistPage();
        }

        private void setupViews(){
            tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
            tvToolbarTitle.setText(getResources().getString(R.string.album_archive_activity_title));
            iconBack = findViewById(R.id.icon_toolbar_left);
            iconBack.setOnClickListener(this);
            progressTop = findViewById(R.id.progress_archive_album);
            progressLoadMore = findViewById(R.id.progress_load_more);
            btnLoadMore = findViewById(R.id.iv_load_more);
            btnLoadMore.setOnClickListener(this);
        }


        private void getFistPage(){

            // The adapter keeps a reference to this list, so every later page is appended to it in
            // place rather than replacing it.
            albums = new ArrayList<>();
            RecyclerView recyclerAlbum = findViewById(R.id.recycler_archive_album);
            adapter = new AlbumAdapter(this,albums);
            recyclerAlbum.setLayoutManager(new LinearLayoutManager(ArchiveAlbumActiviry.this, LinearLayoutManager.VERTICAL, false));
            recyclerAlbum.setAdapter(adapter);
            getAlbums();
        }



        private void getAlbums(){
            Call<List<Album>> listCall = apiService.getAlbums(pageIndex,10);
            listCall.enqueue(new Callback<List<Album>>() {
                @Override
                public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                    Log.d(TAG, "onResponse: "+response.body());

                    progressTop.setVisibility(View.GONE);
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    // The page advances even when the body is null. In that case the branch below
                    // hides the load-more icon, so no further page can be requested.
                    pageIndex++;

                    if (response.body() != null) {
                        for (int i = 0; i < response.body().size(); i++) {
                            Album album = helper.addResponseToAlbum(response.body().get(i));
                            albums.add(album);
                        }
                        adapter.notifyDataSetChanged();

                        // A short page is taken as the last one. For example, 7 albums after a
                        // full page of 10 hides the icon, while exactly 10 keeps it and the next
                        // tap asks for the following page.
                        if (response.body().size() < 10){
                            progressLoadMore.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                        }
                    }else {
                        progressLoadMore.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<List<Album>> call, Throwable t) {

                    // The list keeps whatever it already holds, and the load-more icon comes back
                    // so the same page can be asked for again.
                    progressTop.setVisibility(View.GONE);
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onFailure: "+ t.getMessage());
                }
            });
        }


    /**
     * The icon is swapped for the spinner until a callback answers. This keeps the icon from being
     * tapped again while a request is still in flight.
     */
    private void loadNextPage(){
        progressLoadMore.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        getAlbums();
    }
        @Override
        public void onClick(View view) {

            // The toolbar back icon and the load-more icon share this one listener and are told
            // apart by their view ids.
            int id = view.getId();
            switch (id){
                case R.id.icon_toolbar_left:
                    finish();
                    break;

                case R.id.iv_load_more:
                    loadNextPage();
                    break;
            }
        }

}
