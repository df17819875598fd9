/*
 * Shows the user's liked items as tabbed pages over a blurred background. onCreate loads the
 * background address saved in AppSettingsPref through Picasso with a blur transformation. It then
 * binds a ViewPager backed by LikedPagerAdapter and links a TabLayout to it. The toolbar back icon
 * closes the screen.
 */
package org.ixratec.app.view.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.LikedPagerAdapter;

public class UserLikedActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "UserLikedActivity";
    ImageView iconBack, ivBackground;
    TextView tvToolbarTitle;
    AppSettingsPref pref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_liked);
        pref = new AppSettingsPref(this);
        ivBackground = (ImageView) findViewById(R.id.iv_background);
        iconBack = (ImageView) findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.user_liked_activity_title));
        String background = pref.loadBackground();
        // Picasso loads the image asynchronously into ivBackground, with the blur radius taken
        // from App.BACKGROUND_BLUR_RADIUS.
        Picasso.get().load(background).transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS)).into(ivBackground);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_user_liked);
        viewPager.setAdapter(new LikedPagerAdapter(getSupportFragmentManager()));
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout_user_liked);
        // Tabs are built from the pager adapter's page titles and stay in step with page swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_toolbar_left:
                finish();
                break;
        }
    }
}
