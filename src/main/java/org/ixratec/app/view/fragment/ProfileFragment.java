/*
 * Runs the profile tab, showing one of four pages: a default prompt, a login form, a sign-up form,
 * or the logged-in profile. The stored user state (1 means logged in) picks the page. onCreateView
 * and onResume both call loadProfile to make that choice. Sign-up and login go to ApiService as
 * queued Retrofit calls. A successful login copies the account and its playlists into the local
 * DataBase and stores the user id in preferences, and loadProfile, the liked screen and the
 * marked-artists screen later read them back. pageState records which logged-out form is showing,
 * so the left toolbar icon can act as a back button.
 */
package org.ixratec.app.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.picasso.transformations.MaskTransformation;

import org.ixratec.app.App;
import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.activity.MarkedArtistsActivity;
import org.ixratec.app.view.activity.SettingsActivity;
import org.ixratec.app.view.activity.user.UserLikedActivity;
import org.ixratec.app.view.activity.user.UserPlaylistsActivity;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is the click listener for every button here, including the two logout dialog
 * buttons, so all clicks reach onClick and are told apart by view id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ProfileFragment";

    private View view;
    /**
     * Used only to build the login auth header; helper, created in onCreateView, serves every
     * other helper call.
     */
    private HelperMethods helperMethods = new HelperMethods();
    NestedScrollView pageLoggedIn;
    LinearLayout pageLogin;
    LinearLayout pageDefault;
    LinearLayout pageSignUp;
    Button btnGotoLogin;
    Button btnLogin;
    Button btnSignUp;
    Button btnUserLiked;
    Button btnUserPlaylist;
    Button btnUserMarkedArtists;
    TextView tvToolbarTitle;
    TextView tvUserName;
    TextView tvUserEmail;
    TextView tvGotoSignUp;
    TextView tvGotoLogin;
    EditText edt_login_username;
    EditText edt_login_password;
    EditText edt_signUp_username;
    EditText edt_signUp_password;
    EditText edt_signUp_email;
    ImageView iconToolbarLeft;
    ImageView iconToolbarRight;
    ImageView ivUserImage;

    /**
     * 0 is the default page, 1 the login form, 2 the sign-up form; only handleUserIconClick reads
     * it, to decide where the left icon leads.
     */
    private int pageState = 0;
    /**
     * register sets these to true before checkRegisterData can clear them, so one failed attempt
     * does not block the next.
     */
    private boolean validUsername = true;
    private boolean validPassword = true;
    private boolean validEmail = true;
    private boolean isEnglish = true;
    /**
     * Captured when sign-up is submitted, so the register callback can copy the email and password
     * into the login form.
     */
    String username;
    String email;
    String password;

    private ApiService apiService;
    private HelperMethods helper;
    private ProgressBar loginProgress;
    private ProgressBar signUpProgress;
    /**
     * Created by logOut; the yes/no branches of onClick dismiss it and need logOut to have run
     * first.
     */
    private Dialog dialog;
    private DataBase dataBase;
    private AppSettingsPref pref;
    private CustomToast customToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // pref, dataBase and the views must exist before loadProfile runs at the end of this
        // method.
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        pref = new AppSettingsPref(getActivity());
        dataBase = new DataBase(getActivity());
        customToast = new CustomToast(getActivity());
        helper = new HelperMethods();

        // Must run before loadProfile, which sets the visibility of the page fields found here.
        setupViews();

        // Every request in this fragment goes through this service, built for App.BASE_URL.
        apiService = helper.getApiService(App.BASE_URL);
        // onResume also calls loadProfile, so on first display the page is chosen twice.
        loadProfile();
        return view;
    }

    /**
     * Finds each view in the inflated layout and registers this fragment as the click listener
     * where a view needs one.
     */
    private void setupViews() {
        //Page
        pageSignUp = view.findViewById(R.id.profile_page_signup);
        pageLogin = view.findViewById(R.id.profile_page_login);
        pageDefault = view.findViewById(R.id.profile_page_default);
        pageLoggedIn = view.findViewById(R.id.profile_page_logged_in);

        //Default page
        btnGotoLogin = view.findViewById(R.id.btn_page_default);
        btnGotoLogin.setOnClickListener(this);

        //Toolbar
        iconToolbarLeft = view.findViewById(R.id.icon_toolbar_left);
        iconToolbarLeft.setOnClickListener(this);
        // Starting left icon; loadProfile swaps in the logout icon when logged in, and
        // gotoSignUpPage swaps in a chevron.
        iconToolbarLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_empty));
        iconToolbarRight = view.findViewById(R.id.icon_toolbar_right);
        iconToolbarRight.setOnClickListener(this);
        iconToolbarRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_settings_empty));

        //Login
        edt_login_username = view.findViewById(R.id.login_edt_username);
        edt_login_password = view.findViewById(R.id.login_edt_password);
        loginProgress = view.findViewById(R.id.progress_login);
        // This view has id tv_page_sign_up, which onClick maps to backToLoginPage.
        tvGotoLogin = view.findViewById(R.id.tv_page_sign_up);
        tvGotoLogin.setOnClickListener(this);
        btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        //Sign Up
        edt_signUp_username = view.findViewById(R.id.signup_edt_username);
        edt_signUp_password = view.findViewById(R.id.signup_edt_password);
        edt_signUp_email = view.findViewById(R.id.signup_edt_email);
        signUpProgress = view.findViewById(R.id.progress_signup);
        // This view has id tv_page_login, which onClick maps to gotoSignUpPage.
        tvGotoSignUp = view.findViewById(R.id.tv_page_login);
        tvGotoSignUp.setOnClickListener(this);
        btnSignUp = view.findViewById(R.id.btn_signUp);
        btnSignUp.setOnClickListener(this);

        //User data views
        tvToolbarTitle = view.findViewById(R.id.tv_toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.title_profile));
        ivUserImage = view.findViewById(R.id.iv_user_image);
        tvUserName = view.findViewById(R.id.tv_user_name);
        tvUserEmail = view.findViewById(R.id.tv_user_email);
        btnUserPlaylist = view.findViewById(R.id.btn_profile_goto_playlist);
        btnUserPlaylist.setOnClickListener(this);
        btnUserLiked = view.findViewById(R.id.btn_profile_goto_liked);
        btnUserLiked.setOnClickListener(this);
        btnUserMarkedArtists = view.findViewById(R.id.btn_profile_goto_marked_Artists);
        btnUserMarkedArtists.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The default page's button opens the sign-up form, not the login form.
            case R.id.btn_page_default:
                gotoSignUpPage();
                break;
            case R.id.tv_page_sign_up:
                backToLoginPage();
                break;
            case R.id.tv_page_login:
                gotoSignUpPage();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_signUp:
                register();
                break;
            case R.id.btn_profile_goto_playlist:
                startActivity(new Intent(getActivity(), UserPlaylistsActivity.class));
                break;
            case R.id.btn_profile_goto_liked:
                gotoLikedActivity();
                break;
            case R.id.icon_toolbar_left:
                handleUserIconClick();
                break;
            case R.id.icon_toolbar_right:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
            // "No" in the logout dialog only closes it and leaves the user logged in.
            case R.id.btn_dialog_no:

                dialog.dismiss();
                break;
            case R.id.btn_dialog_yes:
                // log out and restart the app from its launcher activity
                dialog.dismiss();
                // Resets the flag that loadProfile reads. The local user row and the stored user
                // id stay in place.
                pref.updateUserState(0);
                PackageManager pm = getActivity().getBaseContext().getPackageManager();
                Intent i = pm.getLaunchIntentForPackage(getActivity().getPackageName());
                // CLEAR_TOP removes activities above an existing launcher instance in the task, so
                // the restarted app starts from its entry screen in the logged-out state.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case R.id.btn_profile_goto_marked_Artists:
                gotoMarkedArtists();
                break;
        }
    }

    /**
     * Reads the current user's row by the id saved at login and passes the marked-artist string to
     * the next screen unchanged, under the "ids" key.
     */
    private void gotoMarkedArtists() {

        User user = dataBase.getUser(pref.loadCurrentUserId());

        Intent intent = new Intent(getActivity(), MarkedArtistsActivity.class);
        intent.putExtra("ids", user.getmUser_marked_artist());
        startActivity(intent);

    }

    /**
     * Turns the three comma-separated id strings stored at login into Integer lists for the liked
     * screen. For example, "12,7" becomes [12, 7], and null or "" becomes "0" and so [0], so each
     * list always has at least one entry.
     */
    private void gotoLikedActivity() {

        User user = dataBase.getUser(pref.loadCurrentUserId());

        String musicIdListStr = user.getmUser_liked_musics();
        String videoIdListStr = user.getmUser_liked_videos();
        String albumIdListStr = user.getmUser_liked_albums();
        Log.d(TAG, "albumIdListStr: " + albumIdListStr);

        if (musicIdListStr == null || musicIdListStr.isEmpty()) {
            musicIdListStr = "0";
        }
        if (videoIdListStr == null || videoIdListStr.isEmpty()) {
            videoIdListStr = "0";
        }
        if (albumIdListStr == null || albumIdListStr.isEmpty()) {
            albumIdListStr = "0";
        }

        // split drops trailing empty parts, so "12,7," gives ["12","7"]; an empty middle part as
        // in "1,,2" stays and reaches Integer.valueOf.
        List<String> musicListId = Arrays.asList(musicIdListStr.split(","));
        List<String> videoListId = Arrays.asList(videoIdListStr.split(","));
        List<String> albumListId = Arrays.asList(albumIdListStr.split(","));


        ArrayList<Integer> listIdMusic = new ArrayList<Integer>();
        for (int i = 0; i < musicListId.size(); i++) {
            // Integer.valueOf throws NumberFormatException for any part that is not a plain
            // integer, such as " 7" with a leading space.
            listIdMusic.add(Integer.valueOf(musicListId.get(i)));
        }
        ArrayList<Integer> listIdVideo = new ArrayList<Integer>();
        for (int i = 0; i < videoListId.size(); i++) {
            listIdVideo.add(Integer.valueOf(videoListId.get(i)));
        }

        ArrayList<Integer> listIdAlbum = new ArrayList<Integer>();
        for (int i = 0; i < albumListId.size(); i++) {
            listIdAlbum.add(Integer.valueOf(albumListId.get(i)));
        }

        //Go to Liked Activity
        Intent intent = new Intent(getActivity(), UserLikedActivity.class);
        intent.putIntegerArrayListExtra("music_ids", listIdMusic);
        intent.putIntegerArrayListExtra("video_ids", listIdVideo);
        intent.putIntegerArrayListExtra("album_ids", listIdAlbum);
        startActivity(intent);
    }

    /**
     * Refreshes the page after returning from another activity, such as Settings, so the view
     * matches the stored login state.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProfile();
    }

    /**
     * Validates all four rules first and sends the request only if every one passes. The inputs
     * stay disabled until either callback enables them again.
     */
    private void register() {
        validUsername = true;
        validPassword = true;
        validEmail = true;
        isEnglish = true;
        checkRegisterData();
        if (validEmail && validPassword && validUsername && isEnglish) {
            helper.hideKeyboard(getActivity());
            username = edt_signUp_username.getText().toString();
            password = edt_signUp_password.getText().toString();
            email = edt_signUp_email.getText().toString();

            signUpProgress.setVisibility(View.VISIBLE);
            btnSignUp.setEnabled(false);
            edt_signUp_email.setEnabled(false);
            edt_signUp_password.setEnabled(false);
            edt_signUp_username.setEnabled(false);

            // Only username, password and email are set on the request body.
            User user = new User();
            user.setUsername(username);
            user.setPassword(password);
            user.setEmail(email);

            // Retrofit on Android delivers these callbacks on the main thread, so they may change
            // views directly.
            apiService.register(user).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    // A reply after the user left the screen has nothing to show on.
                    if (!isAdded()) {
                        return;
                    }
                    Log.d(TAG, "onResponse Register : " + response.body());
                    Log.d(TAG, "onResponse Register Code : " + response.code());
                    Log.d(TAG, "onResponse Register Message : " + response.message());
                    signUpProgress.setVisibility(View.INVISIBLE);
                    btnSignUp.setEnabled(true);
                    edt_signUp_email.setEnabled(true);
                    edt_signUp_password.setEnabled(true);
                    edt_signUp_username.setEnabled(true);

                    // Success needs both a body and code 200; a body with any other 2xx code turns
                    // the form back on with no message.
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            customToast.makeDefaultToast(getResources().getString(R.string.account_created_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_LONG);
                            gotoLoginPage();
                            // The email goes into the login username field because login accepts
                            // only an email address there.
                            edt_login_username.setText(email);
                            edt_login_password.setText(password);
                            helper.hideSoftKeyboard(getActivity(), edt_signUp_username);
                            helper.hideSoftKeyboard(getActivity(), edt_signUp_email);
                            helper.hideSoftKeyboard(getActivity(), edt_signUp_password);
                        }
                    } else {
                        // With no body, a 400 is reported as a duplicate username and every other
                        // code as a generic failure.
                        if (response.code() == 400) {
                            customToast.makeDefaultToast(getResources().getString(R.string.username_duplicated_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);

                        } else {
                            customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                        }
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    signUpProgress.setVisibility(View.INVISIBLE);
                    btnSignUp.setEnabled(true);
                    edt_signUp_email.setEnabled(true);
                    edt_signUp_password.setEnabled(true);
                    edt_signUp_username.setEnabled(true);
                    customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * The checks are nested. An empty username or password does nothing and shows no message, and
     * a non-email username only sets a field error. Only a non-empty email and password reach the
     * network.
     */
    private void login() {
        if (!helper.isEmpty(edt_login_username)) {
            if (!helper.isEmpty(edt_login_password)) {
                if (!helper.isValidEmail(edt_login_username)) {
                    edt_login_username.setError(getResources().getString(R.string.invalid_email_format));
                } else {
                    helper.hideKeyboard(getActivity());
                    loginProgress.setVisibility(View.VISIBLE);
                    btnLogin.setEnabled(false);
                    edt_login_password.setEnabled(false);
                    edt_login_username.setEnabled(false);
                    // The typed email and password are combined by createAuthHeader into the
                    // single header value that the login call sends.
                    String authToken = helperMethods.createAuthHeader(edt_login_username.getText().toString(), edt_login_password.getText().toString());
                    apiService.login(authToken).enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            // A reply after the user left the screen has nothing to show on.
                            if (!isAdded()) {
                                return;
                            }
                            Log.d(TAG, "onResponse: " + response.body());
                            edt_login_password.setEnabled(true);
                            edt_login_username.setEnabled(true);
                            btnLogin.setEnabled(true);
                            loginProgress.setVisibility(View.INVISIBLE);
                            // isSuccessful covers any 2xx code; any other code goes to the else
                            // branch.
                            if (response.isSuccessful()) {

                                customToast.makeDefaultToast(getResources().getString(R.string.login_success_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_LONG);
                                // The flag is set to 1 before the id and row are stored;
                                // loadProfile at the end needs both.
                                pref.updateUserState(1);

                                //save user Id in preferences
                                pref.storeCurrentUserId(response.body().getId());

                                //store user data on local database
                                User user = new User();
                                user.setmUser_id(response.body().getId());
                                user.setmUser_username(response.body().getName());
                                // The password comes from the form field, which still holds the
                                // typed text because it was disabled, not cleared.
                                user.setmUser_password(edt_login_password.getText().toString());
                                user.setmUser_email(response.body().getUserEmail());
                                user.setmUser_first_name(response.body().getAcf().getFirstName());
                                user.setmUser_last_name(response.body().getAcf().getLastName());
                                user.setmUser_image_url(response.body().getAvatarUrls().get96());
                                user.setmUser_liked_musics(response.body().getAcf().getLikedMusics());
                                user.setmUser_liked_videos(response.body().getAcf().getLikedVideos());
                                user.setmUser_liked_albums(response.body().getAcf().getLikedAlbums());
                                user.setmUser_marked_artist(response.body().getAcf().getMarkedArtists());
                                user.setmUser_playlist(response.body().getAcf().getPlaylists());

                                // Updates the row when this id is already stored and inserts it
                                // otherwise, so logging in again does not add a second row.
                                if (dataBase.isUserExist(response.body().getId())) {
                                    dataBase.updateUser(user);
                                } else {
                                    dataBase.saveUser(user);
                                }
                                //store user playlists
                                dataBase.deleteAllPlalystsByUserId(pref.loadCurrentUserId());
                                // The TypeToken keeps the generic list type that Gson needs; Gson
                                // returns null for null or empty JSON text, hence the check below.
                                List<UserPlaylist> playlistListData = new Gson().fromJson(response.body().getAcf().getPlaylists(), new TypeToken<ArrayList<UserPlaylist>>() {
                                }.getType());

                                if (playlistListData != null) {
                                    for (int i = 0; i < playlistListData.size(); i++) {
                                        // Each playlist is stored under the user id saved a few
                                        // lines above.
                                        dataBase.createPlaylist(playlistListData.get(i).getName(), playlistListData.get(i).getMusicsId(), pref.loadCurrentUserId());
                                    }
                                }
                                // The flag is now 1, so this switches to the logged-in page and
                                // fills it from the row just saved.
                                loadProfile();

                            } else {
                                // A 500 is shown as a wrong username or password; any other
                                // non-2xx code gets the unknown-response message.
                                if (response.code() == 500) {
                                    customToast.makeDefaultToast(getResources().getString(R.string.username_password_incorrect_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);

                                } else {
                                    customToast.makeDefaultToast(getResources().getString(R.string.response_unknown_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_LONG);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            if (!isAdded()) {
                                return;
                            }
                            Log.d(TAG, "onFailure: " + t.getMessage());
                            customToast.makeDefaultToast(getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                            loginProgress.setVisibility(View.INVISIBLE);
                            btnLogin.setEnabled(true);
                            edt_login_password.setEnabled(true);
                            edt_login_username.setEnabled(true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs every check without stopping early, so all field errors show at once, and each failed
     * check clears only its own flag.
     */
    private void checkRegisterData() {
        if (helper.isEmpty(edt_signUp_username)) {
            edt_signUp_username.setError(getResources().getString(R.string.enter_username));
            validUsername = false;
        }
        if (helper.isEmpty(edt_signUp_password)) {
            edt_signUp_password.setError(getResources().getString(R.string.enter_password));
            validPassword = false;
        }
        // "abc" has length 3 and fails here. An empty password fails both this check and the one
        // above, and this message replaces the earlier one.
        if (edt_signUp_password.getText().toString().length() < 4) {
            edt_signUp_password.setError(getResources().getString(R.string.password_4_digits));
            validPassword = false;
        }
        if (!helper.isValidEmail(edt_signUp_email)) {
            edt_signUp_email.setError(getResources().getString(R.string.invalid_email_format));
            validEmail = false;
        }
        // Checks the username only; the email and password are not passed to isEnglish.
        if (!helper.isEnglish(edt_signUp_username.getText().toString())) {
            edt_signUp_username.setError(getResources().getString(R.string.username_must_be_english));
            isEnglish = false;
        }
    }

    /**
     * State 1 shows the logged-in page from the local row for the stored id. Any other value shows
     * the default page.
     */
    private void loadProfile() {
        if (pref.loadUserState() == 1) {
            iconToolbarLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_logout));
            pageDefault.setVisibility(View.GONE);
            pageLogin.setVisibility(View.GONE);
            pageSignUp.setVisibility(View.GONE);
            pageLoggedIn.setVisibility(View.VISIBLE);

                User user = dataBase.getUser(pref.loadCurrentUserId());
                tvUserName.setText(user.getmUser_username());
                // The username is replaced whenever either name part is non-empty; first "A" and
                // last "" gives "A " with a trailing space.
                if (!user.getmUser_first_name().equals("") || !user.getmUser_last_name().equals("")) {
                    tvUserName.setText(user.getmUser_first_name() + " " + user.getmUser_last_name());
                }
                tvUserEmail.setText(user.getmUser_email());
                // Picasso loads the avatar URL saved at login, and the circle mask drawable clips
                // it to that shape.
                Picasso.get()
                        .load(user.getmUser_image_url())
                        .transform(new MaskTransformation(getActivity(), R.drawable.mask_circle))
                        .into(ivUserImage);
        } else {
            // pageState and the left icon are left as they were here.
            pageDefault.setVisibility(View.VISIBLE);
            pageLoggedIn.setVisibility(View.GONE);
            pageLogin.setVisibility(View.GONE);
            pageSignUp.setVisibility(View.GONE);
        }
    }

    /**
     * The chevron makes the left icon work as a back button; pageLoggedIn is not touched, since
     * this runs only while logged out.
     */
    private void gotoSignUpPage() {
        iconToolbarLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_chev_left));
        pageState = 2;
        pageDefault.setVisibility(View.GONE);
        pageLogin.setVisibility(View.GONE);
        pageSignUp.setVisibility(View.VISIBLE);
    }

    /**
     * Same result as gotoLoginPage; both are reached from the sign-up form, so the chevron icon is
     * already showing.
     */
    private void backToLoginPage() {
        pageState = 1;
        pageSignUp.setVisibility(View.GONE);
        pageDefault.setVisibility(View.GONE);
        pageLogin.setVisibility(View.VISIBLE);
    }

    private void gotoLoginPage() {
        pageState = 1;
        pageDefault.setVisibility(View.GONE);
        pageSignUp.setVisibility(View.GONE);
        pageLogin.setVisibility(View.VISIBLE);
    }

    /**
     * When logged in, the left icon asks to log out. Otherwise, from the default page it opens
     * sign-up, and from either form it returns to the default page with the user icon restored.
     */
    private void handleUserIconClick() {
        if (pref.loadUserState() == 1) {
            logOut();
        } else {
            switch (pageState) {
                case 0:
                    gotoSignUpPage();
                    break;
                case 1:
                case 2:
                    iconToolbarLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_user_empty));
                    pageLogin.setVisibility(View.GONE);
                    pageSignUp.setVisibility(View.GONE);
                    pageDefault.setVisibility(View.VISIBLE);
                    pageState = 0;
                    break;
            }
        }

    }

    /**
     * Each call builds a new dialog and replaces the field. The transparent window background
     * leaves only the layout's own drawing visible, and the buttons send their clicks to this
     * fragment's onClick under btn_dialog_yes and btn_dialog_no.
     */
    private void logOut() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(getResources().getString(R.string.logout_question_message));
        Button btnContinue = dialog.findViewById(R.id.btn_dialog_yes);
        Button btnCancel = dialog.findViewById(R.id.btn_dialog_no);
        btnContinue.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        dialog.show();
    }

}
