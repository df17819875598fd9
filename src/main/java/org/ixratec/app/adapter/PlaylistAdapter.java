/*
 * Binds small playlist cards from a list of Playlist objects, showing name, song count with a
 * fixed suffix, and image. Tapping a card opens PlaylistActivity with the playlist's id, name,
 * link, English name, count and image passed as intent extras.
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

import java.util.List;

import org.ixratec.app.R;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.view.activity.PlaylistActivity;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private List<Playlist> playlists;
    private Context context;

    public PlaylistAdapter(List<Playlist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_playlist_small, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);
        holder.playlistName.setText(playlist.getmPlaylistName());
        // The count is joined to a fixed suffix word with a space, so a count of 12 shows as "12"
        // followed by that word.
        holder.playlistCount.setText(playlist.getmPlaylistCount() + " ترانه");
        // With an image URL, icon_playlist is the placeholder until Picasso delivers the image.
        // Without one, the icon is set directly and no load is started.
        if (playlist.getmPlaylistImage() != null) {
            Picasso.get()
                    .load(playlist.getmPlaylistImage())
                    .placeholder(context.getResources().getDrawable(R.drawable.icon_playlist))
                    .into(holder.playlistImage);
        } else {
            holder.playlistImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_playlist));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These extra keys must match the ones PlaylistActivity reads. The same six keys
                // are used by the other playlist adapters, so a rename has to be made in all of
                // them.
                Intent intent = new Intent(context, PlaylistActivity.class);
                intent.putExtra("playlist_id", playlist.getmPlaylistId());
                intent.putExtra("playlist_name", playlist.getmPlaylistName());
                intent.putExtra("playlist_link", playlist.getmPlaylistLink());
                intent.putExtra("playlist_name_english", playlist.getmPlaylistNameEnglish());
                intent.putExtra("playlist_count", playlist.getmPlaylistCount());
                intent.putExtra("playlist_image", playlist.getmPlaylistImage());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Holds the name, count and image views of a small playlist card.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        TextView playlistName, playlistCount;
        ImageView playlistImage;

        public PlaylistViewHolder(@NonNull View itemView) {
            super(itemView);

            playlistName = itemView.findViewById(R.id.tv_playlist_name);
            playlistImage = itemView.findViewById(R.id.iv_playlist_image);
            playlistCount = itemView.findViewById(R.id.tv_playlist_count);
        }
    }
}
