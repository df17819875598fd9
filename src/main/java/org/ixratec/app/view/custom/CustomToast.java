/*
 * Builds toasts with custom layouts from a stored context: a general message toast with an
 * optional tinted icon, and centered "download started" toasts for a track or a video with an
 * image loaded by Picasso.
 */
package org.ixratec.app.view.custom;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.ixratec.app.R;
import org.ixratec.app.model.Video;

public class CustomToast {

    /**
     * The context must be an Activity for makeDefaultToast, which casts it to find the parent
     * container.
     */
    public Context context;

    public CustomToast(Context context) {
        this.context = context;
    }

    public void makeDefaultToast(String message, int icon, int tint, int duration) {

        LayoutInflater toastInflater = LayoutInflater.from(context);
        // The parent passed to inflate is looked up in the activity's current layout, so calling
        // this with a context that is not an Activity throws ClassCastException.
        View toastRoot = toastInflater.inflate(R.layout.toast_default,
                ((Activity) context).findViewById(R.id.default_toast_container));

        Toast toast = new Toast(context);
        toast.setView(toastRoot);

        TextView textView = toastRoot.findViewById(R.id.tv_default_toast_text);
        textView.setText(message);

        // Passing 0 as the icon leaves the layout's image unchanged, and a tint of 0 skips the
        // color filter. tint is a color resource id, resolved through getColor.
        if (icon != 0) {
            ImageView imageView = toastRoot.findViewById(R.id.iv_default_toast_image);
            imageView.setImageDrawable(context.getResources().getDrawable(icon));
            if (tint != 0) {
                imageView.setColorFilter(context.getResources().getColor(tint));
            }
        }

        toast.setDuration(duration);
        toast.show();
    }

    public void startDownloadMusicToast(String title, String imageUrl) {

        LayoutInflater toastInflater = LayoutInflater.from(context);
        // Inflated without a parent, so this method works with any context.
        View toastRoot = toastInflater.inflate(R.layout.toast_start_download, null);

        Toast toast = new Toast(context);
        toast.setView(toastRoot);

        TextView textView = toastRoot.findViewById(R.id.tv_start_download_toast_text);
        textView.setText("دانلود آهنگ " + title + " آغاز شد...");

        ImageView image = toastRoot.findViewById(R.id.iv_start_download_toast_image);
        // Picasso loads asynchronously, so the circle-cropped image may appear after the toast is
        // already showing.
        Picasso.get()
                .load(imageUrl)
                .transform(new CropCircleTransformation())
                .into(image);

        // The download toasts are centered and shown for the long duration. makeDefaultToast uses
        // the default position and the caller's duration.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void startDownloadVideoToast(Video video) {

        LayoutInflater toastInflater = LayoutInflater.from(context);
        View toastRoot = toastInflater.inflate(R.layout.toast_start_download, null);

        Toast toast = new Toast(context);
        toast.setView(toastRoot);

        TextView textView = toastRoot.findViewById(R.id.tv_start_download_toast_text);
        textView.setText("دانلود ویدیو " + video.getmVideoName() + " آغاز شد...");

        ImageView image = toastRoot.findViewById(R.id.iv_start_download_toast_image);
        Picasso.get()
                .load(video.getmVideoPosterUrl())
                .transform(new RoundedCornersTransformation(15, 0))
                .into(image);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
