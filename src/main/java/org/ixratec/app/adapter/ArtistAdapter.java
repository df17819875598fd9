/*
 * Lists Artist items as circular portraits labelled with getmArtistNameFa, and opens
 * ArtistActivity for the tapped artist. The holder looks up its two views once. Each bind sets the
 * text, loads the image and attaches a click listener that copies the artist's fields into Intent
 * extras. The context passed to the constructor both inflates the layouts and starts the activity.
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

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {
    private final Context context;
    private final List<Artist> artists;

    public ArtistAdapter(List<Artist> artists, Context context) {
        this.artists = artists;
        this.context = context;
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_artist, parent, false);

        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        // The position must lie inside the list, which holds as long as the list is not changed
        // without notifying the adapter.
        final Artist artist = artists.get(position);

        holder.artistName.setText(artist.getmArtistNameFa());

        // Without an image URL, the unknown-artist icon itself goes through Picasso, so it gets
        // the same circle crop as a real portrait.
        if (artist.getmArtistImageUrl() != null) {
            Picasso.get()
                    .load(artist.getmArtistImageUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.icon_artist_unknown))
                    .transform(new CropCircleTransformation())
                    .into(holder.artistImage);
        } else {
            Picasso.get()
                    .load(R.drawable.icon_artist_unknown)
                    .placeholder(context.getResources().getDrawable(R.drawable.icon_artist_unknown))
                    .transform(new CropCircleTransformation())
                    .into(holder.artistImage);
        }

        // The listener is set on each bind so that a recycled row launches the artist it currently
        // displays.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent artist_intent = new Intent(context, ArtistActivity.class);

                // The same nine extras with the same keys are built in ArtistListAdapter and
                // ArtistListAdapterLarge, so ArtistActivity is started with one shape of intent
                // from all three lists.
                artist_intent.putExtra("id", artist.getmArtistId());
                artist_intent.putExtra("name_fa", artist.getmArtistNameFa());
                artist_intent.putExtra("name_en", artist.getmArtistNameEn());
                artist_intent.putExtra("name_ku", artist.getmArtistNameKu());
                artist_intent.putExtra("image_url", artist.getmArtistImageUrl());
                artist_intent.putExtra("cover_url", artist.getmArtistCoverUrl());
                artist_intent.putExtra("count", artist.getmArtistPostsCount());
                artist_intent.putExtra("link", artist.getmArtistLink());
                // The cast works only when getmArtistStyles returns an ArrayList or null. Any
                // other List type throws ClassCastException when the row is tapped.
                artist_intent.putStringArrayListExtra("styles", (ArrayList<String>) artist.getmArtistStyles());

                context.startActivity(artist_intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView artistName;
        ImageView artistImage;

        public ArtistViewHolder(View itemView) {
            super(itemView);

            artistName = itemView.findViewById(R.id.tv_artist_name);
            artistImage = itemView.findViewById(R.id.iv_artist_image);
        }
    }
}
