/*
 * Lets the user rename one playlist and pushes the change to the server. onCreate loads the
 * playlist by the "id" extra and fills the name field. Saving writes the new name to the local
 * database first; updateUser then sends all of the user's playlists as JSON in the user's fields.
 * The screen closes only after a reply with a body, whose playlists are stored on the local user.
 */
package org.ixratec.app.view.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.List;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.User;
import org.ixratec.app.model.UserPlaylist;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserPlaylistEditActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserPlaylistEditActivit";
    private HelperMethods helperMethods;
    private ApiService apiService;
    private DataBase dataBase;
    private AppSettingsPref pref;
    /**
     * 0 when the "id" extra is missing.
     */
    private int playlistId ;
    private UserPlaylist playlist;
    private CustomToast customToast;
    ProgressBar progressBar;
    TextView tvToolbarTitle;
    EditText edtName;
    ImageView iconBack;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_playlist_edit);
        dataBase=new DataBase(this);
        pref=new AppSettingsPref(this);
        helperMethods=new HelperMethods();
        customToast=new CustomToast(this);
        progressBar=findViewById(R.id.progress_edit_playlist);
        edtName=findViewById(R.id.edt_playlist_edit);
        tvToolbarTitle=findViewById(R.id.tv_toolbar_title);
        iconBack=findViewById(R.id.icon_toolbar_left);
        btnSave=findViewById(R.id.btn_edit_playlist);
        btnSave.setOnClickListener(this);
        iconBack.setOnClickListener(this);

        Intent intent=getIntent();
        playlistId=intent.getIntExtra("id", 0);
        playlist=dataBase.getPlaylistById(playlistId);
        edtName.setText(playlist.getName());
        tvToolbarTitle.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0644\u06cc \u0644\u06cc\u0633\u062a");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_edit_playlist :
                editPlaylist();
                break;
            case R.id.icon_toolbar_left :
                finish();
                break;
        }
    }

    /**
     * The name is saved as typed, even if empty, before the server call, so the local name stays
     * changed even when the call fails.
     */
    private void editPlaylist() {
        String name =edtName.getText().toString();
        playlist.setName(name);
        dataBase.updatePlaylist(playlist);
        updateUser();

    }
    /**
     * Reads the playlists after editPlaylist has saved the name, so the JSON sent carries the new
     * name. The other user fields are copied from the stored user into a new field set.
     */
    private void updateUser(){
        apiService =helperMethods.getApiService(App.BASE_URL_ACF);
        progressBar.setVisibility(View.VISIBLE);
        // Disabled so a second tap cannot start another update while one runs; both reply paths
        // enable it again.
        btnSave.setEnabled(false);
        User user=dataBase.getUser(pref.loadCurrentUserId());
        List<UserPlaylist> playlists = dataBase.getPlaylistsByUserId(pref.loadCurrentUserId());
        String playlistsJson=new Gson().toJson(playlists);
        String authHeader=helperMethods.createAuthHeader(user.getmUser_username(), user.getmUser_password());
        User.Acf acf=new User.Acf();
        acf.setFirstName(user.getmUser_first_name());
        acf.setLastName(user.getmUser_last_name());
        acf.setLikedMusics(user.getmUser_liked_musics());
        acf.setLikedVideos(user.getmUser_liked_videos());
        acf.setLikedAlbums(user.getmUser_liked_albums());
        acf.setMarkedArtists(user.getmUser_marked_artist());
        acf.setPlaylists(playlistsJson);
        user.setFields(acf);
        Call<User> call = apiService.updateUserAcf(authHeader, pref.loadCurrentUserId(), user);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, "onResponse: " +response.body());
                if (response.body()!=null){
                    User user=dataBase.getUser(pref.loadCurrentUserId());
                    // The returned playlists replace the stored user's playlist field before the
                    // screen closes; UserPlaylistActivity rereads the name in onResume.
                    user.setmUser_playlist(response.body().getAcf().getPlaylists());
                    dataBase.updateUser(user);
                    customToast.makeDefaultToast(getResources().getString(R.string.update_success_message), R.drawable.ic_action_check_empty, R.color.colorSuccess, Toast.LENGTH_SHORT);
                    finish();
                }else {
                    // A reply without a body keeps the screen open, so the user can save again.
                    customToast.makeDefaultToast(getResources().getString(R.string.null_response_message), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
                }
                progressBar.setVisibility(View.INVISIBLE);
                btnSave.setEnabled(true);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d(TAG, "onFailure: "+t.getMessage());
                // The toast shows the failure's own message.
                customToast.makeDefaultToast(t.getMessage(), R.drawable.ic_action_warning_empty, R.color.colorAccent, Toast.LENGTH_SHORT);
                progressBar.setVisibility(View.INVISIBLE);
                btnSave.setEnabled(true);

            }
        });

    }
}
