/*
 * Shows a list of tracks, each row with an icon of its own. Tapping a row stores the whole list in
 * DataBase as the current queue, with the tapped index and the "playlist" type, then opens
 * MusicActivity. Tapping the icon forwards the icon view, position and track to the listener
 * registered through setListener. The listener interface also declares onMenuItemClick for whoever
 * implements it. The list passed in must be an ArrayList, because playWithPlaylist casts it.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;

public class MusicAdapterWithOption extends RecyclerView.Adapter<MusicAdapterWithOption.PlaylistMusicsViewHolder> {

    private static final String TAG = "MusicAdapterWithOption";
    private List<Music> musics;
    private Context context;
    /**
     * Replaced on every bind; playWithPlaylist uses whichever instance the field holds when the
     * row is tapped.
     */
    private DataBase dataBase;
    private OnRecyclerViewItemClickListener listener;

    /**
     * onItemIconClickListener receives the tapped icon view along with the row's position and
     * track. onMenuItemClick returns whether the implementer handled the menu item.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemIconClickListener(View v, int position, Music music);

        boolean onMenuItemClick(MenuItem item);
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public MusicAdapterWithOption(Context context, List<Music> musics) {
        this.musics = musics;
        this.context = context;
    }

    @NonNull
    @Override
    public PlaylistMusicsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_list_option, parent, false);
        return new PlaylistMusicsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistMusicsViewHolder holder, final int position) {
        dataBase = new DataBase(context);

        final Music music = musics.get(position);
        holder.musicName.setText(music.getmMusicName());
        holder.musicSinger.setText(music.getmMusicSinger());

        // A remote cover gets icon_music as its placeholder and a circular crop. Rows without a
        // URL load no_cover with the same crop.
        if (music.getmMusicCoverUrl() != null) {
            Picasso.get()
                    .load(music.getmMusicCoverUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.icon_music))
                    .transform(new CropCircleTransformation())
                    .into(holder.musicCover);
        } else {
            Picasso.get()
                    .load(R.drawable.no_cover)
                    .transform(new CropCircleTransformation())
                    .into(holder.musicCover);
        }

        //go to music activity with playlist
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playWithPlaylist(position);
            }
        });

        // icon click is passed to the listener
        holder.itemView.findViewById(R.id.icon_music_list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemIconClickListener(view, position, music);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    public class PlaylistMusicsViewHolder extends RecyclerView.ViewHolder {

        TextView musicName, musicSinger;
        ImageView musicCover;

        public PlaylistMusicsViewHolder(@NonNull View itemView) {
            super(itemView);
            musicName = itemView.findViewById(R.id.tv_music_list_item_name);
            musicSinger = itemView.findViewById(R.id.tv_music_item_list_singer);
            musicCover = itemView.findViewById(R.id.iv_music_list_item_image);
        }
    }

    /**
     * Stores index, type and the full track list in DataBase before starting MusicActivity, so the
     * queue is complete by the time the activity opens. For example, tapping row 2 of a five-track
     * list saves index 2, type "playlist" and all five tracks.
     */
    private void playWithPlaylist(int position) {
        dataBase.updateCurrentPlaylistIndex(position);
        dataBase.updateCurrentPlaylistType("playlist");
        // This cast holds only when the adapter was built with an ArrayList; any other List type
        // throws ClassCastException here.
        dataBase.updateCurrentPlaylistMusics((ArrayList<Music>) musics);
        Intent intent = new Intent(context, MusicActivity.class);
        context.startActivity(intent);
    }
}
