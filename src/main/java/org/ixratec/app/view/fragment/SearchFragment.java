/*
 * Runs a paged text search over one of five content kinds (music, video, album, artist, playlist),
 * shows the results in one RecyclerView, and offers popup actions on music and video rows. A
 * search starts from the search button or the keyboard's search action. search() cancels pending
 * calls and resets pageIndex, then a searchInX method gives the list a fresh list and adapter, and
 * its getX method enqueues a Retrofit request for 10 items. Each successful response appends to
 * that list, advances pageIndex and lets checkResponseSize decide whether the load-more button
 * stays, so loadNextPage can call the same getX again. searchType, searchText, pageIndex and the
 * five call fields are shared by all these paths, and the filter dialog changes searchType and
 * resets the rest.
 */
package org.ixratec.app.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import org.ixratec.app.adapter.AlbumAdapter;
import org.ixratec.app.adapter.ArtistListAdapter;
import org.ixratec.app.adapter.MusicAdapterWithOption;
import org.ixratec.app.adapter.PlaylistListAdapter;
import org.ixratec.app.adapter.VideoListAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.Artist;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.CommentsActivity;
import org.ixratec.app.view.activity.MusicActivity;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.activity.VideoDetailsActivity;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.ArtistsBottomSheet;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment itself listens to its own buttons, the filter dialog's options, the editor, both
 * popup menus and both adapters' icon taps, so onClick and onMenuItemClick switch on ids that come
 * from several sources.
 */
public class SearchFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener,View.OnFocusChangeListener,
        TextWatcher, PopupMenu.OnMenuItemClickListener,
        MusicAdapterWithOption.OnRecyclerViewItemClickListener,
        VideoListAdapter.OnRecyclerViewItemClickListener{
    
    private static final String TAG = "SearchFragment";

    
    private View view ;
    
    private ImageView btnLoadMore;
    private ImageView btnSearch;
    private ImageView btnFilter;
    private ImageView btnClear;
    private TextView  tvResult;
    private TextView tvTitle;
    private ProgressBar progressBar;
    private ProgressBar progressLoadMore;
    private EditText edtSearch;
    private RelativeLayout viewMessage;
    private RecyclerView recyclerView;

    // search types
    private static String SEARCH_MUSIC="music";
    private static String SEARCH_VIDEO="video";
    private static String SEARCH_ARTIST="artist";
    private static String SEARCH_ALBUM="album";
    private static String SEARCH_PLAYLIST="playlist";
    
    
    /**
     * Holds one of the SEARCH_ values and starts as SEARCH_MUSIC. search() and loadNextPage()
     * compare it with equals to choose the request, so a value matching none of them sends
     * nothing.
     */
    private String searchType;
    /**
     * The query taken by search(). Load-more reuses it, so text typed after a search does not
     * reach the next page until search() runs again.
     */
    private String searchText;
    /**
     * Page to request next. search() and resetViews() set it to 1, and each response with a body
     * adds 1. For example, after page 1 arrives it is 2, and the load-more button asks for page 2.
     * A failed call or a null body leaves it unchanged, so a retry asks for the same page again.
     */
    private int pageIndex = 1;

    
    private DataBase dataBase;
    private Dialog dialog;
    private HelperMethods helper;
    private CustomToast customToast;
    private AppSettingsPref pref;


    // api
    private ApiService apiService;

    // retrofit calls
    private Call<List<Music>> callMusics;
    /**
     * Latest call of each kind. Each getX replaces its field with a fresh call because a Retrofit
     * call can run only once, and cancelCalls uses these fields to stop whatever is still in
     * flight.
     */
    private Call<List<Video>> callVideos;
    private Call<List<Album>> callAlbums;
    private Call<List<Playlist>> callPlaylists;
    private Call<List<Artist>> callArtists;

    
    /**
     * Current music results, appended to page by page. playWithList passes this whole list to the
     * database, so its order becomes the order of the play queue.
     */
    private ArrayList<Music> musics ;
    private MusicAdapterWithOption musicAdapter;
    
    private ArrayList<Video> videos;
    private VideoListAdapter videoAdapter;

    private ArrayList<Album> albums;
    private AlbumAdapter albumAdapter;

    private ArrayList<Playlist> playlists;
    private PlaylistListAdapter playlistsAdapter;

    private ArrayList<Artist> artists;
    private ArtistListAdapter artistsAdapter;

    //popup
    private Music music;
    /**
     * Row picked from a popup. The two icon-click callbacks set these before showing a menu, and
     * onMenuItemClick and its helpers read them afterwards.
     */
    private Video video;
    private int position;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_search, container, false);

        // These helpers take the hosting activity as context, so they are built here, once the
        // fragment is attached, rather than at field declaration.
        dataBase = new DataBase(getActivity());
        dialog = new Dialog(getActivity());
        helper = new HelperMethods();
        pref = new AppSettingsPref(getActivity());
        customToast = new CustomToast(getActivity());

        // setupViews looks up every child in view, so it must run after the inflate above.
        setupViews();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending searches go with the view, so no answer reaches a fragment that has left.
        cancelCalls();
    }

    private void setupViews() {
        progressBar = view.findViewById(R.id.progress_search);
        progressLoadMore = view.findViewById(R.id.progress_load_more);
        btnLoadMore = view.findViewById(R.id.iv_load_more);
        btnLoadMore.setOnClickListener(this);
        edtSearch = view.findViewById(R.id.edt_search);
        btnSearch = view.findViewById(R.id.icon_search_button);
        btnSearch.setOnClickListener(this);
        btnFilter = view.findViewById(R.id.icon_search_filter);
        btnFilter.setOnClickListener(this);
        btnClear = view.findViewById(R.id.icon_clear_edt);
        btnClear.setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tv_search_title);
        viewMessage = view.findViewById(R.id.view_search_message);
        recyclerView = view.findViewById(R.id.recyclerView_search);
        tvResult = view.findViewById(R.id.tv_search_result);

        // The service must exist before the call fields at the end of setupViews are built from
        // it.
        apiService = helper.getApiService(App.BASE_URL);

        // The search field drives three behaviours: the keyboard search action runs a search,
        // focus hides the message view, and text changes show or hide the clear button.
        edtSearch.setOnEditorActionListener(this);
        edtSearch.setOnFocusChangeListener(this);
        edtSearch.addTextChangedListener(this);

        //set music search type default
        tvTitle.setText(getResources().getString(R.string.search_in_music));
        // The default type matches the title set just above. The filter dialog changes both
        // together.
        searchType = SEARCH_MUSIC;

        // set recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // These pre-built calls only give each call field a value. Nothing in this class enqueues
        // them, so isExecuted stays false and cancelCalls skips them until a getX replaces them.
        callMusics = apiService.searchMusics(searchText, pageIndex, 10);
        callVideos = apiService.searchVideos(searchText, pageIndex, 10);
        callAlbums = apiService.searchAlbums(searchText, pageIndex, 10);
        callPlaylists = apiService.searchPlaylists(searchText, pageIndex, 10);
        callArtists = apiService.searchArtist(searchText,pageIndex,10);
    }

    /**
     * Sets the filter layout on the single dialog created in onCreateView each time it opens. The
     * close icon and the five type options all route back to onClick.
     */
    private void showDialog(){
        dialog.setContentView(R.layout.dialog_search_filter);

        ImageView close = dialog.findViewById(R.id.icon_dialog_search_option_close);
        TextView music = dialog.findViewById(R.id.tv_dialog_search_option_musics);
        TextView video = dialog.findViewById(R.id.tv_dialog_search_option_videos);
        TextView singer = dialog.findViewById(R.id.tv_dialog_search_option_artists);
        TextView playlist = dialog.findViewById(R.id.tv_dialog_search_option_playlists);
        TextView album = dialog.findViewById(R.id.tv_dialog_search_option_albums);

        close.setOnClickListener(this);
        music.setOnClickListener(this);
        video.setOnClickListener(this);
        singer.setOnClickListener(this);
        playlist.setOnClickListener(this);
        album.setOnClickListener(this);

        // A transparent window background lets only the layout's own shape show around the
        // options.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Every new search first cancels any request still running, so a late page from an earlier
     * query or type cannot append to the new list.
     */
    private void search(){
        // call canceled when new search happens
        cancelCalls();
        searchText = edtSearch.getText().toString();
        // set load more button gone asap
        progressLoadMore.setVisibility(View.GONE);
        btnLoadMore.setVisibility(View.GONE);

        // With empty text no request is sent and the current list stays as it is. The keyboard is
        // still hidden below.
        if (!searchText.equals("")){
            progressBar.setVisibility(View.VISIBLE);
            tvResult.setVisibility(View.GONE);
            // pageIndex is reset before the searchInX call because the getX methods read it when
            // building their request.
            pageIndex = 1 ;
            // reset page index and make the api call for the selected type


            if (searchType.equals(SEARCH_MUSIC)){
                searchInMusics();
            }
            else if (searchType.equals(SEARCH_VIDEO)){
                searchInVideos();
            }
            else if (searchType.equals(SEARCH_ALBUM)){
                searchInAlbums();
            }
            else if (searchType.equals(SEARCH_ARTIST)){
                searchInArtists();
            }
            else if (searchType.equals(SEARCH_PLAYLIST)){
                searchInPlaylists();
            }
        }

        // These run for both empty and non-empty text. Clearing focus means the next tap on the
        // field gains focus again and fires onFocusChange.
        helper.hideSoftKeyboard(getActivity(), edtSearch);
        edtSearch.clearFocus();
    }

    /**
     * A new list and adapter are made for every search, so results start empty and the adapter
     * field always points at the list being filled. getPlaylists then appends into it.
     */
    private void searchInPlaylists() {
        playlists = new ArrayList<>();
        playlistsAdapter = new PlaylistListAdapter(getActivity(), playlists);
        recyclerView.setAdapter(playlistsAdapter);
        getPlaylists();
    }

    /**
     * Asks for one page of 10 playlists matching searchText at pageIndex. The callback appends the
     * page to playlists and updates the spinners and the load-more button.
     */
    private void getPlaylists(){
        callPlaylists = apiService.searchPlaylists(searchText, pageIndex, 10);

        callPlaylists.enqueue(new Callback<List<Playlist>>() {
            @Override
            public void onResponse(Call<List<Playlist>> call, Response<List<Playlist>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                // Both spinners stop and load-more is shown first. checkResponseSize below may
                // hide the button again for a short or empty page.
                progressBar.setVisibility(View.INVISIBLE);
                // set load more button visible
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                if (response.body() != null){
                    // The page is counted only when a body arrived, so pageIndex always names the
                    // next page not yet received.
                    pageIndex ++;

                    for (int i = 0; i< response.body().size(); i++){
                        // Each item is passed through the helper before it is added, and the list
                        // keeps the server's order.
                        Playlist playlist = helper.addResponseToPlaylist(response.body().get(i));
                        playlists.add(playlist);
                    }

                    playlistsAdapter.notifyDataSetChanged();
                    // Compares the page size with 10: zero items shows the no-result text and
                    // toast, and fewer than 10 hides load-more. An empty later page also shows the
                    // no-result text.
                    checkResponseSize(response.body().size());
                }
                else {
                    // A null body (Retrofit gives one for an unsuccessful status) hides load-more
                    // entirely and leaves pageIndex unchanged.
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Playlist>> call, Throwable t) {
                Log.d(TAG, "onFailure Playlist: " + t.getMessage());
                // Retrofit also reports cancelled calls through onFailure. This check skips the
                // view updates and the toast for calls stopped by a new search, a reset or
                // onDestroyView.
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    // Load-more shows again after a real failure, so the user can retry the same
                    // page, since pageIndex was not advanced.
                    btnLoadMore.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Same fresh-list setup as searchInPlaylists, for artists.
     */
    private void searchInArtists() {
        artists = new ArrayList<>();
        artistsAdapter = new ArtistListAdapter(getActivity(), artists);
        recyclerView.setAdapter(artistsAdapter);
        getArtists();
    }

    /**
     * Same request and callback flow as getPlaylists, requesting artists with the same page size
     * of 10.
     */
    private void getArtists(){
        callArtists = apiService.searchArtist(searchText, pageIndex, 10);

        callArtists.enqueue(new Callback<List<Artist>>() {
            @Override
            public void onResponse(Call<List<Artist>> call, Response<List<Artist>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBar.setVisibility(View.INVISIBLE);
                // set load more button visible
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                if (response.body() != null){
                    // Advanced only on a body, as in getPlaylists.
                    pageIndex ++;

                    for (int i = 0; i< response.body().size(); i++){
                        Artist artist = helper.addResponseToArtist(response.body().get(i));
                        artists.add(artist);
                    }

                    artistsAdapter.notifyDataSetChanged();
                    checkResponseSize(response.body().size());
                }
                else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Artist>> call, Throwable t) {
                Log.d(TAG, "onFailure Artist: " + t.getMessage());
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Same fresh-list setup as searchInPlaylists, for albums.
     */
    private void searchInAlbums() {
        albums = new ArrayList<>();
        albumAdapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(albumAdapter);
        getAlbums();
    }
    
    /**
     * Same request and callback flow as getPlaylists, for albums, 10 per page.
     */
    private void getAlbums(){
        callAlbums = apiService.searchAlbums(searchText, pageIndex, 10);

        callAlbums.enqueue(new Callback<List<Album>>() {
            @Override
            public void onResponse(Call<List<Album>> call, Response<List<Album>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBar.setVisibility(View.INVISIBLE);
                // set load more button visible
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                if (response.body() != null){
                    pageIndex ++;

                    for (int i = 0; i< response.body().size(); i++){
                        Album album= helper.addResponseToAlbum(response.body().get(i));
                        albums.add(album);
                    }

                    albumAdapter.notifyDataSetChanged();
                    checkResponseSize(response.body().size());
                }
                else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Album>> call, Throwable t) {
                Log.d(TAG, "onFailure Albums: " + t.getMessage());
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
            }
        });
    }
    
    /**
     * Besides the fresh list and adapter, the adapter's listener is set so icon taps on a row
     * reach onItemIconClickListener and open the music popup.
     */
    private void searchInMusics(){
        musics = new ArrayList<>();
        musicAdapter = new MusicAdapterWithOption(getActivity(), musics);
        musicAdapter.setListener(this);
        recyclerView.setAdapter(musicAdapter);
        getMusics();
    }
    
    /**
     * Same flow as getPlaylists, for music. The musics list filled here is the one playWithList
     * later queues.
     */
    private void getMusics(){
        callMusics = apiService.searchMusics(searchText, pageIndex, 10);

        callMusics.enqueue(new Callback<List<Music>>() {
            @Override
            public void onResponse(Call<List<Music>> call, Response<List<Music>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBar.setVisibility(View.INVISIBLE);
                // set load more button visible
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                if (response.body() != null){
                    pageIndex ++;

                    for (int i = 0; i< response.body().size(); i++){
                        Music music = helper.addResponseToMusic(response.body().get(i));
                        musics.add(music);
                    }

                    musicAdapter.notifyDataSetChanged();
                    checkResponseSize(response.body().size());
                }
                else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Music>> call, Throwable t) {
                Log.d(TAG, "onFailure Musics: " + t.getMessage());
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * VideoListAdapter takes the list first and the activity second. Its listener sends icon taps
     * to onRecyclerItemIconClickListener.
     */
    private void searchInVideos(){
        videos = new ArrayList<>();
        videoAdapter = new VideoListAdapter(videos, getActivity());
        videoAdapter.setListener(this);
        recyclerView.setAdapter(videoAdapter);
        getVideos();
    }

    /**
     * Same flow as getPlaylists, for videos, 10 per page.
     */
    private void getVideos(){
        callVideos = apiService.searchVideos(searchText, pageIndex, 10);

        callVideos.enqueue(new Callback<List<Video>>() {
            @Override
            public void onResponse(Call<List<Video>> call, Response<List<Video>> response) {
                Log.d(TAG, "onResponse: " + response.body());
                progressBar.setVisibility(View.INVISIBLE);
                // set load more button visible
                progressLoadMore.setVisibility(View.INVISIBLE);
                btnLoadMore.setVisibility(View.VISIBLE);
                if (response.body() != null){
                    pageIndex ++;

                    for (int i = 0; i< response.body().size(); i++){
                        Video video = helper.addResponseToVideo(response.body().get(i));
                        videos.add(video);
                    }

                    videoAdapter.notifyDataSetChanged();
                    checkResponseSize(response.body().size());
                }
                else {
                    progressLoadMore.setVisibility(View.GONE);
                    btnLoadMore.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<Video>> call, Throwable t) {
                Log.d(TAG, "onFailure Musics: " + t.getMessage());
                if (!call.isCanceled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressLoadMore.setVisibility(View.INVISIBLE);
                    btnLoadMore.setVisibility(View.VISIBLE);
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message),
                            R.drawable.ic_action_warning_fill, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Reuses the current type's list and adapter and requests pageIndex, which the last successful
     * response already advanced. The spinner replaces the button until the callback restores or
     * hides it.
     */
    private void loadNextPage(){

        progressLoadMore.setVisibility(View.VISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);

        if (searchType.equals(SEARCH_MUSIC)){
            getMusics();
        }
        else if (searchType.equals(SEARCH_VIDEO)){
            getVideos();
        }
        else if (searchType.equals(SEARCH_ALBUM)){
            getAlbums();
        }
        else if (searchType.equals(SEARCH_ARTIST)){
            getArtists();
        }
        else if (searchType.equals(SEARCH_PLAYLIST)){
            getPlaylists();
        }
    }

    /**
     * Uses the music stored by onItemIconClickListener to fill the comment screen's extras.
     */
    private void gotoComments() {
        Intent intent = new Intent(getActivity(), CommentsActivity.class);
        intent.putExtra("post_id", music.getmMusicId());
        intent.putExtra("post_cover", music.getmMusicCoverUrl());
        intent.putExtra("post_name", music.getmMusicName());
        intent.putExtra("post_singer", music.getmMusicSinger());
        startActivity(intent);
    }

    /**
     * Stores the chosen music's singer id in preferences before showing the artist sheet under the
     * tag ArtistsBottomSheet.
     */
    private void gotoArtistPage() {
        pref.storeSingersId(music.getmSingerId());
        new ArtistsBottomSheet("singer").show(getFragmentManager(), "ArtistsBottomSheet");
    }

    /**
     * Opens the playlist picker with this music's id only when the stored user state is 1.
     * Otherwise it shows the login dialog instead.
     */
    private void addToPlaylist() {
        if (pref.loadUserState() == 1) {
            Intent intent = new Intent(getActivity(), UserPlaylistsActivity.class);
            intent.putExtra("music_id", music.getmMusicId());
            intent.putExtra("addMusic", true);
            startActivity(intent);
        } else {
            new DialogLogin(getActivity()).show();
        }
    }

    /**
     * Queues just the chosen music. The list has one item, the index is 0 and the type is "music",
     * and then the player screen opens.
     */
    private void playSong() {
        ArrayList<Music> musics = new ArrayList<>();
        musics.add(music);
        dataBase.updateCurrentPlaylistIndex(0);
        dataBase.updateCurrentPlaylistMusics(musics);
        dataBase.updateCurrentPlaylistType("music");
        // go to music
        Intent intent = new Intent(getActivity(), MusicActivity.class);
        startActivity(intent);
    }

    /**
     * Queues every current music result and starts at the tapped row. For example, tapping the row
     * the adapter reports as position 2 stores index 2 with type "playlist" and the full musics
     * list.
     */
    private void playWithList() {
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");
        dataBase.updateCurrentPlaylistMusics(musics);
        // go to music
        Intent intent = new Intent(getActivity(), MusicActivity.class);
        startActivity(intent);
    }
    
    /**
     * Returns the screen to its starting state while keeping searchType, so the next search starts
     * from page 1 with empty lists. Setting the text to empty also fires afterTextChanged, which
     * hides the clear button.
     */
    private void resetViews(){
        pageIndex = 1;
        edtSearch.setText("");
        // cancel all calls
        cancelCalls();
        // clear all recyclerviews
        clearRecycler();
        // close load more button
        progressLoadMore.setVisibility(View.INVISIBLE);
        btnLoadMore.setVisibility(View.INVISIBLE);
        tvResult.setVisibility(View.GONE);
        // Closes the filter dialog when the reset comes from one of its type options.
        dialog.dismiss();
    }
    
    /**
     * Each list and adapter pair exists only after its type has been searched, hence the null
     * checks. Lists are cleared in place so each adapter stays attached and redraws empty.
     */
    private void clearRecycler(){
        
        if (musicAdapter != null && musics !=  null){
            musics.clear();
            musicAdapter.notifyDataSetChanged();
        }
        
        if (videoAdapter != null && videos != null){
            videos.clear();
            videoAdapter.notifyDataSetChanged();
        }
        
        if (albumAdapter != null && albums != null){
            albums.clear();
            albumAdapter.notifyDataSetChanged();
        }

        if (artistsAdapter != null && artists != null){
            artists.clear();
            artistsAdapter.notifyDataSetChanged();
        }

        if (playlistsAdapter != null && playlists != null){
            playlists.clear();
            playlistsAdapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * isExecuted becomes true once a call is enqueued. Only those calls are cancelled, and each
     * cancelled call's onFailure then skips its UI work because of its isCanceled check.
     */
    private void cancelCalls(){
        
        if (callMusics != null && callMusics.isExecuted()){
            callMusics.cancel();
        }
        if (callVideos != null && callVideos.isExecuted()) {
            callVideos.cancel();
        }
        if (callAlbums != null && callAlbums.isExecuted()) {
            callAlbums.cancel();
        }
        if (callPlaylists != null && callPlaylists.isExecuted()){
            callPlaylists.cancel();
        }
        if (callArtists != null && callArtists.isExecuted()){
            callArtists.cancel();
        }
        
        // Hiding the main spinner here covers every caller: search, resetViews and onDestroyView.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The thresholds follow the page size of 10 used by every getX. Zero items shows the no-result
     * text, a toast, and removes load-more. For example, 7 items means the last page, so load-more
     * is only made invisible. Exactly 10 leaves it visible for another page.
     */
    private void checkResponseSize(int responseSize) {
        if (responseSize < 1) {
            tvResult.setVisibility(View.VISIBLE);
            customToast.makeDefaultToast(getResources().getString(R.string.search_no_result),
                    R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_SHORT);
            // set load more button gone
            progressLoadMore.setVisibility(View.GONE);
            btnLoadMore.setVisibility(View.GONE);
        } else if (responseSize < 10) {
            // last page reached, hide load more button
            btnLoadMore.setVisibility(View.INVISIBLE);
            progressLoadMore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Video overload: stores the video's whole list of singer ids before opening the same artist
     * sheet.
     */
    private void gotoArtistPage(List<Integer> singersId) {
        pref.storeSingersId(singersId);
        new ArtistsBottomSheet("singer").show(getFragmentManager(), "ArtistsBottomSheet");
    }

    /**
     * Only the search action runs a search, but returning true marks every editor action as
     * handled.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            search();
        }

        return true;
    }

    /**
     * The message view is hidden once the field takes focus. Nothing here shows it again.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, "onFocusChange: called");
        if (hasFocus){
            viewMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The clear button is shown only while the field holds text. resetViews relies on this when it
     * empties the field.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.equals("")){
            btnClear.setVisibility(View.INVISIBLE);
        }
        else {
            btnClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles clicks from the fragment's layout and from the filter dialog, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.icon_search_button:
                search();
                break;

            case R.id.icon_clear_edt:
                resetViews();
                break;

            case R.id.icon_search_filter:
                showDialog();
                break;

            case R.id.icon_dialog_search_option_close:
                dialog.dismiss();
                break;

            case R.id.iv_load_more:
                loadNextPage();
                break;
            
            // Each type option sets the type, the title and the hint together, then resets, so
            // results of the old type never stay under the new title.
            case R.id.tv_dialog_search_option_musics:
                searchType = SEARCH_MUSIC;
                tvTitle.setText(getResources().getString(R.string.search_in_music));
                edtSearch.setHint(getResources().getString(R.string.search_in_music_hint));
                resetViews();
                break;
            case R.id.tv_dialog_search_option_videos:
                searchType = SEARCH_VIDEO;
                tvTitle.setText(getResources().getString(R.string.search_in_video));
                edtSearch.setHint(getResources().getString(R.string.search_in_video_hint));
                resetViews();
                break;

            case R.id.tv_dialog_search_option_artists:
                searchType = SEARCH_ARTIST;
                tvTitle.setText(getResources().getString(R.string.search_in_artist));
                edtSearch.setHint(getResources().getString(R.string.search_in_artist_hint));
                resetViews();
                break;
            case R.id.tv_dialog_search_option_playlists:
                searchType = SEARCH_PLAYLIST;
                tvTitle.setText(getResources().getString(R.string.search_in_playlist));
                edtSearch.setHint(getResources().getString(R.string.search_in_playlist_hint));
                resetViews();
                break;
            case R.id.tv_dialog_search_option_albums:
                searchType = SEARCH_ALBUM;
                tvTitle.setText(getResources().getString(R.string.search_in_albums));
                edtSearch.setHint(getResources().getString(R.string.search_in_albums_hint));
                resetViews();
                break;

            default:
                break;
        }
    }

    /**
     * Stores the music and its adapter position for the menu handlers, then shows the music popup
     * with this fragment as its click listener.
     */
    @Override
    public void onItemIconClickListener(View itemView, int position, Music music) {
        this.music = music;
        this.position = position;
        helper.showPopup(getActivity(), this, R.menu.popup_menu_plsylist_music_list, itemView);
    }

    /**
     * Serves both popups. Music menu ids act on music and position, and video menu ids act on
     * video, which the matching icon-click callback set just before. Returning true marks the
     * click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.p_go_to_comments:
                gotoComments();
                break;

            case R.id.p_go_to_artist:
                gotoArtistPage();
                break;

            case R.id.p_add_to_playlist:
                addToPlaylist();
                break;

            case R.id.p_play_song:
                playSong();
                break;

            case R.id.p_play_with_list:
                playWithList();
                break;

            case R.id.p_video_go_to_comments:
                helper.openCommentActivity(getActivity(),
                        video.getmVideoId(),
                        video.getmVideoPosterUrl(),
                        video.getmVideoName(),
                        video.getmVideoSingerName());
                break;

            case R.id.p_video_go_to_artist:
                gotoArtistPage(video.getmVideoSingersId());
                break;

            // Passes the whole video object as an extra to the player screen.
            case R.id.p_video_play:
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("video", video);
                startActivity(intent);
                break;

            // The details screen gets separate fields of the chosen video rather than the object
            // itself.
            case R.id.p_video_go_to_details:
                Intent detailsIntent = new Intent(getActivity(), VideoDetailsActivity.class);
                detailsIntent.putExtra("poster", video.getmVideoPosterUrl());
                detailsIntent.putExtra("name", video.getmVideoName());
                detailsIntent.putExtra("name_en", video.getmVideoNameEn());
                detailsIntent.putExtra("singer", video.getmVideoSingerName());
                detailsIntent.putExtra("year", video.getmVideoYear());
                startActivity(detailsIntent);
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Stores the tapped video for onMenuItemClick, then shows the video popup.
     */
    @Override
    public void onRecyclerItemIconClickListener(View itemView, Video video) {
        this.video = video;
        helper.showPopup(getActivity(), this, R.menu.popup_menu_video_list_item, itemView);
    }
}
