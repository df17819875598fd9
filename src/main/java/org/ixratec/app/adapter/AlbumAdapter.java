/*
 * Shows a list of Album items as cards. Each card has the album name, singer, track count, a cover
 * masked to a CD shape and a blurred copy of the same image behind it. onCreateViewHolder inflates
 * the card, and the holder caches its views once. onBindViewHolder fills those views from the
 * album at the given position and sets a click handler that opens that album through
 * HelperMethods. The list is held by reference, so a caller that changes it must notify the
 * adapter.
 */
package org.ixratec.app.adapter;

import android.content.Context;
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
import jp.wasabeef.picasso.transformations.MaskTransformation;

import org.ixratec.app.App;
import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Album;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumAdapterViewHolder> {
    private static final String TAG = "AlbumAdapter";
    private List<Album> albums;
    private Context context;
    private DataBase dataBase;
    private AppSettingsPref pref;

    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;

    }

    @Override
    public AlbumAdapterViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_album_cd, parent, false);

        return new AlbumAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumAdapterViewHolder holder, int position) {
        dataBase = new DataBase(context);
        pref = new AppSettingsPref(context);
        final Album album = albums.get(position);
        holder.tvName.setText(album.getmAlbumNameKu());
        holder.tvSinger.setText(album.getmAlbumSingerNameKu());
        // The count is joined with a fixed suffix, so a count of 12 shows as "12 TRACK".
        holder.tvCount.setText(album.getmAlbumMusicCount()+" TRACK");
        // With a null cover URL, the bundled no_cover drawable goes into both image views. A
        // recycled holder's two images are therefore replaced in either branch.
        if (album.getmAlbumCoverUrl() != null){
            // The same URL is loaded twice: once masked to the CD shape with the music icon as
            // placeholder for the cover, and once blurred with App.BACKGROUND_BLUR_RADIUS for the
            // background.
            Picasso.get().load(album.getmAlbumCoverUrl()).placeholder(context.getResources().getDrawable(R.drawable.icon_music)).transform(new MaskTransformation(context,R.drawable.mask_cd_cover)).into(holder.ivCover);
            Picasso.get().load(album.getmAlbumCoverUrl()).transform(new BlurTransformation(context,App.BACKGROUND_BLUR_RADIUS)).into(holder.ivBackground);
        }else{
            Picasso.get().load(R.drawable.no_cover).transform(new MaskTransformation(context, R.drawable.mask_cd_cover)).into(holder.ivCover);
            Picasso.get().load(R.drawable.no_cover).transform(new BlurTransformation(context, App.BACKGROUND_BLUR_RADIUS)).into(holder.ivBackground);
        }

        // The listener is replaced on every bind, so a recycled card opens the album it now shows
        // rather than the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new HelperMethods().openAlbumActivity(context,album);
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public class AlbumAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvSinger;
        TextView tvCount;
        ImageView ivCover;
        ImageView ivBackground;
        public AlbumAdapterViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_album_name);
            tvSinger = itemView.findViewById(R.id.tv_album_singer);
            tvCount = itemView.findViewById(R.id.tv_album_count);
            ivCover = itemView.findViewById(R.id.iv_album_cover);
            ivBackground = itemView.findViewById(R.id.iv_album_bg);
        }
    }
}
