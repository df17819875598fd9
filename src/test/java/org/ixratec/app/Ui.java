package org.ixratec.app;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the user sees and taps: list rows and the app's custom toasts. */
public final class Ui {

    private Ui() {
    }

    /** The row view at a list position, laying the list out first so the row exists. */
    public static View row(RecyclerView list, int position) {
        Wait.until(() -> true);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            int width = list.getWidth() > 0 ? list.getWidth() : 1080;
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, width, list.getMeasuredHeight());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /**
     * Waits for Picasso to set an image: it hands results over after a short delay on its own
     * thread, which the paused Robolectric clock holds back, so the clock is moved on meanwhile.
     */
    public static void waitForImage(ImageView image) {
        long end = System.currentTimeMillis() + 15000;
        while (image.getDrawable() == null
                || !image.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable")) {
            if (System.currentTimeMillis() > end) throw new AssertionError("image not loaded in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the latest toast made by CustomToast.makeDefaultToast, or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.tv_default_toast_text);
        return text == null ? null : text.getText().toString();
    }
}
