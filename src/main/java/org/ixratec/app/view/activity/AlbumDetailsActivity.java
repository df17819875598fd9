/*
 * Shows the album facts that AlbumActivity.gotoDetails passes as extras: a blurred cover as the
 * background and five labeled text fields. The toolbar back icon closes the screen.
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

public class AlbumDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_details);
        Intent intent = getIntent();
        String albumCover = intent.getStringExtra("cover");
        String albumName = intent.getStringExtra("name");
        String albumNameEn = intent.getStringExtra("name_en");
        String albumSinger = intent.getStringExtra("singer");
        String albumYear = intent.getStringExtra("year");
        // The "count" key here matches the key that gotoDetails writes, not AlbumActivity's own
        // "music_count" extra.
        String albumMusicCount = intent.getStringExtra("count");

        ImageView ivBackground = findViewById(R.id.iv_background);
        ImageView iconBack = findViewById(R.id.icon_toolbar_left);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.album_details_activity_title));

        TextView tvAlbumYear = findViewById(R.id.tv_details_post_year);
        TextView tvAlbumName = findViewById(R.id.tv_details_post_name);
        TextView tvAlbumNameEn = findViewById(R.id.tv_details_album_name_en);
        TextView tvAlbumSinger = findViewById(R.id.tv_details_post_singer);
        TextView tvAlbumMusicCount = findViewById(R.id.tv_details_album_count);

        // The cover is used only as the blurred background; no foreground image is set on this
        // screen.
        Picasso.get().load(albumCover).transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS)).into(ivBackground);

        // Each value follows a fixed label; a missing extra is concatenated as the text "null".
        tvAlbumYear.setText("سال انتشار: "+albumYear);
        tvAlbumSinger.setText("نام هنرمند: "+albumSinger);
        tvAlbumName.setText("نام آلبوم: "+albumName);
        tvAlbumNameEn.setText("نام آلبوم لاتین: "+albumNameEn);
        tvAlbumMusicCount.setText("تعداد آهنگها: "+albumMusicCount);

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
