/*
 * Shows videos as cards with poster, name and singer, and opens VideoActivity for the tapped card.
 * Each tap builds an intent that carries the bound Video under the key "video".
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

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoVideoHolder> implements Serializable {

    private final List<Video> videos;
    private final Context context;

    public VideoAdapter(List<Video> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @Override
    public VideoVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_video, parent, false);
        return new VideoVideoHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoVideoHolder holder, final int position) {
        final Video video = videos.get(position);

        holder.videoName.setText(video.getmVideoName());
        holder.videoSinger.setText(video.getmVideoSingerName());
        // A null poster URL loads the bundled no_cover image, so a recycled card does not keep the
        // previous video's poster.
        if (video.getmVideoPosterUrl() != null) {
            Picasso.get().load(video.getmVideoPosterUrl()).placeholder(R.color.colorWhiteTransparentLight).into(holder.videoPoster);
        } else {
            Picasso.get().load(R.drawable.no_cover).into(holder.videoPoster);
        }

        // The listener captures the Video object from this bind rather than its index, so the tap
        // opens exactly the item the card shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VideoActivity.class);
                // Passing a Video here compiles only because Video is Serializable or Parcelable,
                // the object types putExtra accepts.
                intent.putExtra("video", video);
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return videos.size();
    }


    /**
     * Finds the three card views once per inflated layout, so binding only sets their contents.
     */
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
