/*
 * Builds the home screen from seven sections, each with its own list view, adapter and request:
 * slides, new musics, top musics of the last 30 days, playlists, videos, albums, and a strip of
 * artists picked by id from settings. onCreateView wires the toolbar icons and the see-all links,
 * then starts all seven requests. Every callback reports to checkLoaded through the shared
 * numberOfLoaded counter, and each one turns the server items into model objects through the
 * helper before adding them to its section's list. A swipe to refresh runs the same seven methods
 * again, but only after the previous round has fully answered.
 */
package org.ixratec.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.AlbumAdapter;
import org.ixratec.app.adapter.ArtistAdapter;
import org.ixratec.app.adapter.HomeMusicAdapter;
import org.ixratec.app.adapter.HomeTopMusicAdapter;
import org.ixratec.app.adapter.PlaylistAdapter;
import org.ixratec.app.adapter.SlideAdapter;
import org.ixratec.app.adapter.VideoAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.Artist;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.model.Slide;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.archives.ArchiveAlbumActiviry;
import org.ixratec.app.view.activity.archives.ArchiveMusicActiviry;
import org.ixratec.app.view.activity.archives.ArchiveVideoActiviry;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.DialogLogin;
import org.ixratec.app.view.custom.DialogRateUs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts seven section requests in parallel. The content stays hidden behind the progress bars
 * until checkLoaded has counted an answer (a response or a failure) from every one.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";
    private View view;
    private ApiService apiService;
    private ProgressBar progressBar, progressBarLinear;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout linearLayout;
    /**
     * Ids read once in onCreateView from loadTopSingers; a refresh reuses the same array.
     */
    private Integer[] artistsId;
    private HelperMethods helper;
    private AppSettingsPref pref;
    /**
     * Counts sections that have answered, from 0 up to 7. It is reset to 0 before each refresh.
     */
    private int numberOfLoaded = 0;
    /**
     * Toolbar title and the see-all links, which onClick tells apart by view id.
     */
    TextView tvTitle, tvAllMusics, tvAllVideos, tvAllAlbums;
    ImageView iconStar, iconPlaylist;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        helper = new HelperMethods();
        pref = new AppSettingsPref(getActivity());
        // Must be read before the first displayArtists call, which copies and reverses this array.
        artistsId = pref.loadTopSingers().toArray(new Integer[0]);

        linearLayout = view.findViewById(R.id.home_container);
        // These views must be found before any request starts, because checkLoaded changes
        // progressBar, progressBarLinear and linearLayout from the callbacks.
        progressBar = view.findViewById(R.id.progress_home);
        progressBarLinear = view.findViewById(R.id.progress_home_linear);

        iconPlaylist = view.findViewById(R.id.icon_toolbar_right);
        iconPlaylist.setOnClickListener(this);
        iconPlaylist.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_playlist));

        iconStar = view.findViewById(R.id.icon_toolbar_left);
        iconStar.setOnClickListener(this);
        iconStar.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border_white));
        iconStar.setColorFilter(getResources().getColor(R.color.colorStarIcon));

        tvAllMusics = view.findViewById(R.id.tv_all_music);
        tvAllMusics.setOnClickListener(this);
        tvAllVideos = view.findViewById(R.id.tv_all_videos);
        tvAllVideos.setOnClickListener(this);
        tvAllAlbums = view.findViewById(R.id.tv_all_albums);
        tvAllAlbums.setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_toolbar_title);
        tvTitle.setText(getResources().getString(R.string.fragment_home_toolbar_title));

        // The service must exist before the display calls below, since each of them enqueues a
        // request on it at once.
        apiService = new HelperMethods().getApiService(App.BASE_URL);

        // This order only sets the order in which requests go out; answers can arrive in any
        // order, which is why checkLoaded counts them instead of waiting on one section.
        displaySlides();
        displayMusics();
        displayTopMusics();
        displayPlaylists();
        displayVideos();
        displayAlbums();
        displayArtists();

        // The listener is set after the first round has started, so a swipe before that round
        // finishes meets numberOfLoaded below 7 and is turned away.
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_home);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while the sections are still loading is left to that load, so its
                // late answers are not counted in the new cycle.
                if (numberOfLoaded < 7) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Reset before the seven calls, since their answers count up from 0 again; the 7
                // here and the 7 in checkLoaded must both match the number of display calls.
                numberOfLoaded = 0;
                progressBarLinear.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the container's space while it is hidden, so the layout does not
                // collapse while the sections reload.
                linearLayout.setVisibility(View.INVISIBLE);
                // Each display method builds a new empty list and adapter and sets it on its list
                // view, so a refresh replaces the old items instead of appending to them.
                displaySlides();
                displayMusics();
                displayTopMusics();
                displayPlaylists();
                displayVideos();
                displayAlbums();
                displayArtists();
                // The swipe spinner stops right away; progressBarLinear shows the progress until
                // checkLoaded hides it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }


    private void displaySlides() {
        ArrayList<Slide> slides = new ArrayList<>();
        SlideAdapter adapter = new SlideAdapter(slides, getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_slider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);

        // Asks for 6 slides, but fewer may be shown, since slides without a linked post are
        // skipped below.
        apiService.getSlides(6).enqueue(new Callback<List<Slide>>() {
            @Override
            public void onResponse(@NonNull Call<List<Slide>> call, @NonNull Response<List<Slide>> response) {
                Log.i(TAG, "onResponse: " + response.body());
                // Counted before the items are added, so if this is the seventh answer the
                // container turns visible first and the slides fill in through
                // notifyDataSetChanged in this same call.
                checkLoaded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Slide item = new Slide();
                        // Each slide is copied field by field from its Acf block into a new Slide
                        // for the list.
                        Slide.Acf acf = response.body().get(i).getAcf();
                        // A slide with no linked post has nothing to open, so it is left out.
                        if (acf.getSlidePost() == null || acf.getSlidePost().isEmpty()) continue;

                        item.setmSlideImageUrl(acf.getMainImage());
                        item.setmSlideName(acf.getSongName());
                        item.setmSlideSinger(acf.getSingerName());
                        item.setmSlideIconType(acf.getPostType());
                        // Takes the first linked post of each slide.
                        item.setmSlidePost(acf.getSlidePost().get(0));
                        slides.add(item);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<Slide>> call, @NonNull Throwable t) {
                // A failed section is counted like an answer and keeps its empty list.
                Log.d(TAG, "onFailure Slides: " + t.getMessage());
                checkLoaded();
            }
        });
    }

    private void displayMusics() {
        ArrayList<Music> musics = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_musics);
        // Three columns; for example, 7 items make two full rows and a third row with one item.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        HomeMusicAdapter adapter = new HomeMusicAdapter(musics, getActivity());
        recyclerView.setAdapter(adapter);

        apiService.getNewMusicsWithOffset(0, 0, 1, 12).enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(@NonNull Call<List<Music>> call, @NonNull Response<List<Music>> response) {
                Log.i(TAG, "onResponse: " + response.body());
                checkLoaded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        musics.add(music);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Music>> call, @NonNull Throwable t) {
                Log.e("MusicFailure", "onResponse: " + t.getMessage());
                checkLoaded();
            }
        });
    }

    private void displayTopMusics() {
        ArrayList<Music> musics = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_top_musics);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        HomeTopMusicAdapter adapter = new HomeTopMusicAdapter(musics, getActivity());
        recyclerView.setAdapter(adapter);

        // The pattern puts date and time in one string, with a T between them and a literal Z at
        // the end.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries the 30 days back across month and year boundaries, so the string is
        // always 30 days before the moment this runs.
        calendar.add(Calendar.DATE, -30);
        String dateString = format.format(calendar.getTime());
        Log.d(TAG, "displayTopMusics: " + dateString);

        apiService.getTopMusics(10, dateString).enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(@NonNull Call<List<Music>> call, @NonNull Response<List<Music>> response) {
                Log.i(TAG, "onResponseTopMusics: " + response.body());
                checkLoaded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        musics.add(music);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Music>> call, @NonNull Throwable t) {
                Log.e("TopMusicFailure", "onResponse: " + t.getMessage());
                checkLoaded();
            }
        });
    }

    private void displayPlaylists() {
        ArrayList<Playlist> playlists = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_playlists);
        // A three-column grid, laid out like the new musics section.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        PlaylistAdapter adapter = new PlaylistAdapter(playlists, getActivity());
        recyclerView.setAdapter(adapter);

        apiService.getPlaylists(9, 1, Collections.singletonList(0)).enqueue(new Callback<List<Playlist>>() {
            @Override
            public void onResponse(@NonNull Call<List<Playlist>> call, @NonNull Response<List<Playlist>> response) {
                Log.i(TAG, "onResponse: " + response.body());
                checkLoaded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Playlist playlist = helper.addResponseToPlaylist(response.body().get(i));
                        playlists.add(playlist);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Playlist>> call, @NonNull Throwable t) {
                Log.e("PlaylistFailure", "onFailure: " + t.getMessage());
                checkLoaded();
            }
        });
    }

    private void displayVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_videos);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        VideoAdapter adapter = new VideoAdapter(videos, getActivity());
        recyclerView.setAdapter(adapter);

        apiService.getVideos(4).enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(@NonNull Call<List<Video>> call, @NonNull Response<List<Video>> response) {
                // As in every section, checkLoaded runs first on each answer, whether or not the
                // body holds items.
                checkLoaded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Video video = helper.addResponseToVideo(response.body().get(i));
                        videos.add(video);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Video>> call, @NonNull Throwable t) {
                Log.e("VideoFailure", "onFailure: " + t.getMessage());
                checkLoaded();
            }
        });
    }

    private void displayAlbums() {
        ArrayList<Album> albums = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_albums);
        // Albums are stacked vertically, unlike the horizontal strips of the other list sections.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        AlbumAdapter adapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);

        apiService.getAlbums(1, 4).enqueue(new Callback<List<Album>>() {
            @Override
            public void onResponse(@NonNull Call<List<Album>> call, @NonNull Response<List<Album>> response) {
                Log.i(TAG, "onResponse Albums: " + response.body());
                checkLoaded();
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        Album album = helper.addResponseToAlbum(response.body().get(i));
                        albums.add(album);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Album>> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                checkLoaded();
            }
        });

    }

    private void displayArtists() {
        ArrayList<Artist> artists = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_artists);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        ArtistAdapter adapter = new ArtistAdapter(artists, getActivity());
        recyclerView.setAdapter(adapter);

        // The array is copied before it is reversed, so artistsId keeps its stored order and every
        // refresh reverses the same order again.
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(artistsId));
        Collections.reverse(ids);
        apiService.getArtistsByIds(ids).enqueue(new Callback<List<Artist>>() {
            @Override
            public void onResponse(@NonNull Call<List<Artist>> call, @NonNull Response<List<Artist>> response) {
                Log.i(TAG, "onResponse: " + response.body());
                checkLoaded();
                // A null body, as on an error status, still counts as an answer but leaves the
                // strip empty.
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
                Log.e("ArtistFailure", "onFailure: " + t.getMessage());
                checkLoaded();
            }
        });
    }


    // Shows the content once all seven sections have answered
    private void checkLoaded() {
        // Both onResponse and onFailure call this, so a failed section still lets the content
        // show.
        numberOfLoaded++;
        // Equality with 7: the first six answers leave the progress bars up, and the seventh, from
        // whichever section, hides both bars and shows the container.
        if (numberOfLoaded == 7) {
            // Both bars are hidden here, but a refresh shows only progressBarLinear again.
            progressBar.setVisibility(View.GONE);
            progressBarLinear.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_toolbar_left:
                new DialogRateUs(getActivity()).show();
                break;
            case R.id.icon_toolbar_right:
                AppSettingsPref pref = new AppSettingsPref(getActivity());
                // The playlists screen opens only when loadUserState returns 1; any other value
                // shows the login dialog.
                if (pref.loadUserState() == 1)
                    startActivity(new Intent(getActivity(), UserPlaylistsActivity.class));
                else new DialogLogin(getActivity()).show();
                break;
            case R.id.tv_all_music:
                startActivity(new Intent(getActivity(), ArchiveMusicActiviry.class));
                break;
            case R.id.tv_all_videos:
                startActivity(new Intent(getActivity(), ArchiveVideoActiviry.class));
                break;
            case R.id.tv_all_albums:
                startActivity(new Intent(getActivity(), ArchiveAlbumActiviry.class));
                break;
        }
    }
}
