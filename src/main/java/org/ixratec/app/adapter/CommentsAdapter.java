/*
 * Displays Comment items as rows with the author name, the date text, the comment body rendered
 * from HTML and a circular avatar. The holder caches its four views, and each bind fills them from
 * the comment at that position. Rows have no click handling.
 */
package org.ixratec.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.R;
import org.ixratec.app.model.Comment;

/**
 * Both fields are final, but the list is read by reference, so changes to it need a notify call
 * before the next layout.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentsViewHolder> {
    private final Context context;
    private final List<Comment> comments;

    public CommentsAdapter(List<Comment> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @NonNull
    @Override
    public CommentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);

        return new CommentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentsViewHolder holder, int position) {

        final Comment comment = comments.get(position);

        holder.authorName.setText(comment.getCommentAuthorName());
        // The date is shown exactly as the model returns it, with no formatting here.
        holder.commentDate.setText(comment.getCommentDate());
        // Html.fromHtml turns tags and entities in the body into styled text, so markup is
        // rendered rather than shown literally.
        holder.commentText.setText(Html.fromHtml(comment.getContentText()));
        // The avatar is circle-cropped, with the author_avatar drawable shown while it loads.
        Picasso.get()
                .load(comment.getAvatarUrl())
                .transform(new CropCircleTransformation())
                .placeholder(context.getResources().getDrawable(R.drawable.author_avatar))
                .into(holder.commentAvatar);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public class CommentsViewHolder extends RecyclerView.ViewHolder {
        TextView authorName;
        TextView commentDate;
        TextView commentText;
        ImageView commentAvatar;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            authorName = itemView.findViewById(R.id.comment_author_name);
            commentDate = itemView.findViewById(R.id.comment_date);
            commentText = itemView.findViewById(R.id.comment_text);
            commentAvatar = itemView.findViewById(R.id.comments_avatar);
        }
    }
}
