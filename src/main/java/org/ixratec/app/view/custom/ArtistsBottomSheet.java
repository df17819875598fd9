/*
 * Bottom sheet that shows a horizontal list of either hashtags or singers, chosen by the "type"
 * argument, for the ids saved in preferences. onCreateView reads the argument and calls
 * displayArtsts, which attaches the matching adapter, turns the saved id strings into integers and
 * starts one network request. The request's callback fills the list the adapter holds, then hides
 * the progress bar. On network failure it shows a message and closes the sheet. A type other than
 * "hashtag" or "singer" attaches no adapter and starts no request.
 */
package org.ixratec.app.view.custom;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.ArtistAdapter;
import org.ixratec.app.adapter.HashtagAdapter;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Artist;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistsBottomSheet extends BottomSheetDialogFragment {

    private static final String TAG = "ArtistsBottomSheet";

    private ApiService apiService;
    private AppSettingsPref pref;
    private HelperMethods helper;
    private CustomToast customToast;

    /**
     * The inflated root, kept so displayArtsts can find the list inside it.
     */
    private View view;
    private ProgressBar progressBar;

    private List<Artist> artists;
    private ArtistAdapter artistAdapter;
    private List<Hashtag> hashtags;
    private HashtagAdapter hashtagAdapter;
    /**
     * Integer form of singersId. Both request kinds send this same list of ids.
     */
    private List<Integer> ids;
    private List<String> singersId;
    private String type;

    public ArtistsBottomSheet() {
        // Required empty public constructor, used when the system recreates the sheet
    }

    /**
     * type must not be null, since equals is called on it. It is kept in the arguments, so a
     * recreated sheet lists the same kind.
     */
    public ArtistsBottomSheet(String type) {
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bs_music_artist, container, false);

        customToast = new CustomToast(getActivity());
        helper = new HelperMethods();
        pref = new AppSettingsPref(getActivity());
        progressBar = view.findViewById(R.id.progress_music_singer_bs);
        apiService = helper.getApiService(App.BASE_URL);
        // The type is read from the arguments rather than a field set by the constructor, so it is
        // also present after the system recreates the sheet with the empty constructor.
        type = getArguments().getString("type");

        displayArtsts();

        return view;
    }

    private void displayArtsts() {

        artists = new ArrayList<>();
        hashtags = new ArrayList<>();

        RecyclerView recyclerView = view.findViewById(R.id.recycler_music_artist_bottom_sheet);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // Both adapters are built over the lists the callbacks fill, but only the one matching the
        // type is attached.
        hashtagAdapter = new HashtagAdapter(hashtags, getActivity());
        artistAdapter = new ArtistAdapter(artists, getActivity());
        if (type.equals("hashtag")) {
            recyclerView.setAdapter(hashtagAdapter);
        } else if (type.equals("singer")) {
            recyclerView.setAdapter(artistAdapter);
        }
        // The same saved id list is used for both hashtags and singers.
        singersId = pref.loadSingersId();

        ids = new ArrayList<>();
        for (int i = 0; i < singersId.size(); i++) {
            // Integer.valueOf throws NumberFormatException if a saved id is not a whole number.
            ids.add(Integer.valueOf(singersId.get(i)));
        }

        if (type.equals("hashtag")) {
            getHashtags();
        } else if (type.equals("singer")) {
            getSinger();
        }
    }

    private void getSinger() {

        Call<List<Artist>> call = apiService.getArtistsByIds(ids);

        call.enqueue(new Callback<List<Artist>>() {
            @Override
            public void onResponse(@NonNull Call<List<Artist>> call, @NonNull Response<List<Artist>> response) {
                Log.d(TAG, "onResponse: " + response.body());

                // A reply with no body leaves the list empty, but the progress bar is still hidden
                // below.
                if (response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        // Each item is passed through the helper before it is added to the list
                        // the adapter shows. notifyDataSetChanged then redraws the list once,
                        // after all items are added.
                        Artist artist = helper.addResponseToArtist(response.body().get(i));
                        artists.add(artist);
                    }
                    artistAdapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<List<Artist>> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                // On network failure the sheet shows a message and closes itself, unless the user
                // closed it already.
                if (isAdded()) {
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorAccent,
                            Toast.LENGTH_LONG);
                    dismiss();
                }
            }
        });

    }

    private void getHashtags() {

        Call<List<Hashtag>> call = apiService.getHashtagByIds(ids);

        call.enqueue(new Callback<List<Hashtag>>() {
            @Override
            public void onResponse(@NonNull Call<List<Hashtag>> call,
                                   @NonNull Response<List<Hashtag>> response) {
                Log.d(TAG, "onResponse: " + response.body());

                if (response.body() != null) {
                    // Hashtags are converted and added one by one, just as singers are in
                    // getSinger.
                    for (int i = 0; i < response.body().size(); i++) {
                        Hashtag hashtag = helper.addResponseToHashtag(response.body().get(i));
                        hashtags.add(hashtag);
                    }
                    hashtagAdapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Call<List<Hashtag>> call, @NonNull Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                // isAdded guards getResources and dismiss, which need the sheet to still be
                // attached to its activity.
                if (isAdded()) {
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorAccent,
                            Toast.LENGTH_LONG);
                    dismiss();
                }
            }
        });

    }
}
