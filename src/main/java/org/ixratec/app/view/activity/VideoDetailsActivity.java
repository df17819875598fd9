/*
 * Shows read-only details of a video from the string extras "poster", "name", "name_en", "singer"
 * and "year", as VideoActivity sends them, over a blurred poster background, with a back icon that
 * closes the screen.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.App;
import org.ixratec.app.R;

public class VideoDetailsActivity extends AppCompatActivity
{
    private ImageView ivBackground, iconBack;
    private TextView tvYear, tvName, tvNameEn, tvSinger, tvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);

        Intent intent = getIntent();
        String cover = intent.getStringExtra("poster");
        String name = intent.getStringExtra("name");
        String nameEn = intent.getStringExtra("name_en");
        String singer = intent.getStringExtra("singer");
        // A missing extra comes back null and would show as the text "null" after its label.
        String year = intent.getStringExtra("year");


        ivBackground = findViewById(R.id.iv_background);
        iconBack = findViewById(R.id.icon_toolbar_left);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvYear = findViewById(R.id.tv_details_video_year);
        tvName = findViewById(R.id.tv_details_video_name);
        tvNameEn = findViewById(R.id.tv_details_video_name_en);
        tvSinger = findViewById(R.id.tv_details_video_singer);

        Picasso.get().load(cover).transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS)).into(ivBackground);
        // The toolbar reuses the album details title string.
        tvToolbarTitle.setText(getResources().getString(R.string.album_details_activity_title));
        // Each value is shown after a fixed label, joined by string concatenation.
        tvYear.setText("سال انتشار: " + year);
        tvSinger.setText("نام هنرمند: " + singer);
        tvName.setText("نام ویدیو: " + name);
        tvNameEn.setText("نام ویدیو لاتین: " + nameEn);

        iconBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing only finishes this activity, returning to the screen that opened it.
                finish();
            }
        });

    }
}
