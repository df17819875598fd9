/*
 * Renders slides as cards and turns a tap into a network lookup that opens the matching content.
 * Binding fills in the name and singer in upper case, loads the image with Picasso, and picks an
 * icon and label from the slide's icon-type code. A tap shows a progress dialog, then switches on
 * the slide's post type to request a music item, video or album by id through the ApiService. Each
 * callback cancels the dialog and then either opens a screen or shows a warning toast. The helper,
 * toast and service fields are assigned during binding and read later by the click path.
 */
package org.ixratec.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Slide;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.MusicActivity;
import org.ixratec.app.view.activity.VideoActivity;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SlideAdapter extends RecyclerView.Adapter<SlideAdapter.SlideViewHolder> {
    private static final String TAG = "SlideAdapter";
    /**
     * The slide list is stored by reference, not copied, so binding and getItemCount read whatever
     * the caller's list holds at that moment.
     */
    private final List<Slide> slides;
    private final Context context;
    private HelperMethods helper;
    /**
     * Each tap in handleSlideClick sets this field. Every response and failure callback, and the
     * default branch there, cancels whichever dialog it holds when they run.
     */
    private ProgressDialog dialog;
    private CustomToast customToast;
    private DataBase dataBase;
    private ApiService apiService;

    public SlideAdapter(List<Slide> slides, Context context) {
        this.slides = slides;
        this.context = context;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_slide, parent, false);
        return new SlideViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, final int position) {
        // These shared fields are rebuilt on every bind rather than in the constructor. A click
        // can only come from a bound card, so handleSlideClick and the callbacks find them set,
        // using the instances from the latest bind.
        dataBase = new DataBase(context);
        helper = new HelperMethods();
        customToast = new CustomToast(context);
        apiService = helper.getApiService(App.BASE_URL);
        final Slide slide = slides.get(position);
        // Both strings are upper-cased with the device's default locale; a null name or singer
        // throws a NullPointerException during binding.
        holder.slideName.setText(slide.getmSlideName().toUpperCase());
        holder.slideSinger.setText(slide.getmSlideSinger().toUpperCase());
        // The translucent white colour fills the image view until Picasso delivers the slide
        // image.
        Picasso.get().load(slide.getmSlideImageUrl()).placeholder(R.color.colorWhiteTransparentLight).into(holder.slideImage);
        // Codes "1" to "7" each set an icon and a label. Any other code clears both, so a
        // recycled holder does not keep the previous slide's. A null code throws, as any String
        // switch does.
        switch (slide.getmSlideIconType()) {
            case "1":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_tone));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_exclusive_mp3));
                break;
            case "2":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_video_camera_empty));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_exclusive_video));
                break;
            case "3":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_music_tone_border));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_exclusive_album));
                break;
            case "4":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_tone));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_new_mp3));
                break;
            case "5":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_video_camera_empty));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_new_video));
                break;
            case "6":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_music_tone_border));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_new_album));
                break;
            case "7":
                holder.slideIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_music_tone_border));
                holder.slideType.setText(context.getResources().getString(R.string.slide_type_exclusive_collection));
                break;
            default:
                holder.slideIcon.setImageDrawable(null);
                holder.slideType.setText("");
                break;
        }
        // The listener keeps the position from this bind, looks the slide up again at that index
        // when tapped, and hands its post to handleSlideClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSlideClick(slides.get(position).getmSlidePost());
            }
        });
    }

    /**
     * The waiting dialog is shown first, so it is on screen before any request starts; each of the
     * three fetch methods relies on its callbacks to close it.
     */
    private void handleSlideClick(Slide.Acf.SlidePost slidePost) {
        // The null title leaves the dialog without a heading, and the final true makes its
        // progress indeterminate.
        dialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.progress_dialog_waiting_message), true);
        String postType = slidePost.getPostType();
        // Only the exact lowercase strings "music", "video" and "album" start a request. A null
        // post type throws here, after the dialog is already showing.
        switch (postType) {
            case "music":
                getMusic(slidePost);
                break;
            case "video":
                getVideo(slidePost);
                break;
            case "album":
                getAlbum(slidePost);
                break;
            default:
                // Other post types start no request, so nothing else would close the dialog
                dialog.cancel();
                break;
        }
    }

    private void getVideo(Slide.Acf.SlidePost slidePost) {
        // enqueue sends the request in the background. On Android, Retrofit delivers onResponse
        // and onFailure on the main thread, which lets them touch the dialog and start activities.
        apiService.getVideoById(slidePost.getID()).enqueue(new Callback<Video>() {
            @Override
            public void onResponse(Call<Video> call, Response<Video> response) {
                Log.d(TAG, "onResponse Video: " + response.body());
                // The dialog closes before the body is checked, so it goes away for both a usable
                // and an empty response.
                dialog.cancel();
                // Retrofit leaves body() null for non-2xx responses, so server errors end in the
                // orange warning toast rather than in onFailure.
                if (response.body() != null) {
                    Video video = helper.addResponseToVideo(response.body());
                    Intent intent = new Intent(context, VideoActivity.class);
                    // The converted Video travels under the key "video", the same key VideoAdapter
                    // and VideoListAdapter use to open VideoActivity.
                    intent.putExtra("video", video);
                    context.startActivity(intent);
                } else {
                    customToast.makeDefaultToast(context.getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange,
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Video> call, Throwable t) {
                // onFailure covers transport and conversion errors. Its toast uses the accent
                // colour, which tells it apart from the orange empty-response toast.
                dialog.cancel();
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(context.getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT);
            }
        });
    }

    private void getAlbum(Slide.Acf.SlidePost slidePost) {
        apiService.getAlbumById(slidePost.getID()).enqueue(new Callback<Album>() {
            @Override
            public void onResponse(Call<Album> call, Response<Album> response) {
                Log.d(TAG, "onResponse Album: " + response.body());
                dialog.cancel();
                if (response.body() != null) {
                    Album album = helper.addResponseToAlbum(response.body());
                    // Opening the album is left to the helper, unlike the video path, which builds
                    // its intent here.
                    helper.openAlbumActivity(context, album);
                } else {
                    customToast.makeDefaultToast(context.getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange,
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Album> call, Throwable t) {
                dialog.cancel();
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(context.getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT);
            }
        });
    }

    private void getMusic(Slide.Acf.SlidePost slidePost) {
        apiService.getMusicById(slidePost.getID()).enqueue(new Callback<Music>() {
            @Override
            public void onResponse(Call<Music> call, Response<Music> response) {
                Log.d(TAG, "onResponse: " + response.body());
                dialog.cancel();
                if (response.body() != null) {
                    Music music = helper.addResponseToMusic(response.body());
                    // A one-item playlist is handed to the helper with start index 0 and the
                    // "music" tag before MusicActivity is started; the activity itself gets no
                    // extras.
                    ArrayList<Music> playlist = new ArrayList<>();
                    playlist.add(music);
                    helper.updatePlayerPlaylist(context, playlist, 0, "music");
                    context.startActivity(new Intent(context, MusicActivity.class));
                } else {
                    customToast.makeDefaultToast(context.getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorOrange,
                            Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Music> call, Throwable t) {
                dialog.cancel();
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(context.getResources().getString(R.string.failure_response_message),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public int getItemCount() {
        return slides.size();
    }

    /**
     * Looks up the five card views once per inflated layout, so binding only sets their contents.
     */
    public class SlideViewHolder extends RecyclerView.ViewHolder {
        TextView slideType;
        TextView slideName;
        TextView slideSinger;
        ImageView slideImage;
        ImageView slideIcon;

        public SlideViewHolder(View itemView) {
            super(itemView);
            slideType = itemView.findViewById(R.id.tv_slide_type);
            slideName = itemView.findViewById(R.id.tv_slide_name);
            slideSinger = itemView.findViewById(R.id.tv_slide_singer);
            slideImage = itemView.findViewById(R.id.iv_slide_image);
            slideIcon = itemView.findViewById(R.id.iv_slide_icon);
        }
    }
}
