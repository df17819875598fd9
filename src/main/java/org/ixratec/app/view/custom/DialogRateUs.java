package org.ixratec.app.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.ixratec.app.R;

/**
 * Asks the user to rate the app. The rate button opens the app's page in the store app; the
 * other button only closes the dialog.
 */
public class DialogRateUs extends Dialog implements View.OnClickListener {
    private Activity activity;
    private static final String TAG = "DialogRateUs";

    public DialogRateUs(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_rate_us);
        Button btnRate = findViewById(R.id.btn_dialog_rate_us_rate);
        Button btnLater = findViewById(R.id.btn_dialog_rate_us_later);
        btnRate.setOnClickListener(this);
        btnLater.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_rate_us_rate:
                openStorePage();
                dismiss();
                break;
            case R.id.btn_dialog_rate_us_later:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Without a store app installed nothing handles the market: link, so the failure is only
     * logged.
     */
    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "openStorePage: " + e.getMessage());
        }
    }
}
