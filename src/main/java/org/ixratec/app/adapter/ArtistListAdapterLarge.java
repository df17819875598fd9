/*
 * Shows Artist items as large cards, each with the getmArtistNameEn name, a cover image across the
 * card and a circular portrait. Tapping a card starts ArtistActivity with the same extras as the
 * other two artist adapters. The holder resolves its three views once, and each bind refills them
 * for its position.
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

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.R;
import org.ixratec.app.model.Artist;
import org.ixratec.app.view.activity.ArtistActivity;

public class ArtistListAdapterLarge extends RecyclerView.Adapter<ArtistListAdapterLarge.SearchViewHolder> {
    private List<Artist> artists;
    private Context context;

    public ArtistListAdapterLarge(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;
    }

    @NonNull
    @Override
    public SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_artist_large, parent, false);

        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        final Artist artist = artists.get(position);
        // This layout is labelled with getmArtistNameEn, where ArtistAdapter and ArtistListAdapter
        // use getmArtistNameFa.
        holder.tvName.setText(artist.getmArtistNameEn());
        // The cover is loaded with no placeholder and no transformation.
        Picasso.get().load(artist.getmArtistCoverUrl()).into(holder.ivCover);
        // The portrait is circle-cropped and shows the unknown-artist icon while loading. Picasso
        // only records transform and placeholder on the request before into(), so their order in
        // the chain does not matter.
        Picasso.get().load(artist.getmArtistImageUrl()).transform(new CropCircleTransformation()).placeholder(context.getResources().getDrawable(R.drawable.icon_artist_unknown)).into(holder.ivImage);

        // The listener is set on each bind so a recycled card opens the artist it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent artist_intent = new Intent(context, ArtistActivity.class);

                // These keys match the extras built in ArtistAdapter and ArtistListAdapter.
                artist_intent.putExtra("id", artist.getmArtistId());
                artist_intent.putExtra("name_fa", artist.getmArtistNameFa());
                artist_intent.putExtra("name_en", artist.getmArtistNameEn());
                artist_intent.putExtra("name_ku", artist.getmArtistNameKu());
                artist_intent.putExtra("image_url", artist.getmArtistImageUrl());
                artist_intent.putExtra("cover_url", artist.getmArtistCoverUrl());
                artist_intent.putExtra("count", artist.getmArtistPostsCount());
                artist_intent.putExtra("link", artist.getmArtistLink());
                // The styles cast needs an ArrayList or null; any other List type throws
                // ClassCastException on tap.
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
        TextView tvName;
        ImageView ivCover;
        ImageView ivImage;

        public SearchViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_artist_item_large_image);
            ivCover = itemView.findViewById(R.id.iv_artist_item_large_cover);
            tvName = itemView.findViewById(R.id.tv_artist_item_large_name);
        }
    }
}
