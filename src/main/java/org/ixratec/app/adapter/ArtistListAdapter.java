/*
 * Lists Artist items as rows showing the getmArtistNameFa name, a post count, a plain portrait and
 * a blurred copy of the same image behind it. Tapping a row starts ArtistActivity with the
 * artist's fields as Intent extras, built the same way as in ArtistAdapter. The holder caches the
 * four views that each bind fills for its position.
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

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.R;
import org.ixratec.app.model.Artist;
import org.ixratec.app.view.activity.ArtistActivity;

public class ArtistListAdapter extends RecyclerView.Adapter<ArtistListAdapter.SearchViewHolder> {
    private List<Artist> artists;
    private Context context;

    public ArtistListAdapter(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_artist_list, parent, false);

        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        final Artist artist = artists.get(position);
        holder.tvTitle.setText(artist.getmArtistNameFa());
        // The post count is followed by a space and a fixed suffix word.
        holder.tvSubtitle.setText(artist.getmArtistPostsCount() + " اثر");
        // Both loads use the image URL as is. The background blur radius is the literal 15, not
        // the App.BACKGROUND_BLUR_RADIUS used in AlbumAdapter.
        Picasso.get().load(artist.getmArtistImageUrl()).transform(new BlurTransformation(context, 15)).into(holder.ivBackground);
        // Only the foreground image has a placeholder, so the unknown-artist icon shows there
        // while loading. The portrait is not circle-cropped in this layout.
        Picasso.get().load(artist.getmArtistImageUrl()).placeholder(context.getResources().getDrawable(R.drawable.icon_artist_unknown)).into(holder.ivImage);

        // The listener is recreated on each bind, so it refers to the artist at this holder's
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent artist_intent = new Intent(context, ArtistActivity.class);

                artist_intent.putExtra("id", artist.getmArtistId());
                artist_intent.putExtra("name_fa", artist.getmArtistNameFa());
                artist_intent.putExtra("name_en", artist.getmArtistNameEn());
                artist_intent.putExtra("name_ku", artist.getmArtistNameKu());
                artist_intent.putExtra("image_url", artist.getmArtistImageUrl());
                artist_intent.putExtra("cover_url", artist.getmArtistCoverUrl());
                artist_intent.putExtra("count", artist.getmArtistPostsCount());
                artist_intent.putExtra("link", artist.getmArtistLink());
                // This is the same cast as in ArtistAdapter: the styles list must be an ArrayList
                // or null, or the tap throws ClassCastException.
                artist_intent.putStringArrayListExtra("styles", (ArrayList<String>) artist.getmArtistStyles());

                context.startActivity(artist_intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvSubtitle;
        ImageView ivBackground;
        ImageView ivImage;

        public SearchViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_artist_item_image);
            ivBackground = itemView.findViewById(R.id.iv_artist_item_image_background);
            tvTitle = itemView.findViewById(R.id.tv_artist_item_name);
            tvSubtitle = itemView.findViewById(R.id.tv_artist_item_count);
        }
    }
}
