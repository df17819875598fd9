/*
 * Shows playlists in the artist list row layout. Each row's image URL is loaded twice: once with a
 * blur as the row background and once as the plain foreground image. The title and song count are
 * set from the playlist, and a tap opens PlaylistActivity with the same six intent extras the
 * other playlist adapters use.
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

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.R;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.view.activity.PlaylistActivity;

public class PlaylistListAdapter extends RecyclerView.Adapter<PlaylistListAdapter.SearchViewHolder> {

    private Context context;
    private List<Playlist> playlists;

    public PlaylistListAdapter(Context context, List<Playlist> playlists) {
        this.context = context;
        this.playlists = playlists;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_artist_list, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);

        holder.tvTitle.setText(playlist.getmPlaylistName());
        // The count is followed by the fixed suffix word, so 20 shows as "20" followed by that
        // word.
        holder.tvSubtitle.setText(playlist.getmPlaylistCount() + " ترانه");

        // The background load applies BlurTransformation with radius 15 to the playlist image.
        // Raising the radius gives a stronger blur.
        Picasso.get()
                .load(playlist.getmPlaylistImage())
                .transform(new BlurTransformation(context, 15))
                .into(holder.ivBackground);

        // The foreground gets the same URL without the blur, with icon_playlist shown until it
        // loads. Neither load checks the URL for null.
        Picasso.get()
                .load(playlist.getmPlaylistImage())
                .placeholder(context.getResources().getDrawable(R.drawable.icon_playlist))
                .into(holder.ivImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the playlist's id, name, link, English name, count and image under the
                // keys PlaylistActivity expects.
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
     * Binds to the artist row's view ids, so changes to item_artist_list affect this adapter too.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage, ivBackground;
        TextView tvTitle, tvSubtitle;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_artist_item_image);
            ivBackground = itemView.findViewById(R.id.iv_artist_item_image_background);
            tvTitle = itemView.findViewById(R.id.tv_artist_item_name);
            tvSubtitle = itemView.findViewById(R.id.tv_artist_item_count);
        }
    }
}
