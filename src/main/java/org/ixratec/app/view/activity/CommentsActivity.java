/*
 * Shows the comments of one post and lets a logged-in user post a new one. onCreate runs
 * setupViews, which reads the post's id, name, singer and cover URL from the launching intent and
 * builds the API service, and then displayComments, which fetches the post's comments
 * asynchronously into a list shared with the RecyclerView adapter. The send button calls
 * sendComment when the stored user state is logged in, or opens the login dialog otherwise.
 * sendComment looks up the current user in the local database, posts the comment with an auth
 * header and reports the outcome in a toast.
 */
package org.ixratec.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.AppSettingsPref;
import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.adapter.CommentsAdapter;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.helper.HelperMethods;
import org.ixratec.app.model.Comment;
import org.ixratec.app.model.User;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.view.custom.CustomToast;
import org.ixratec.app.view.custom.DialogLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsActivity extends AppCompatActivity {
    TextView tvTitle,tvSubtitle;
    ImageView iconBack, ivBackground,ivCover;
    String postCoverUrl,postName,postSinger;
    private ArrayList<Comment> comments;
    private CommentsAdapter adapter;
    private ApiService apiService;
    private AppSettingsPref pref;
    private ProgressBar progressBar;
    ImageView ivSendComment;
    private EditText edtCommentText;
    TextView tvPostCommentCount;
    private DataBase dataBase;
    private CustomToast customToast;
    private HelperMethods helper;
    /**
     * Read from the "post_id" extra, and 0 when the intent carries none; it is the id sent in both
     * the fetch and the post calls.
     */
    private int postId;
    String userName, userEmail;
    private User user ;
    String commentText;
    private static final String TAG = "CommentsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        dataBase = new DataBase(this);
        pref = new AppSettingsPref(this);
        customToast = new CustomToast(this);
        helper = new HelperMethods();
        // Must run before displayComments, because setupViews creates apiService and reads postId,
        // and displayComments uses both at once.
        setupViews();
        displayComments();
    }

    private void setupViews(){
        progressBar = findViewById(R.id.progress_comments);
        edtCommentText = findViewById(R.id.edt_comment_text);
        tvPostCommentCount = findViewById(R.id.tv_music_date);
        ivSendComment = findViewById(R.id.iv_send_comment);

        iconBack = findViewById(R.id.icon_toolbar_left);
        ivBackground = findViewById(R.id.iv_background);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvSubtitle = findViewById(R.id.tv_toolbar_subtitle);
        ivCover = findViewById(R.id.iv_toolbar_right);

        Intent intent = getIntent();
        postId = intent.getIntExtra("post_id",0);
        postName = intent.getStringExtra("post_name");
        postSinger = intent.getStringExtra("post_singer");
        postCoverUrl = intent.getStringExtra("post_cover");

        apiService = helper.getApiService(App.BASE_URL);

        tvTitle.setText(postName);
        tvSubtitle.setText(postSinger);
        // The same cover URL is loaded twice: blurred with App.BACKGROUND_BLUR_RADIUS for the full
        // background, and cropped to a circle for the toolbar icon.
        Picasso.get().load(postCoverUrl).transform(new BlurTransformation(this, App.BACKGROUND_BLUR_RADIUS, 1)).into(ivBackground);
        Picasso.get().load(postCoverUrl).transform(new CropCircleTransformation()).into(ivCover);

        // Only logged-in users may comment; others get the login dialog
        ivSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a stored user state of exactly 1 counts as logged in; any other value shows
                // the dialog.
                if (pref.loadUserState()==1) sendComment();
                else showDialog();
            }
        });
        iconBack.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { finish(); }});
    }

    private void showDialog(){
        DialogLogin dialogLogin = new DialogLogin(this);
        dialogLogin.show();
    }

    private void displayComments(){
        // This list is handed to the adapter by reference, so the callback below adds into it and
        // then calls notifyDataSetChanged instead of building a new adapter.
        comments = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recyclerView_comments);
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(llm);
        adapter = new CommentsAdapter(comments, this);
        recyclerView.setAdapter(adapter);
        Call<List<Comment>> call = apiService.getComments(postId);
        call.enqueue(new Callback<List<Comment>>() {
            @Override
            public void onResponse(@NonNull Call<List<Comment>> call, @NonNull  Response<List<Comment>> response) {
                Log.d("Comments", "onResponse: "+response.body());
                // Whatever the response holds, the spinner is hidden and the send button and count
                // label are shown.
                progressBar.setVisibility(View.INVISIBLE);
                ivSendComment.setVisibility(View.VISIBLE);
                tvPostCommentCount.setVisibility(View.VISIBLE);

                if (response.body()!=null){
                    // With zero comments the count label keeps whatever text the layout gives it.
                    if (response.body().size() > 0) {
                        tvPostCommentCount.setText("تعداد نظرات: " + response.body().size());
                    }
                    for (int i = 0; i < response.body().size(); i++) {
                        // Each server comment is copied into a new Comment through its
                        // comment-specific setters, which are the objects placed in the adapter's
                        // list.
                        Comment comment = new Comment();
                        Comment com = response.body().get(i);
                        comment.setCommentAuthorName(com.getAuthorName());
                        String date = com.getDate();
                        // Keeps at most the first 10 characters and turns dashes into slashes, for
                        // example "2021-03-07T12:30:00" becomes "2021/03/07"; a date shorter than
                        // 10 characters is kept whole.
                        comment.setCommentDate(date.substring(0, Math.min(date.length(), 10)).replaceAll("-","/"));
                        comment.setAvatarUrl(com.getAuthorAvatarUrls().get48());
                        // Both replace calls are literal, not regex: the first removes every
                        // "<p>", the second removes "</p>" only where a backslash and the letter n
                        // follow it.
                        comment.setContentText(com.getContent().getRendered().replace("<p>","").replace("</p>\\n",""));
                        comments.add(comment);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<Comment>> call,@NonNull Throwable t) {
                Log.d(TAG, "onFailure: "+t.getMessage());
                // On a network failure the list stays empty and a toast reports the error message;
                // the send button still shows, so a comment can be written.
                progressBar.setVisibility(View.INVISIBLE);
                ivSendComment.setVisibility(View.VISIBLE);
                customToast.makeDefaultToast(t.getMessage(), R.drawable.ic_action_warning_empty, R.color.colorOrange,Toast.LENGTH_SHORT);
            }
        });
    }

    private void sendComment(){
        // The user row is found by the id saved in preferences; the display name falls back to the
        // username when the first name is an empty string, or else is first and last name joined
        // by a space.
        user = dataBase.getUser(pref.loadCurrentUserId());
        userEmail = user.getmUser_email();
        if (user.getmUser_first_name().equals("")) userName = user.getmUser_username();
        else userName = user.getmUser_first_name() +" "+user.getmUser_last_name();

        // Empty text never reaches the network; the field shows an error message instead.
        if (!helper.isEmpty(edtCommentText)){
            ivSendComment.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            // The header is built from the username and password stored for the local user.
            String auth =  helper.createAuthHeader(user.getmUser_username(),user.getmUser_password());
            commentText = edtCommentText.getText().toString();
            Call<Comment> call = apiService.sendComment(auth,commentText,postId);
            call.enqueue(new Callback<Comment>() {
                @Override
                public void onResponse(@NonNull  Call<Comment> call,@NonNull Response<Comment> response) {
                    Log.d(TAG, "onResponse: "+response.body());
                    Log.d(TAG, "onResponse Code : "+response.code());
                    // On any HTTP response the button comes back, the keyboard is hidden and the
                    // typed text is cleared, before the body is checked.
                    ivSendComment.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    helper.hideSoftKeyboard(CommentsActivity.this,edtCommentText);
                    edtCommentText.clearFocus();
                    edtCommentText.setText("");
                    // A null body covers any non-success response; only 409 gets its own message,
                    // all other codes share the null-response text.
                    if (response.body()==null){
                        // 409 means the same comment was already posted
                        String cause;
                        if (response.code()==409) cause = getResources().getString(R.string.comment_duplicated_text);
                        else cause = getResources().getString(R.string.null_response_message);
                        customToast.makeDefaultToast(cause,R.drawable.ic_action_warning_empty, R.color.colorOrange,Toast.LENGTH_LONG);
                    }
                    else customToast.makeDefaultToast("نظر شما ثبت شد و پس از بررسی نمایش داده میشود!", R.drawable.ic_action_check_empty,R.color.colorSuccess,Toast.LENGTH_LONG);
                }
                @Override
                public void onFailure(Call<Comment> call,@NonNull Throwable t) {
                    // The typed text stays in the field, since only onResponse clears it, and the
                    // send button comes back to send it again.
                    Log.d("CommentSendFailure", "onResponse: "+t.getMessage());
                    ivSendComment.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    customToast.makeDefaultToast(t.getMessage(), R.drawable.ic_action_warning_empty, R.color.colorOrange,Toast.LENGTH_SHORT);
                }
            });
        }
        else edtCommentText.setError(getResources().getString(R.string.comment_write_text));
    }
}
