/*
 * Feeds a RecyclerView of top tracks from the list given to the constructor. onCreateViewHolder
 * inflates item_top_music for each new row. onBindViewHolder fills in the name, singer, grouped
 * like and play counts, and cover. Tapping a row makes that single track the player's playlist
 * through HelperMethods, then opens MusicActivity. The list is kept by reference, so later changes
 * to it appear only after the owner notifies the adapter.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.R;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.activity.MusicActivity;

public class HomeTopMusicAdapter extends RecyclerView.Adapter<HomeTopMusicAdapter.MusicViewHolder> {
    private static final String TAG = "HomeTopMusicAdapter";
    private final List<Music> musics;
    private final Context context;
    /**
     * A new helper is assigned on every bind. The click listener reads this field when the row is
     * tapped, so it uses whichever instance the field holds at that moment.
     */
    private HelperMethods helper;

    public HomeTopMusicAdapter(List<Music> musics, Context context) {
        this.musics = musics;
        this.context = context;
    }

    @NonNull
    @Override
    public MusicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_top_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MusicViewHolder holder, final int position) {
        helper = new HelperMethods();
        final Music music = musics.get(position);
        // The name and singer are trimmed of surrounding whitespace before display.
        holder.musicName.setText(music.getmMusicName().trim());
        holder.musicSinger.setText(music.getmMusicSinger().trim());
        // The pattern inserts a grouping separator every three digits, so 1234567 becomes
        // "1,234,567". The separator symbol comes from the default locale's format symbols.
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        // Likes and views go through the same formatter. The view count is what the plays field
        // shows.
        String musicLike = decimalFormat.format(Integer.valueOf(music.getmMusicLikeCount()));
        String musicScore = decimalFormat.format(Integer.valueOf(music.getmMusicViewCount()));
        holder.musicPlays.setText(musicScore);
        holder.musicLikes.setText(musicLike);

        // With a cover URL, icon_music is shown while Picasso loads the image. Without one, the
        // bundled no_cover drawable is loaded instead, so a recycled row never keeps an earlier
        // row's cover.
        if (music.getmMusicCoverUrl() != null) {
            Picasso.get()
                    .load(music.getmMusicCoverUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.icon_music))
                    .into(holder.musicCover);
        } else {
            Picasso.get().load(R.drawable.no_cover).into(holder.musicCover);
        }

        // Tapping plays only this track: it is wrapped in a one-item list and handed to
        // updatePlayerPlaylist with index 0 and the "music" type, before MusicActivity is started
        // from the adapter's context.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Music> selectedMusic = new ArrayList<>();
                selectedMusic.add(music);
                helper.updatePlayerPlaylist(context, selectedMusic, 0, "music");
                Intent intent = new Intent(context, MusicActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so each bind only sets their contents.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView musicName, musicSinger, musicLikes, musicPlays;
        ImageView musicCover;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            musicName = itemView.findViewById(R.id.tv_music_name);
            musicSinger = itemView.findViewById(R.id.tv_music_singer);
            musicLikes = itemView.findViewById(R.id.tv_top_music_likes);
            musicPlays = itemView.findViewById(R.id.tv_top_music_plays);
            musicCover = itemView.findViewById(R.id.iv_music_cover);
        }
    }
}
