/*
 * Shows the details of one track, passed as a serialized Music in the "music" extra. It displays a
 * blurred cover as the background, the size, language, year, singer and name lines, and the lyric
 * when there is one. The track's type and lyric flag decide which lyric views stay visible, and a
 * button copies the shown lyric to the clipboard.
 */
package org.ixratec.app.view.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.model.Music;
import org.ixratec.app.view.custom.CustomToast;

public class MusicDetailsActivity extends AppCompatActivity {

    /**
     * Default instance used when the activity starts without extras.
     */
    private Music music = new Music();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_details);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            music = (Music) bundle.getSerializable("music");
        }
        ImageView bg = findViewById(R.id.iv_background);
        ImageView backIcon = findViewById(R.id.icon_toolbar_left);
        TextView title = findViewById(R.id.tv_toolbar_title);
        title.setText(getResources().getString(R.string.music_details_activity_title));
        TextView size = findViewById(R.id.tv_details_music_size);
        TextView lang = findViewById(R.id.tv_details_music_lang);
        TextView year = findViewById(R.id.tv_details_post_year);
        TextView name = findViewById(R.id.tv_details_post_name);
        TextView singer = findViewById(R.id.tv_details_post_singer);
        TextView lyric = findViewById(R.id.tv_lyric);
        TextView no_lyric = findViewById(R.id.tv_no_lyric);
        Button copy_lyric = findViewById(R.id.btn_copy_lyric);

        Picasso.get().load(music.getmMusicCoverUrl())
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS))
                .into(bg);
        // Each line joins a fixed label with the field value. The size gets an "MB" suffix, and
        // the name line adds the English name in parentheses, so name "X" with English name "Y"
        // gives "X (Y)".
        size.setText("حجم آهنگ: " + music.getmMusicSize() + "MB");
        lang.setText("زبان: " + music.getmMusicLang());
        year.setText("سال انتشار: " + music.getmMusicYear());
        singer.setText("نام هنرمند: " + music.getmMusicSinger());
        name.setText("نام آهنگ: " + music.getmMusicName() + " (" + music.getmMusicNameEn() + ")");

        // For type "music" with lyric flag "no", the lyric and copy button are hidden and
        // tv_no_lyric keeps its layout text. Any other flag relabels tv_no_lyric "Lyric" and shows
        // the lyric rendered from HTML. For type "mix", the lyric views and the language line are
        // hidden. Any other type changes nothing.
        if (music.getmMusicType().equals("music")) {
            if (music.getmMusicHasLyric().equals("no")) {
                lyric.setVisibility(View.GONE);
                copy_lyric.setVisibility(View.GONE);
            } else {
                no_lyric.setText("Lyric");
                lyric.setText(Html.fromHtml(music.getmMusicLyric()));

            }
        } else if (music.getmMusicType().equals("mix")) {
            lyric.setVisibility(View.GONE);
            copy_lyric.setVisibility(View.GONE);
            lang.setVisibility(View.GONE);
            no_lyric.setVisibility(View.GONE);
        }

        copy_lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the displayed text, so the HTML tags already rendered by fromHtml are not
                // included.
                clipboard.setText(lyric.getText());
                new CustomToast(MusicDetailsActivity.this).makeDefaultToast(getResources().getString(R.string.copied_message),
                        R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_SHORT);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
