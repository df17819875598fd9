/*
 * Lists the artists whose ids arrive in the "ids" extra as a comma-separated string, requesting
 * them from the API with a page size of 10. onCreate builds the database, preferences, toast
 * helper and Retrofit service. setupViews then binds the views and loads the blurred background,
 * and loadFirstPage parses the ids and either shows the empty message or starts the first request.
 * Each getArtists call sends the same ids with the current pageIndex, and its callback appends the
 * results to the list behind the adapter. The load-more button calls loadNextPage, which swaps the
 * button for a spinner and repeats the request.
 */
package org.ixratec.app.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.ArtistListAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Artist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarkedArtistsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MarkedArtistsActivity";
    private CustomToast customToast;
    private HelperMethods helper;
    ImageView iconBack, btnLoadMore, ivBackground;
    private ApiService apiService;
    private ArrayList<Artist> artists;
    private ArtistListAdapter adapter;
    private AppSettingsPref pref;
    private TextView tvNoBookmarked;
    DataBase dataBase;
    private ProgressBar progressTop, progressLoadMore;
    /**
     * Parsed ids, sent unchanged with every page request.
     */
    private ArrayList<Integer> ids;
    /**
     * Next page to request. It starts at 1 and rises after every response, whether or not that
     * response had a body.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marked_artists);
        dataBase = new DataBase(this);
        pref = new AppSettingsPref(this);
        customToast = new CustomToast(this);
        helper = new HelperMethods();
        apiService = helper.getApiService(App.BASE_URL);
        // setupViews must run first, because loadFirstPage and the callbacks touch tvNoBookmarked,
        // progressTop and btnLoadMore, which are bound there. apiService must already exist, since
        // a non-empty id list sends a request at once.
        setupViews();
        loadFirstPage();
    }


    private void setupViews() {
        tvNoBookmarked = findViewById(R.id.tv_no_bookmarked_artists);
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText(getResources().getString(R.string.profile_button_marked_artists));
        btnLoadMore = findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);
        ivBackground = findViewById(R.id.iv_background);
        progressLoadMore = findViewById(R.id.progress_load_more);
        progressTop = findViewById(R.id.progress_marked_artists);
        // The stored background image is blurred with the app-wide radius before it is shown
        // behind the list.
        Picasso.get().load(pref.loadBackground())
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS))
                .into(ivBackground);

    }

    private void loadFirstPage() {
        // artists is handed to the adapter here, and the callbacks append to it and then call
        // notifyDataSetChanged, so it must exist before any request is sent.
        artists = new ArrayList<>();
        adapter = new ArtistListAdapter(this, artists);
        RecyclerView artistsRecycler = findViewById(R.id.recycler_marked_artists);
        artistsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        artistsRecycler.setAdapter(adapter);
        // A missing extra, a null string or an empty one all fall back to "0", which is then
        // treated as "nothing bookmarked".
        String artistsId = "0";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            artistsId = bundle.getString("ids");

        }
        if (artistsId == null || artistsId.isEmpty()) {
            artistsId = "0";
        }
        // Example: "12,7" splits into ["12","7"] and becomes [12, 7], while a lone "0" becomes
        // [0].
        List<String> idStrings = Arrays.asList(artistsId.split(","));

        ids = new ArrayList<>();

        for (int i = 0; i < idStrings.size(); i++) {
            // Every piece must parse as an integer. An empty piece, as from "1,,2", throws
            // NumberFormatException here and ends onCreate.
            ids.add(Integer.valueOf(idStrings.get(i)));
        }
        Log.d(TAG, "ids: " + ids);

        // a single 0 id means nothing is bookmarked
        ArrayList<Integer> noneMarked = new ArrayList<>();
        noneMarked.add(0);
        // Only a list that is exactly [0] counts as empty. "0,5" gives [0, 5] and is still
        // fetched.
        if (ids.equals(noneMarked)) {
            tvNoBookmarked.setVisibility(View.VISIBLE);
            progressTop.setVisibility(View.GONE);
        } else {
            getArtists();
        }

    }

    private void getArtists() {

        // Retrofit on Android delivers these callbacks on the main thread, so views are changed
        // directly inside them.
        apiService.getArtistsByIdsWithOptions(10, pageIndex, ids)
                .enqueue(new Callback<List<Artist>>() {
                    @Override
                    public void onResponse(Call<List<Artist>> call, Response<List<Artist>> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        progressTop.setVisibility(View.GONE);
                        // After each response the button returns and the spinner is hidden, and
                        // the checks below may then hide both again.
                        btnLoadMore.setVisibility(View.VISIBLE);
                        progressLoadMore.setVisibility(View.INVISIBLE);
                        pageIndex += 1;
                        if (response.body() != null) {
                            for (int i = 0; i < response.body().size(); i++) {
                                Artist artist = helper.addResponseToArtist(response.body().get(i));
                                artists.add(artist);
                            }
                            adapter.notifyDataSetChanged();
                            // A short page marks the end. Example: if the server returns 10, then
                            // 10, then 3 artists, the third response hides the button and no
                            // further page can be requested.
                            if (response.body().size() < 10) {
                                progressLoadMore.setVisibility(View.GONE);
                                btnLoadMore.setVisibility(View.GONE);
                            }

                        } else {
                            // A null body, as on an error status, stops paging, and shows the
                            // empty message when no artist is listed.
                            if (artists.isEmpty()) {
                                tvNoBookmarked.setVisibility(View.VISIBLE);
                            }
                            progressLoadMore.setVisibility(View.GONE);
                            btnLoadMore.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Artist>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        // A failed request hides the load-more button, so no further page can be
                        // requested on this screen, and a warning toast is shown.
                        progressLoadMore.setVisibility(View.GONE);
                        btnLoadMore.setVisibility(View.GONE);
                        progressTop.setVisibility(View.GONE);
                        customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                                R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void loadNextPage() {
        // INVISIBLE keeps the button's space in the layout while the spinner runs.
        progressLoadMore.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        getArtists();
    }


    @Override
    public void onClick(View v) {
        // The back icon closes the screen, and the load-more button requests the next page.
        switch (v.getId()) {
            case R.id.icon_toolbar_left:
                finish();
                break;
            case R.id.iv_load_more:
                loadNextPage();
                break;
        }
    }
}
