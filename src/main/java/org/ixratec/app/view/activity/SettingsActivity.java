/*
 * Shows a settings screen that fills name, email and username fields from the locally stored
 * current user and sends edited first and last names to a remote API. It also opens help, about
 * and contact web pages, opens the system details page for this app, and clears the app cache.
 * onCreate builds the helpers and calls setupViews; onClick then routes each tap by view id.
 * updateUser reads the stored user, sends its whole field set with the new names, and writes the
 * server's returned names back to the database. The progress bar and save button are switched
 * together around each request.
 */
package org.ixratec.app.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.io.File;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.User;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SettingsActivity";
    private HelperMethods helper;

    EditText edtFirstName, edtLastName;
    TextView tvEmail, tvUserName, tvEnableNotifications, tvClearCash, btnHelp, btnAboutUs, btnContactUs, tvToolbarTitle;
    ProgressBar progressBar;
    Button btnSave;
    ImageView iconBack, ivBackground;
    private LinearLayout layoutEditUser;
    private ApiService apiService;
    private AppSettingsPref pref;
    private DataBase dataBase;
    private CustomToast customToast;
    /**
     * Second HelperMethods instance, made at construction; this one supplies the ApiService and
     * the auth header, while helper opens web links.
     */
    private HelperMethods helperMethods = new HelperMethods();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        helper = new HelperMethods();
        pref = new AppSettingsPref(this);
        dataBase = new DataBase(this);
        customToast = new CustomToast(SettingsActivity.this);

        setupViews();

        // Assigned after setupViews, but it is only used from a save click, which cannot arrive
        // before onCreate returns.
        apiService = helperMethods.getApiService(App.BASE_URL_ACF);
    }

    private void setupViews() {
        iconBack = findViewById(R.id.icon_toolbar_left);
        iconBack.setOnClickListener(this);
        edtFirstName = findViewById(R.id.edt_user_edit_first_name);
        edtLastName = findViewById(R.id.edt_user_edit_last_name);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        tvUserName = findViewById(R.id.tv_user_edit_username);
        tvEnableNotifications = findViewById(R.id.tv_enable_notifications);
        tvEnableNotifications.setOnClickListener(this);
        tvClearCash = findViewById(R.id.tv_clear_cash);
        tvClearCash.setOnClickListener(this);
        tvEmail = findViewById(R.id.tv_user_edit_email);
        btnSave = findViewById(R.id.btn_save_user_edit);
        btnSave.setOnClickListener(this);
        btnHelp = findViewById(R.id.tv_help);
        btnHelp.setOnClickListener(this);
        btnAboutUs = findViewById(R.id.tv_about_us);
        btnAboutUs.setOnClickListener(this);
        btnContactUs = findViewById(R.id.tv_contact_us);
        btnContactUs.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_edit_user);
        ivBackground = findViewById(R.id.iv_background);
        layoutEditUser = findViewById(R.id.layout_edit_user);


        tvToolbarTitle.setText(getResources().getString(R.string.toolbar_user_edit_title));

        // The stored background is blurred with App.BACKGROUND_BLUR_RADIUS and a sampling factor
        // of 1, so the image is not downscaled before blurring.
        Picasso
                .get()
                .load(pref.loadBackground())
                .transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS, 1))
                .into(ivBackground);

        //show current user layout if current user is loaded (state 1)
        if (pref.loadUserState() == 1) {
            // Only in user state 1 is the edit layout made visible and filled; in any other state
            // it keeps its layout-defined visibility and the fields stay empty.
            layoutEditUser.setVisibility(View.VISIBLE);
            User user = dataBase.getUser(pref.loadCurrentUserId());
            edtFirstName.setText(user.getmUser_first_name());
            edtLastName.setText(user.getmUser_last_name());
            tvEmail.setText(user.getmUser_email());
            tvUserName.setText(user.getmUser_username());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.btn_save_user_edit:
                updateUser();
                break;

            case R.id.icon_toolbar_left:
                finish();
                break;

            case R.id.tv_enable_notifications:
                openAppDetailsSetting();
                break;

            case R.id.tv_help:
                // The page address is the site base string with a path appended, for example base
                // plus "/app-help"; the about and contact cases follow the same pattern.
                String helpUrl = getResources().getString(R.string.website_full_url) + "/app-help";
                helper.openWeblink(this, helpUrl);

                break;

            case R.id.tv_about_us:
                String aboutUsUrl = getResources().getString(R.string.website_full_url) + "/about";
                helper.openWeblink(this, aboutUsUrl);
                break;

            case R.id.tv_contact_us:
                String contactUsUrl = getResources().getString(R.string.website_full_url) + "/contact-us";
                helper.openWeblink(this, contactUsUrl);
                break;

            case R.id.tv_clear_cash:
                deleteCache(this);
                break;
        }
    }

    /**
     * Builds a "package:" URI for this app's own package name, so the system opens this app's
     * details page, where notification permissions can be changed.
     */
    private void openAppDetailsSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    private void updateUser() {
        //UPDATE CURRENT USER NAMES

        progressBar.setVisibility(View.VISIBLE);
        // Disabling save stops a second request from starting while one is in flight; each
        // callback path turns it back on.
        btnSave.setEnabled(false);
        String firstName = edtFirstName.getText().toString();
        String lastName = edtLastName.getText().toString();


        // The user is read fresh from the database so the request carries the stored username,
        // password and lists.
        User currentUser = dataBase.getUser(pref.loadCurrentUserId());

        String credentials = helperMethods.createAuthHeader(currentUser.getmUser_username(), currentUser.getmUser_password());

        //create and send update information
        User.Acf fields = new User.Acf();
        fields.setFirstName(firstName);
        fields.setLastName(lastName);
        // The liked and marked lists and playlists are copied from the stored user, so the body
        // sends them unchanged next to the new names.
        fields.setLikedMusics(currentUser.getmUser_liked_musics());
        fields.setLikedVideos(currentUser.getmUser_liked_videos());
        fields.setLikedAlbums(currentUser.getmUser_liked_albums());
        fields.setMarkedArtists(currentUser.getmUser_marked_artist());
        fields.setPlaylists(currentUser.getmUser_playlist());


        currentUser.setFields(fields);


        Call<User> call = apiService.updateUserAcf(
                credentials,
                pref.loadCurrentUserId(),
                currentUser);

        // enqueue runs the call in the background; Retrofit on Android delivers both callbacks on
        // the main thread, which allows them to touch views.
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NonNull Call<User> call, @NonNull Response<User> response) {
                Log.d(TAG, "onResponse: " + response.body());
                Log.d(TAG, "message: " + response.message());
                // Retrofit leaves the body null for non-2xx replies, so server errors land in the
                // else branch rather than onFailure.
                if (response.body() != null) {
                    // The names written locally come from the server's reply rather than the text
                    // fields, so the database holds what the server stored.
                    User updatedUser = dataBase.getUser(pref.loadCurrentUserId());
                    updatedUser.setmUser_first_name(response.body().getAcf().getFirstName());
                    updatedUser.setmUser_last_name(response.body().getAcf().getLastName());

                    dataBase.updateUser(updatedUser);
                    customToast.makeDefaultToast(getResources().getString(R.string.update_success_message),
                            R.drawable.ic_action_check_empty,
                            R.color.colorSuccess,
                            Toast.LENGTH_SHORT);
                    // finish only schedules the screen to close, so the lines after the if-else
                    // still run and restore the button and progress bar.
                    finish();

                } else {
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message),
                            R.drawable.ic_action_warning_empty,
                            R.color.colorAccent,
                            Toast.LENGTH_SHORT);
                }

                progressBar.setVisibility(View.INVISIBLE);
                btnSave.setEnabled(true);
            }

            @Override
            public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                // Reached on transport or conversion errors; the throwable's message is shown to
                // the user as is.
                Log.d(TAG, "onFailure: " + t.getMessage());
                customToast.makeDefaultToast(t.getMessage(),
                        R.drawable.ic_action_warning_empty,
                        R.color.colorAccent,
                        Toast.LENGTH_SHORT);
                progressBar.setVisibility(View.INVISIBLE);
                btnSave.setEnabled(true);
            }
        });
    }

    /**
     * The success toast appears whenever deleteDir does not throw, whatever boolean it returns.
     */
    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
            customToast.makeDefaultToast(getResources().getString(R.string.cach_cleared), R.drawable.ic_action_check_empty,
                    R.color.colorSuccess, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Deletes depth-first: each child, recursing into subdirectories, then the directory itself.
     * For example, a cache holding folder a with file x, plus file y, deletes x, then a, then y,
     * then the cache directory. It stops and returns false at the first child that fails, leaving
     * the rest in place. It also returns false for null or a path that is neither a file nor a
     * directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // File.delete fails on a non-empty directory, so the directory is removed only after
            // all of its children are gone.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {

            return dir.delete();
        } else {
            return false;
        }
    }

}
