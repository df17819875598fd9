/*
 * Exercises the comments screen against the site server under Robolectric, with StartedServices
 * shadowing the player's service. One test reaches the screen from a playing player and checks the
 * count label and toolbar against the server. Another takes the server down, checks the send
 * button stays usable, and then sends the same text once the server is back. A third walks a send
 * through no login, empty text, success and a duplicate, and confirms the success on the server
 * with hasComment.
 */
package org.ixratec.app.view.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.ixratec.app.PlayerHost;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.SiteServerListener;
import org.ixratec.app.TestUser;
import org.ixratec.app.StartedServices;
import org.ixratec.app.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartedServices.class)
public class CommentsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePlayersCommentsListThePostsCommentsWithTheirCount() {
        PlayerHost host = new PlayerHost();
        // Queues post 1001 alone at position 0 as a "playlist" before the player is built, so
        // playback starts on that post.
        PlayerHost.storeQueue(app, "playlist", 0, 1001);
        MusicActivity player = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Wait.until(() -> host.player().isPlaying());
        player.findViewById(R.id.btn_goto_comments).performClick();
        // The intent the player's comments button starts is reused to build the comments screen,
        // so the post id travels the way the app passes it.
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(1001, intent.getIntExtra("post_id", 0));

        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.recyclerView_comments);
        // The expected count is how many comments the server returns for post 1001 in one page of
        // up to 100.
        int onSite = Screens.get("/wp-json/wp/v2/comments?post=1001&per_page=100").getAsJsonArray().size();
        Wait.until(() -> list.getAdapter().getItemCount() == onSite);
        // The label shows its fixed prefix followed by that count, so a post with 3 comments reads
        // the prefix then "3".
        assertEquals("تعداد نظرات: " + onSite, text(comments, R.id.tv_music_date));
        assertEquals("باران", text(comments, R.id.tv_toolbar_title));
        assertEquals("آرش نیک‌نام", text(comments, R.id.tv_toolbar_subtitle));
    }

    @Test
    public void withoutNetworkTheTypedCommentCanBeSentAgain() {
        // A logged-in user lets the send button get past the login check.
        TestUser.loggedIn(app, Collections.emptyMap());
        Intent intent = new Intent(app, CommentsActivity.class);
        intent.putExtra("post_id", 1003);
        // The nanoTime suffix makes each run's text new, so it does not collide with a comment
        // sent on an earlier run.
        String content = "نظر دوباره " + System.nanoTime();
        CommentsActivity comments;
        View send;
        // The server stays down only inside the try; the finally brings it back even if an
        // assertion fails, so later tests can still reach it.
        SiteServerListener.down();
        try {
            comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
            send = comments.findViewById(R.id.iv_send_comment);
            // Loading comments fails with a toast, while the send icon stays visible and the
            // spinner stays invisible.
            Wait.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.VISIBLE, send.getVisibility());
            assertEquals(View.INVISIBLE, comments.findViewById(R.id.progress_comments).getVisibility());

            ((EditText) comments.findViewById(R.id.edt_comment_text)).setText(content);
            // Clearing the toasts lets the wait below see only the toast from this send.
            ShadowToast.reset();
            send.performClick();
            Wait.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(View.VISIBLE, send.getVisibility());
            assertEquals(View.INVISIBLE, comments.findViewById(R.id.progress_comments).getVisibility());
        } finally {
            SiteServerListener.up();
        }
        ShadowToast.reset();
        // The text is still in the field, so this send retries it and now gets the accepted
        // message.
        send.performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("نظر شما ثبت شد و پس از بررسی نمایش داده میشود!", Screens.toastText());
    }

    @Test
    public void sendAComment() {
        Intent intent = new Intent(app, CommentsActivity.class);
        intent.putExtra("post_id", 1003);
        intent.putExtra("post_name", "شب");
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        EditText edit = comments.findViewById(R.id.edt_comment_text);
        String content = "نظر آزمایشی " + System.nanoTime();

        edit.setText(content);
        comments.findViewById(R.id.iv_send_comment).performClick();
        // Without a login the send opens the login dialog, which is closed before a user is logged
        // in.
        Screens.closeLoginDialog();

        TestUser user = TestUser.loggedIn(app, Collections.emptyMap());
        edit.setText("");
        comments.findViewById(R.id.iv_send_comment).performClick();
        // Empty text is refused on the field itself, and nothing is sent, so no toast appears.
        assertEquals(app.getString(R.string.comment_write_text), edit.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        edit.setText(content);
        comments.findViewById(R.id.iv_send_comment).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("نظر شما ثبت شد و پس از بررسی نمایش داده میشود!", Screens.toastText());
        // A successful send clears the field.
        assertEquals("", edit.getText().toString());
        assertTrue(hasComment(user, content));

        edit.setText(content);
        ShadowToast.reset();
        // The same content from the same user is sent again and gets the duplicate message
        // instead.
        comments.findViewById(R.id.iv_send_comment).performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.comment_duplicated_text), Screens.toastText());
    }

    /**
     * Scans up to 100 comments of post 1003 for one by this user whose rendered content contains
     * the text. It uses contains rather than equals because the rendered form wraps the text in
     * markup.
     */
    private static boolean hasComment(TestUser user, String content) {
        JsonArray all = Screens.get("/wp-json/wp/v2/comments?post=1003&per_page=100").getAsJsonArray();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("author").getAsInt() == user.id
                    && e.getAsJsonObject().getAsJsonObject("content").get("rendered").getAsString().contains(content)) {
                return true;
            }
        }
        return false;
    }

    private static String text(CommentsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
