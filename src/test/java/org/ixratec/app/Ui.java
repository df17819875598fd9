package org.ixratec.app;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowToast;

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

    /** The text of the latest toast made by CustomToast.makeDefaultToast, or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return null;
        TextView text = toast.getView().findViewById(R.id.tv_default_toast_text);
        return text == null ? null : text.getText().toString();
    }
}
