/*
 * Drives the player screen into its details screen and checks what the details show for two queued
 * posts: first a song with full metadata and a lyric, then a mix that has no lyric and no
 * language. The queue of posts 1001 and 1101 is stored and the PlayerHost created before
 * MusicActivity is built, and the test waits for playback before it opens details. openDetails
 * reads the intent the player fires and builds the details activity from it, so each details
 * screen shows whatever post the player holds at that moment.
 */
package org.ixratec.app.view.activity;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.ixratec.app.PlayerHost;
import org.ixratec.app.R;
import org.ixratec.app.Screens;
import org.ixratec.app.StartedServices;
import org.ixratec.app.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies the StartedServices shadow to every test in the class; the player and the service
 * reached through host below run under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartedServices.class)
public class MusicDetailsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void thePlayersDetailsShowTheSongAndCopyItsLyric() {
        PlayerHost host = new PlayerHost();
        // Queue type "playlist" starting at index 0 with two post ids: the first is the song
        // checked below, the second is the mix reached with the next button.
        PlayerHost.storeQueue(app, "playlist", 0, 1001, 1101);
        MusicActivity player = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Details are opened only after playback starts, so the screen reads the post the player
        // has actually loaded.
        Wait.until(() -> host.player().isPlaying());

        MusicDetailsActivity details = openDetails(player);
        assertEquals("نام آهنگ: باران (Baran)", text(details, R.id.tv_details_post_name));
        assertEquals("نام هنرمند: آرش نیک‌نام", text(details, R.id.tv_details_post_singer));
        assertEquals("سال انتشار: 1396", text(details, R.id.tv_details_post_year));
        assertEquals("زبان: فارسی", text(details, R.id.tv_details_music_lang));
        assertEquals("حجم آهنگ: 2.5MB", text(details, R.id.tv_details_music_size));
        String lyric = text(details, R.id.tv_lyric);
        // Only the start of the lyric is checked; passing lyric as the message prints the whole
        // text if the check fails.
        assertTrue(lyric, lyric.startsWith("این یک متن نمونه برای آهنگ باران است.\nبند دوم ترانه."));

        details.findViewById(R.id.btn_copy_lyric).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put exactly the displayed lyric on the clipboard, and a toast confirms it.
        assertEquals(lyric, clipboard.getText().toString());
        assertEquals(app.getString(R.string.copied_message), Screens.toastText());

        // A mix has no lyric and no language.
        player.findViewById(R.id.next_button).performClick();
        // Waits until the service has moved to post 1101 before opening details again; otherwise
        // the new screen could still show the first song.
        Wait.until(() -> host.service.getServicePostId() == 1101);
        MusicDetailsActivity mix = openDetails(player);
        assertEquals("نام آهنگ: شب‌های شهر (شب‌های شهر)", text(mix, R.id.tv_details_post_name));
        assertEquals(View.GONE, mix.findViewById(R.id.tv_lyric).getVisibility());
        assertEquals(View.GONE, mix.findViewById(R.id.btn_copy_lyric).getVisibility());
        assertEquals(View.GONE, mix.findViewById(R.id.tv_details_music_lang).getVisibility());
    }

    /**
     * Taps the player's details button, checks that the started intent targets
     * MusicDetailsActivity, and builds that activity from the same intent so it gets the extras
     * the player sent.
     */
    private static MusicDetailsActivity openDetails(MusicActivity player) {
        player.findViewById(R.id.btn_goto_details).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(MusicDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MusicDetailsActivity.class, intent).setup().get();
    }

    /**
     * Casts the found view to TextView; an id naming another kind of view fails with
     * ClassCastException.
     */
    private static String text(MusicDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
