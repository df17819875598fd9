/*
 * Shows Music items as square tiles with name, singer and cover. Tapping a tile uses HelperMethods
 * to replace the player's playlist with just that one track, at index 0 with type "music", and
 * then opens MusicActivity. The holder caches the three views, and each bind fills them and
 * installs the click listener.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.R;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;

public class HomeMusicAdapter extends RecyclerView.Adapter<HomeMusicAdapter.MusicViewHolder> {
    private static final String TAG = "HomeMusicAdapter";
    private final List<Music> musics;
    private final Context context;
    private HelperMethods helper;

    public HomeMusicAdapter(List<Music> musics, Context context) {
        this.musics = musics;
        this.context = context;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, final int i) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_music_square, viewGroup, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MusicViewHolder musicViewHolder, final int position) {
        // A fresh HelperMethods is stored in the field on every bind. Click listeners read the
        // field when tapped, so any tile uses the most recently created instance.
        helper = new HelperMethods();
        final Music music = musics.get(position);
        musicViewHolder.musicName.setText(music.getmMusicName());
        musicViewHolder.musicSinger.setText(music.getmMusicSinger());
        // A null cover URL loads the bundled no_cover drawable. Otherwise the music icon shows
        // until the cover arrives.
        if (music.getmMusicCoverUrl() != null) {
            Picasso.get().load(music.getmMusicCoverUrl()).placeholder(context.getResources().getDrawable(R.drawable.icon_music)).into(musicViewHolder.musicCover);
        } else {
            Picasso.get().load(R.drawable.no_cover).into(musicViewHolder.musicCover);
        }
        musicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The playlist holds only the tapped track, so index 0 points at it. For example,
                // tapping the third tile still passes a one-item list and index 0, not position 2.
                ArrayList<Music> playlist = new ArrayList<>();
                playlist.add(music);
                helper.updatePlayerPlaylist(context, playlist, 0, "music");
                // The playlist is handed to the helper before MusicActivity starts, so that call
                // finishes before the screen is launched.
                Intent intent = new Intent(context, MusicActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView musicName;
        TextView musicSinger;
        ImageView musicCover;

        public MusicViewHolder(View itemView) {
            super(itemView);
            musicName = itemView.findViewById(R.id.tv_music_name);
            musicSinger = itemView.findViewById(R.id.tv_music_singer);
            musicCover = itemView.findViewById(R.id.iv_music_cover);
        }
    }
}
