/*
 * Lists Hashtag items as plain text labels. Tapping one starts ArtistHashtagActivity with the
 * whole Hashtag object as an extra.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.ixratec.app.R;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.view.activity.ArtistHashtagActivity;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.ArtistViewHolder> {
    private final Context context;
    private final List<Hashtag> hashtags;

    public HashtagAdapter(List<Hashtag> hashtags, Context context) {
        this.hashtags = hashtags;
        this.context = context;
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_hashtag, parent, false);

        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        final Hashtag hashtag = hashtags.get(position);

        holder.tvName.setText(hashtag.getmHashtagName());

        // The listener is set on each bind so a recycled row opens the hashtag it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent hastag_intent = new Intent(context, ArtistHashtagActivity.class);
                // The entire model is put under the key "hashtag". This putExtra overload compiles
                // only because Hashtag is Serializable or Parcelable.
                hastag_intent.putExtra("hashtag", hashtag);

                context.startActivity(hastag_intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hashtags.size();
    }


    /**
     * Holds only the hashtag label view, looked up once when the row is inflated.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ArtistViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_hashtag_name);
        }
    }
}
