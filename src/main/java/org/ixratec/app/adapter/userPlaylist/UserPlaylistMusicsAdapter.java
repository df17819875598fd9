/*
 * Shows the songs of one user playlist as rows with a circle-cropped cover, title and singer, plus
 * a remove icon. A row tap stores the whole list and the tapped position in DataBase's
 * current-playlist row, sets its type to "playlist", then opens MusicActivity. The remove icon
 * removes nothing here. It passes the song id, the position, and that row's progress bar and icon
 * to the listener from setListener, which must be set before any remove tap.
 */
package org.ixratec.app.adapter.userPlaylist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class UserPlaylistMusicsAdapter extends RecyclerView.Adapter<UserPlaylistMusicsAdapter.UserPlaylistMusicsViewHolder> {

    /**
     * Kept by reference, not copied. It is read at bind time and stored whole when a row is
     * tapped.
     */
    private List<Music> musics;
    private Context context;
    private OnRecyclerViewItemClickListener listener;
    private DataBase dataBase;

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public UserPlaylistMusicsAdapter(List<Music> musics, Context context) {
        this.musics = musics;
        this.context = context;
    }

    @NonNull
    @Override
    public UserPlaylistMusicsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_music_remove, parent, false);
        return new UserPlaylistMusicsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserPlaylistMusicsViewHolder holder, final int position) {
        // Reassigned on every bind. playWithPlaylist uses the last one assigned, which exists once
        // any row has been bound.
        dataBase = new DataBase(context);

        final Music music = this.musics.get(position);

        holder.tvSong.setText(music.getmMusicName());
        holder.tvSinger.setText(music.getmMusicSinger());
        Picasso.get().load(music.getmMusicCoverUrl()).placeholder(context.getResources().getDrawable(R.drawable.icon_music)).transform(new CropCircleTransformation()).into(holder.ivCover);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                playWithPlaylist(position);
            }
        });

        holder.itemView.findViewById(R.id.icon_item_remove).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                listener.onRecyclerItemIconClickListener(music.getmMusicId(), position, holder.itemView.findViewById(R.id.progress_music_remove), holder.itemView.findViewById(R.id.icon_item_remove));
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.musics.size();
    }

    public class UserPlaylistMusicsViewHolder extends RecyclerView.ViewHolder {

        ImageView ivCover;
        TextView tvSong, tvSinger;

        public UserPlaylistMusicsViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.iv_item_remove_image);
            tvSong = itemView.findViewById(R.id.tv_item_remove_name);
            tvSinger = itemView.findViewById(R.id.tv_item_remove_singer);
        }
    }

    /**
     * The adapter changes neither its list nor the row views itself when the remove icon is
     * tapped; that is left to this callback.
     */
    public interface OnRecyclerViewItemClickListener {
        void onRecyclerItemIconClickListener(int musicId, int adapterPosition, ProgressBar progressBar, ImageView icon);
    }

    /**
     * Writes the index, the type and the list to the row with id 0 before starting MusicActivity,
     * so all three are set when the activity starts. Tapping the third of five songs stores index
     * 2 together with all five songs. The cast requires the list given to the constructor to be an
     * ArrayList.
     */
    private void playWithPlaylist(int index) {
        dataBase.updateCurrentPlaylistIndex(index);
        dataBase.updateCurrentPlaylistType("playlist");
        dataBase.updateCurrentPlaylistMusics((ArrayList<Music>) this.musics);
        Intent intent = new Intent(this.context, MusicActivity.class);
        context.startActivity(intent);
    }
}
