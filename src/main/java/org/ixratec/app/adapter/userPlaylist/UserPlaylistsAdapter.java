/*
 * Lists a user's playlists, with each row showing the name, a song count derived from the stored
 * comma-separated id string, and the playlist's picture or a default icon. The picture URL is read
 * again from DataBase by playlist id for each bound row, rather than taken from the list item. A
 * row tap reports only the playlist id to the listener given through setListener, which must be
 * set before any tap. setNewListData replaces the contents and redraws every row.
 */
package org.ixratec.app.adapter.userPlaylist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.UserPlaylist;

public class UserPlaylistsAdapter extends RecyclerView.Adapter<UserPlaylistsAdapter.UserPlaylistViewHolder> {

    private static final String TAG = "UserPlaylistsAdapter";

    private List<UserPlaylist> playlists;
    private Context context;

    private OnRecyclerViewItemClickListener listener;

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public UserPlaylistsAdapter(List<UserPlaylist> playlists, Context context) {
        this.playlists = playlists;
        this.context = context;
    }

    @NonNull
    @Override
    public UserPlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_playlist, parent, false);
        return new UserPlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserPlaylistViewHolder holder, int position) {
        DataBase db = new DataBase(this.context);
        UserPlaylist pl = this.playlists.get(position);
        String musicsId = pl.getMusicsId();
        // A null string and the exact string "0" both show the same fixed text. Any other string
        // is split on commas, with spaces around them dropped, and the count shown is one less
        // than the number of pieces. For example, "12, 15, 20" gives three pieces and shows 2.
        if (musicsId != null) {
            if (!musicsId.equals("0")) {
                List<String> items = Arrays.asList(musicsId.split("\\s*,\\s*"));
                Log.d(TAG, "size: " + items.size());
                holder.tvCount.setText(String.valueOf(items.size() - 1));
            } else {
                holder.tvCount.setText("بدون آهنگ");
            }
        } else {
            holder.tvCount.setText("بدون آهنگ");
        }
        // The picture comes from the stored row, so a URL saved through updatePlaylist shows even
        // if the list item passed in still holds the old value.
        UserPlaylist playlist = db.getPlaylistById(pl.getId());
        String imageUrl = playlist.getImageUrl();
        // createPlaylist stores an empty string here, so a new playlist shows the playlist icon
        // until a URL is saved.
        if (!imageUrl.equals("")) {
            Picasso.get().load(imageUrl).into(holder.ivImage);
        } else {
            // A reused row may still show, or still be loading, another playlist's picture.
            Picasso.get().cancelRequest(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.icon_playlist);
        }
        holder.tvName.setText(pl.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                listener.onItemClickListener(pl.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.playlists.size();
    }

    public class UserPlaylistViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImage;
        TextView tvName, tvCount;

        public UserPlaylistViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_user_playlist_name);
            tvCount = itemView.findViewById(R.id.tv_user_playlist_count);
            ivImage = itemView.findViewById(R.id.iv_user_playlist_image);
        }
    }

    /**
     * The adapter keeps the list object it was constructed with, so clearing and refilling it also
     * changes that list for whoever passed it in.
     */
    public void setNewListData(List<UserPlaylist> playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);
        notifyDataSetChanged();
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClickListener(int playlistId);
    }
}
