/*
 * Lists the tracks of the player's current queue inside MusicActivity and highlights the one
 * playing. Each bind reads the stored current index from DataBase and tints the row that matches.
 * Tapping a different row saves its index, redraws the list, and asks MusicActivity to change
 * track and refresh its views. The icon inside a row hands its track to the listener registered
 * through setListener. Row clicks cast the context to MusicActivity, so this adapter has to be
 * created with that activity as its context.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;

public class MusicActivityAdapter extends RecyclerView.Adapter<MusicActivityAdapter.RelatedMusicViewHolder> {
    private static final String TAG = "MusicAdapterATB";
    private OnRecyclerViewItemClickListener listener;
    private final List<Music> musics;
    private final Context context;
    private DataBase dataBase;
    private AppSettingsPref appSettingsPref;
    /**
     * Tracks the row the database reports as current. It starts at -1, which matches no row, and
     * each bind overwrites it with the stored index.
     */
    private int selectedPosition = -1;

    /**
     * Callback for the icon inside a row; it receives the track bound to that row.
     */
    public interface OnRecyclerViewItemClickListener {
        void onRecyclerItemIconClickListener(final Music music);
    }

    public MusicActivityAdapter(List<Music> musics, Context context) {
        this.musics = musics;
        this.context = context;
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RelatedMusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_list_add, parent, false);
        return new RelatedMusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RelatedMusicViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called");
        // A new DataBase and AppSettingsPref are created on every bind and kept in fields. The row
        // click later uses whichever DataBase the field holds when it fires.
        dataBase = new DataBase(context);
        appSettingsPref = new AppSettingsPref(context);

        // The highlight comes from the stored index rather than from earlier taps. For example, a
        // stored index of 3 gives only row 3 the light transparent colour, and every other row is
        // reset to transparent, which recycled rows need.
        selectedPosition = dataBase.getCurrentPlaylistIndex();
        if (selectedPosition == position)
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhiteTransparentLight));
        else
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTransparent));

        final Music music = musics.get(position);
        holder.musicName.setText(music.getmMusicName());
        holder.musicSinger.setText(music.getmMusicSinger());

        // Covers are cropped to a circle. A row without a URL shows icon_music with the same
        // circular crop, so every row's image has the same shape.
        if (music.getmMusicCoverUrl() != null) {
            Picasso.get()
                    .load(music.getmMusicCoverUrl())
                    .transform(new CropCircleTransformation())
                    .placeholder(context.getResources().getDrawable(R.drawable.icon_music))
                    .into(holder.musicImage);
        } else {
            Picasso.get()
                    .load(R.drawable.icon_music)
                    .transform(new CropCircleTransformation())
                    .into(holder.musicImage);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already current does nothing. Otherwise the list is
                // marked for redraw, the new index is saved, and only then is MusicActivity told
                // to change track and refresh its views.
                int currentPlaylistIndex = dataBase.getCurrentPlaylistIndex();
                if (currentPlaylistIndex != position) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    dataBase.updateCurrentPlaylistIndex(position);
                    ((MusicActivity) context).changeMusic();
                    ((MusicActivity) context).setupViews();
                }
            }
        });

        // The icon has its own click handler, separate from the row. It does not change the
        // current index and only passes the bound track to the listener.
        holder.itemView.findViewById(R.id.icon_music_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRecyclerItemIconClickListener(music);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    /**
     * Caches the name, singer and image views of a row so binds do not repeat the lookups.
     */
    public class RelatedMusicViewHolder extends RecyclerView.ViewHolder {
        TextView musicName, musicSinger;
        ImageView musicImage;

        public RelatedMusicViewHolder(@NonNull View itemView) {
            super(itemView);
            musicName = itemView.findViewById(R.id.tv_music_list_item_name);
            musicSinger = itemView.findViewById(R.id.tv_music_item_list_singer);
            musicImage = itemView.findViewById(R.id.iv_music_list_item_image);
        }


    }
}
