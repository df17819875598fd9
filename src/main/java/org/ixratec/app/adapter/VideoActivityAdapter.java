/*
 * Lists videos as rows with a rounded poster, name and singer, and highlights one selected row.
 * The selection lives in selectedPosition. A row tap sets it, redraws every row and then reports
 * the video to the listener, while a tap on the row's icon reports the icon view, the video and
 * its position. Callers can also move the highlight through setSelectedPosition, and setListener
 * must be called before any row or icon is tapped.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.ixratec.app.R;
import org.ixratec.app.model.Video;

public class VideoActivityAdapter extends RecyclerView.Adapter<VideoActivityAdapter.VideoActivityViewHolder> {
    private static final String TAG = "VideoActivityAdapter";
    private Context context;
    private List<Video> videos;
    private OnRecyclerViewItemClickListener listener;
    /**
     * -1 matches no adapter position, so no row is highlighted until a tap or setSelectedPosition
     * picks one.
     */
    private int selectedPosition = -1;

    public VideoActivityAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which clears the old highlight and draws the
     * new one in one pass.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_video_list_option, parent, false);
        return new VideoActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoActivityViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: called");
        final Video video = videos.get(position);

        holder.tvName.setText(video.getmVideoName());
        holder.tvSinger.setText(video.getmVideoSingerName());
        // The poster is cropped to corners of radius 20 with no margin, and the video icon shows
        // while it loads.
        Picasso.get().load(video.getmVideoPosterUrl()).placeholder(context.getResources().getDrawable(R.drawable.icon_video))
                .transform(new RoundedCornersTransformation(20, 0)).into(holder.ivPoster);

        // Both branches set a background, so a recycled row never carries over the highlight of
        // the item it showed before.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhiteTransparentLight));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTransparent));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored and the rows redrawn before the listener runs, so the
                // highlight is already updated when the listener receives the video.
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onRecyclerItemClickListener(video);
            }
        });

        // The icon is found through itemView on each bind rather than cached in the holder.
        holder.itemView.findViewById(R.id.icon_video_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRecyclerItemIconClickListener(holder.itemView.findViewById(R.id.icon_video_item), video, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public interface OnRecyclerViewItemClickListener {
        void onRecyclerItemClickListener(Video video);

        void onRecyclerItemIconClickListener(View view, Video video, int position);
    }

    public class VideoActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;
        TextView tvName;
        TextView tvSinger;

        public VideoActivityViewHolder(View itemView) {
            super(itemView);
            ivPoster = itemView.findViewById(R.id.iv_video_poster);
            tvName = itemView.findViewById(R.id.tv_video_name);
            tvSinger = itemView.findViewById(R.id.tv_video_singer);
        }
    }
}
