/*
 * Runs login and sign-up in one dialog with three pages (default, login, sign-up), showing one at
 * a time by switching their visibility. Every click goes through onClick, which either switches
 * pages or starts register() or login(). register() checks the sign-up fields through flags set by
 * checkSignUpData() and posts a User to the ApiService. On a 200 reply with a body, it opens the
 * login page with the email and password filled in. login() sends an auth header built from email
 * and password; on success it saves the user id and state in preferences, adds or updates the user
 * in the local DataBase, rebuilds that user's playlists and dismisses the dialog. Each request
 * disables its page's controls until a callback turns them back on.
 */
package org.ixratec.app.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogLogin extends Dialog implements View.OnClickListener {
    private Activity activity;
    private ImageView iconClose;
    /**
     * Used only to build the login auth header; every other helper call goes through helper, which
     * onCreate assigns.
     */
    private HelperMethods helperMethods = new HelperMethods();
    private CustomToast customToast;
    private DataBase dataBase;
    private AppSettingsPref appSettingsPref;
    private HelperMethods helper;
    private LinearLayout pageSignUp, pageDefault, pageLogin;
    private Button btnGotoLogin, btnSignUp, btnLogin;
    private ApiService apiService;
    private TextView tvGotoLogin, tvGotoSignUp;
    private EditText edt_login_username, edt_login_password, edt_signUp_username, edt_signUp_password, edt_signUp_email;
    private ProgressBar loginProgress, signUpProgress;
    private static final String TAG = "DialogLogin";
    private String username, password, email;
    /**
     * Read from preferences in onCreate, once setupViews has created appSettingsPref.
     */
    private int currentUserId = 0;
    /**
     * Set to 1 when the login page is shown and 2 for the sign-up page; it stays 0 until a page
     * switch.
     */
    private int pageState = 0;
    /**
     * register() sets all four to true before each check, and checkSignUpData() can only clear
     * them, so stale failures never carry over to a new attempt.
     */
    private boolean validUsername = true, validPassword = true, validEmail = true, isEnglish = true;

    public DialogLogin(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_login);
        customToast = new CustomToast(activity);
        helper = new HelperMethods();
        // setupViews creates appSettingsPref, so it must run before the next line reads the user
        // id from it.
        setupViews();
        currentUserId = appSettingsPref.loadCurrentUserId();
        apiService = helper.getApiService(App.BASE_URL);
    }

    /**
     * Finds the views of all three pages and sets this dialog as the click listener for every
     * button and link, so onClick handles them all.
     */
    private void setupViews() {
        appSettingsPref = new AppSettingsPref(activity);
        dataBase = new DataBase(activity);
        //********************* page Default*********************
        pageSignUp = findViewById(R.id.profile_page_signup);
        pageLogin = findViewById(R.id.profile_page_login);
        pageDefault = findViewById(R.id.profile_page_default);

        btnGotoLogin = findViewById(R.id.btn_page_default);
        btnGotoLogin.setOnClickListener(this);
        iconClose = findViewById(R.id.icon_dialog_login_close);
        iconClose.setOnClickListener(this);
        //********************* page Login**********************
        edt_login_username = findViewById(R.id.login_edt_username);
        edt_login_password = findViewById(R.id.login_edt_password);
        loginProgress = findViewById(R.id.progress_login);

        tvGotoLogin = findViewById(R.id.tv_page_sign_up);
        tvGotoLogin.setOnClickListener(this);

        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        //********************* page SignUp**********************
        edt_signUp_username = findViewById(R.id.signup_edt_username);
        edt_signUp_password = findViewById(R.id.signup_edt_password);
        edt_signUp_email = findViewById(R.id.signup_edt_email);
        signUpProgress = findViewById(R.id.progress_signup);

        tvGotoSignUp = findViewById(R.id.tv_page_login);
        tvGotoSignUp.setOnClickListener(this);
        btnSignUp = findViewById(R.id.btn_signUp);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The default page's button and the tv_page_login link both open the sign-up page;
        // tv_page_sign_up opens the login page.
        switch (view.getId()) {
            case R.id.btn_page_default:
                gotoSignUpPage();
                break;
            case R.id.tv_page_sign_up:
                backToLoginPage();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.btn_signUp:
                register();
                break;
            case R.id.tv_page_login:
                gotoSignUpPage();
                break;
            case R.id.icon_dialog_login_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Registration only starts if every check in checkSignUpData passes; otherwise the errors are
     * already shown on the fields and nothing is sent.
     */
    private void register() {
        validUsername = true;
        validPassword = true;
        validEmail = true;
        isEnglish = true;
        checkSignUpData();
        if (validEmail && validPassword && validUsername && isEnglish) {
            helper.hideKeyboard(activity);
            username = edt_signUp_username.getText().toString();
            password = edt_signUp_password.getText().toString();
            email = edt_signUp_email.getText().toString();
            // Inputs and the button stay disabled while the request runs so a second sign-up can't
            // be sent; both callbacks turn them back on before any other step.
            signUpProgress.setVisibility(View.VISIBLE);
            btnSignUp.setEnabled(false);
            edt_signUp_email.setEnabled(false);
            edt_signUp_password.setEnabled(false);
            edt_signUp_username.setEnabled(false);
            final User user = new User();
            user.setUsername(username);
            user.setPassword(password);
            user.setEmail(email);
            apiService.register(user).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    Log.d(TAG, "onResponse: " + response.body());
                    signUpProgress.setVisibility(View.INVISIBLE);
                    btnSignUp.setEnabled(true);
                    edt_signUp_email.setEnabled(true);
                    edt_signUp_password.setEnabled(true);
                    edt_signUp_username.setEnabled(true);
                    // Retrofit gives a body only for successful replies, so errors go to the else
                    // branch, where 400 means a taken username; a successful code other than 200
                    // only turns the controls back on.
                    if (response.body() != null) {
                        if (response.code() == 200) {
                            customToast.makeDefaultToast(activity.getResources().getString(R.string.account_created_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_LONG);
                            gotoLoginPage();
                            // The email goes into the login username field because login() accepts
                            // only an email-formatted username.
                            edt_login_username.setText(email);
                            edt_login_password.setText(password);
                            helper.hideSoftKeyboard(activity, edt_signUp_username);
                            helper.hideSoftKeyboard(activity, edt_signUp_email);
                            helper.hideSoftKeyboard(activity, edt_signUp_password);
                        }
                    } else {
                        if (response.code() == 400) {
                            customToast.makeDefaultToast(activity.getResources().getString(R.string.username_duplicated_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                        } else
                            customToast.makeDefaultToast(activity.getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    signUpProgress.setVisibility(View.INVISIBLE);
                    btnSignUp.setEnabled(true);
                    edt_signUp_email.setEnabled(true);
                    edt_signUp_password.setEnabled(true);
                    edt_signUp_username.setEnabled(true);
                    customToast.makeDefaultToast(activity.getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_LONG);
                }
            });
        }
    }

    /**
     * An empty username or password makes login() return without any message; a non-empty username
     * that isn't an email gets a field error.
     */
    private void login() {
        if (!helper.isEmpty(edt_login_username)) {
            if (!helper.isEmpty(edt_login_password)) {
                if (!helper.isValidEmail(edt_login_username)) {
                    edt_login_username.setError(activity.getResources().getString(R.string.invalid_email_format));
                } else {
                    helper.hideKeyboard(activity);
                    loginProgress.setVisibility(View.VISIBLE);
                    btnLogin.setEnabled(false);
                    edt_login_password.setEnabled(false);
                    edt_login_username.setEnabled(false);
                    // Built from the raw field text; the fields are disabled but keep their text,
                    // so the success callback can still read the password below.
                    String auth = helperMethods.createAuthHeader(edt_login_username.getText().toString(), edt_login_password.getText().toString());
                    apiService.login(auth).enqueue(new Callback<User>() {
                        @Override
                        public void onResponse(Call<User> call, Response<User> response) {
                            edt_login_password.setEnabled(true);
                            edt_login_username.setEnabled(true);
                            btnLogin.setEnabled(true);
                            loginProgress.setVisibility(View.INVISIBLE);
                            Log.d(TAG, "onResponse: " + response.code());
                            // isSuccessful covers any 2xx code; every other code is handled in the
                            // else branch below.
                            if (response.isSuccessful()) {
                                customToast.makeDefaultToast(activity.getResources().getString(R.string.login_success_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_LONG);
                                // Saves state 1 and the server's user id; the playlist steps below
                                // read the id back from preferences.
                                appSettingsPref.updateUserState(1);
                                appSettingsPref.storeCurrentUserId(response.body().getId());
                                User user = new User();
                                user.setmUser_id(response.body().getId());
                                user.setmUser_username(response.body().getName());
                                // The password stored locally is the typed one; everything else
                                // comes from the response.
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
                                // Updates the user if the id is already stored, otherwise adds a
                                // new one, so repeated logins don't create duplicate rows.
                                if (dataBase.isUserExist(response.body().getId())) {
                                    dataBase.updateUser(user);
                                } else {
                                    dataBase.saveUser(user);
                                }
                                // Rebuild the local playlists from the JSON list sent by the server
                                dataBase.deleteAllPlalystsByUserId(appSettingsPref.loadCurrentUserId());
                                // The TypeToken keeps the generic list type for Gson; for null
                                // JSON Gson returns null, which the check below handles.
                                List<UserPlaylist> userPlaylists = new Gson().fromJson(response.body().getAcf().getPlaylists(), new TypeToken<ArrayList<UserPlaylist>>() {
                                }.getType());
                                if (userPlaylists != null)
                                    for (int i = 0; i < userPlaylists.size(); i++) {
                                        dataBase.createPlaylist(userPlaylists.get(i).getName(), userPlaylists.get(i).getMusicsId(), appSettingsPref.loadCurrentUserId());
                                    }
                                dismiss();
                            } else {
                                // A 500 reply is shown as wrong username or password; any other
                                // failure code gets a generic message.
                                if (response.code() == 500) {
                                    customToast.makeDefaultToast(activity.getResources().getString(R.string.username_password_incorrect_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                                } else
                                    customToast.makeDefaultToast(activity.getResources().getString(R.string.response_unknown_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(Call<User> call, Throwable t) {
                            Log.d(TAG, "onFailure: " + t.getMessage());
                            customToast.makeDefaultToast(activity.getResources().getString(R.string.failure_response_message), R.drawable.ic_action_warning_empty, R.color.colorOrange, Toast.LENGTH_LONG);
                            edt_login_password.setEnabled(true);
                            edt_login_username.setEnabled(true);
                            loginProgress.setVisibility(View.INVISIBLE);
                            btnLogin.setEnabled(true);
                        }
                    });
                }
            }
        }
    }


    /**
     * Runs every check instead of stopping at the first, so each bad field shows its own error. An
     * empty password fails both password checks, and the later length error replaces the empty
     * one; "abc" fails with length 3, while "abcd" passes.
     */
    private void checkSignUpData() {
        if (helper.isEmpty(edt_signUp_username)) {
            edt_signUp_username.setError(activity.getResources().getString(R.string.enter_username));
            validUsername = false;
        }
        if (helper.isEmpty(edt_signUp_password)) {
            edt_signUp_password.setError(activity.getResources().getString(R.string.enter_password));
            validPassword = false;
        }
        String pass = edt_signUp_password.getText().toString();
        if (pass.length() < 4) {
            edt_signUp_password.setError(activity.getResources().getString(R.string.password_4_digits));
            validPassword = false;
        }
        if (!helper.isValidEmail(edt_signUp_email)) {
            edt_signUp_email.setError(activity.getResources().getString(R.string.invalid_email_format));
            validEmail = false;
        }
        // Only the username must pass the English check; password and email are not checked for
        // it.
        if (!helper.isEnglish(edt_signUp_username.getText().toString())) {
            edt_signUp_username.setError(activity.getResources().getString(R.string.username_must_be_english));
            isEnglish = false;
        }
    }

    /**
     * Shows only the sign-up page; it is opened from both the default page and the login page.
     */
    private void gotoSignUpPage() {
        pageState = 2;
        pageDefault.setVisibility(View.GONE);
        pageLogin.setVisibility(View.GONE);
        pageSignUp.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the same visibility as gotoLoginPage; this one is used by the link on the login-page
     * text.
     */
    private void backToLoginPage() {
        pageState = 1;
        pageSignUp.setVisibility(View.GONE);
        pageDefault.setVisibility(View.GONE);
        pageLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Called after a successful sign-up, just before the login fields are filled in.
     */
    private void gotoLoginPage() {
        pageState = 1;
        pageDefault.setVisibility(View.GONE);
        pageSignUp.setVisibility(View.GONE);
        pageLogin.setVisibility(View.VISIBLE);
    }
}
