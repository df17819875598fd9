package org.ixratec.app;

import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** The text of the latest toast, plain or the app's CustomToast layouts. */
public final class Toasts {

    private Toasts() {
    }

    public static String latest() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        TextView text = toast.getView().findViewById(R.id.tv_default_toast_text);
        if (text == null) text = toast.getView().findViewById(R.id.tv_start_download_toast_text);
        return text.getText().toString();
    }
}
