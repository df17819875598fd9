/*
 * Shows videos in the list-option row layout with poster, name and singer. Tapping the row opens
 * VideoActivity with the bound Video under the key "video", as VideoAdapter does. Tapping the
 * row's icon instead hands the icon view and the video to the listener, leaving the choice of
 * action to the caller. setListener has to be called before an icon is tapped.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

import org.ixratec.app.R;
import org.ixratec.app.model.Video;
import org.ixratec.app.view.activity.VideoActivity;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoVideoHolder> implements Serializable {

    private final List<Video> videos;
    private final Context context;

    /**
     * Receives icon taps only; row taps are handled here by starting VideoActivity.
     */
    private OnRecyclerViewItemClickListener listener;

    public void setListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public VideoListAdapter(List<Video> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public VideoVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_video_list_option, parent, false);
        return new VideoVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoVideoHolder holder, final int position) {
        final Video video = videos.get(position);

        holder.videoName.setText(video.getmVideoName());
        holder.videoSinger.setText(video.getmVideoSingerName());
        // A null poster URL falls back to the bundled no_cover image, so a recycled row does not
        // keep another video's poster.
        if (video.getmVideoPosterUrl() != null) {
            Picasso.get().load(video.getmVideoPosterUrl()).placeholder(R.color.colorWhiteTransparentLight).into(holder.videoPoster);
        } else {
            Picasso.get().load(R.drawable.no_cover).into(holder.videoPoster);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("video", video);
                context.startActivity(intent);
            }
        });
        // The icon view is looked up on every bind. Inside onClick, view is that same icon, and it
        // is passed on together with the video.
        holder.itemView.findViewById(R.id.icon_video_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRecyclerItemIconClickListener(view, video);
            }
        });

    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Unlike the interface in VideoActivityAdapter, this one gets no position and has no callback
     * for row taps.
     */
    public interface OnRecyclerViewItemClickListener {
        void onRecyclerItemIconClickListener(View view, Video video);
    }

    public class VideoVideoHolder extends RecyclerView.ViewHolder {
        TextView videoName;
        TextView videoSinger;
        ImageView videoPoster;

        public VideoVideoHolder(View itemView) {
            super(itemView);

            videoName = itemView.findViewById(R.id.tv_video_name);
            videoSinger = itemView.findViewById(R.id.tv_video_singer);
            videoPoster = itemView.findViewById(R.id.iv_video_poster);

        }
    }
}
