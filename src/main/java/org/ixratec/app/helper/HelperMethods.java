/*
 * Groups stateless utilities used across the app's screens: duration formatting, Basic auth header
 * building, input checks, keyboard hiding, HTTP and Retrofit client setup, popup menus, share and
 * navigation intents, and conversion of server response objects into the app's display models.
 * Each addResponseTo method copies fields from a decoded response, mostly from its acf part, into
 * a fresh model of the same class, reformatting dates and replacing a false image value with a
 * default URL. getApiService builds its client through getClient, so each API instance gets the
 * TLSSocketFactory client when that setup succeeds. No field holds state between calls, so the
 * methods may be called in any order.
 */
package org.ixratec.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.ixratec.app.App;
import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Album;
import org.ixratec.app.model.Artist;
import org.ixratec.app.model.CoverObject;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.model.Post;
import org.ixratec.app.model.Video;
import org.ixratec.app.network.ApiService;
import org.ixratec.app.network.TLSSocketFactory;
import org.ixratec.app.view.activity.AlbumActivity;
import org.ixratec.app.view.activity.CommentsActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HelperMethods {

    /**
     * Names looked up by reflection in showPopup: the popup's helper field and the helper's icon
     * method.
     */
    private static final String POPUP_FORCE_SHOW_ICON = "setForceShowIcon";
    private static final String POPUP_CONSTANT = "mPopup";
    public final String BOSS_USER = "appBoss";
    public final String BOSS_PASSWORD = "YOUR_API_PASSWORD";

    /**
     * Converts milliseconds to zero-padded minutes and seconds, with minutes not wrapped at 60:
     * 125000 ms is 125 s, giving minutes 2 and seconds 5, shown as 02:05, while 3725000 ms gives
     * 62:05. Locale.ENGLISH keeps ASCII digits whatever the device locale.
     */
    public String formatDuration(long duration) {
        int minutes = ((int) duration / 1000) / 60;
        int seconds = ((int) duration / 1000) % 60;
        return String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);
    }

    /**
     * Produces an HTTP Basic header value: user and password joined by a colon, then Base64
     * encoded with NO_WRAP so no line break ends up inside the header.
     */
    public String createAuthHeader(String user, String password) {
        return "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    public boolean isEmpty(EditText etText) {
        return TextUtils.isEmpty(etText.getText().toString());
    }

    /**
     * Rejects empty text before matching, and the whole text must match the platform email
     * pattern.
     */
    public boolean isValidEmail(EditText etText) {
        String text = etText.getText().toString();
        return (!TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches());
    }

    /**
     * True only when every character is an ASCII letter, digit, dot or space; the + makes an empty
     * string return false, and any accented or non-Latin letter fails.
     */
    public boolean isEnglish(String text) {
        return (text.matches("^[A-Za-z0-9. ]+$"));
    }

    /**
     * Uses the given view's window token, so that view must be attached to the window that
     * currently shows the keyboard.
     */
    public void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Hides the keyboard for whichever view currently has focus in the activity.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached view is used instead, so the token is read from
        // an object rather than from null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts from a default client and replaces it with one using TLSSocketFactory; if any of the
     * caught setup exceptions occurs, it is printed and the default client is returned.
     */
    public OkHttpClient getClient() {
        X509TrustManager trustManager;
        OkHttpClient client = new OkHttpClient();
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null key store makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);

            // The first trust manager is taken and cast to X509TrustManager, which OkHttp needs
            // alongside the socket factory.
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(new TLSSocketFactory(), trustManager)
                    .build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Builds a new client and Retrofit instance on each call, with Gson converting JSON bodies;
     * Retrofit requires a base URL with a path to end in a slash.
     */
    public ApiService getApiService(String url) {
        OkHttpClient client = getClient();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Asks the system to view the parsed URL; startActivity throws ActivityNotFoundException if no
     * installed app handles it.
     */
    public void openWeblink(Context mContext, String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        mContext.startActivity(intent);
    }

    /**
     * Shows a popup anchored to view, themed with PopupMenuStyle, with items from menuLayout and
     * clicks sent to the given listener.
     */
    public void showPopup(Context mContext, PopupMenu.OnMenuItemClickListener menu, int menuLayout, View view) {
        Context wrapper = new ContextThemeWrapper(mContext, R.style.PopupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, view);
        try {
            // Force the popup helper to show menu icons via reflection
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Reads the private mPopup helper and calls its setForceShowIcon(true) by name; if
                // the field or method is absent, the exception is printed and the menu still
                // shows, only without icons.
                if (POPUP_CONSTANT.equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method showIcon = classPopupHelper.getMethod(POPUP_FORCE_SHOW_ICON, Boolean.TYPE);
                    showIcon.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflation, listener and show run after the reflection block, so a failure there never
        // stops the menu from appearing.
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(menuLayout, popup.getMenu());
        popup.setOnMenuItemClickListener(menu);
        popup.show();
    }

    /**
     * Builds a new Music from a decoded post: common fields first, then fields specific to the mix
     * or music type; any other type keeps only the common fields.
     */
    public Music addResponseToMusic(Music res) {
        Music music = new Music();
        Music.Acf acf = res.getAcf();
        music.setmMusicName(acf.getSongName());
        music.setmMusicId(res.getId());
        music.setmMusicType(res.getType());
        music.setmMusicMp3Url(acf.getSongUrl());
        music.setmMusicTitle(res.getTitle().getRendered());
        music.setmMusicLikeCount(res.getLikeCount());
        music.setmMusicViewCount(res.getViewCount());
        music.setmMusicSize(acf.getSongSize());
        music.setmMusicYear(acf.getSongYear());
        music.setmMusicLink(res.getLink());
        String date = res.getDate();
        // Keeps at most the first ten characters and turns dashes into slashes, so a timestamp
        // shaped YYYY-MM-DDThh:mm:ss becomes YYYY/MM/DD.
        music.setmMusicDate(date.substring(0, Math.min(date.length(), 10)).replaceAll("-", "/"));

        // The cover arrives either as an image object or as the Boolean false; a null cover leaves
        // the cover URL unset.
        if (acf.getCover() != null) {
            if (!acf.getCover().equals(false)) {
                Gson gson = new Gson();
                // The untyped cover is serialised back to JSON and parsed as CoverObject so its
                // url can be read.
                String jsonCover = gson.toJson(acf.getCover());
                CoverObject coverObject = gson.fromJson(jsonCover, new TypeToken<CoverObject>() {}.getType());
                music.setmMusicCoverUrl(coverObject.getUrl());
            } else {
                // A false cover means no image, so the default music cover URL is used.
                music.setmMusicCoverUrl(App.DEFAULT_MUSIC_COVER_URL);
            }
        }
        
        // For mix, the mix name replaces the song name set above and the artist ids and name are
        // used; for music, the singer fields, language and lyrics are copied instead.
        if (res.getType().equals("mix")) {
            music.setmMusicNameEn(acf.getMixName());
            music.setmMusicName(acf.getMixName());
            music.setmSingerId(res.getArtists());
            music.setmMusicSinger(acf.getArtistName());
        } else if (res.getType().equals("music")) {
            music.setmMusicNameEn(acf.getSongNameEnglish());
            music.setmMusicSinger(acf.getSingerNameKurdish());
            music.setmSingerId(res.getSingers());
            music.setmMusicLang(acf.getSongLang());
            music.setmMusicHasLyric(acf.getSongLyricQuestion());
            music.setmMusicLyric(acf.getSongLyric());
        }
        return music;
    }

    /**
     * Builds a new Video, copying the URL and size of each quality; the date follows the same
     * ten-character rule as addResponseToMusic.
     */
    public Video addResponseToVideo(Video res) {
        Video video = new Video();
        Video.Acf acf = res.getAcf();
        video.setmVideoId(res.getId());
        video.setmVideoSingersId(res.getSingers());
        video.setmVideoTitle(res.getTitle().getRendered());
        video.setmVideoLink(res.getLink());
        video.setmVideoName(acf.getVideoName());
        video.setmVideoNameEn(acf.getVideoNameEnglish());
        video.setmVideoSingerName(acf.getSingerNameKurdish());
        video.setmVideoLikeCount(res.getLikeCount());
        video.setmVideoViewCount(res.getViewCount());
        String date = res.getDate();
        video.setmVideoDate(date.substring(0, Math.min(date.length(), 10)).replaceAll("-", "/"));
        video.setmVideoYear(acf.getVideoYear());
        video.setmVideoQualities(acf.getVideoQuality());
        video.setmVideoUrl480(acf.getVideoUrl480p());
        video.setmVideoSize480(acf.getVideoSize480p());
        video.setmVideoUrl720(acf.getVideoUrl720p());
        video.setmVideoSize720(acf.getVideoSize720p());
        video.setmVideoUrl1080(acf.getVideoUrl1080p());
        video.setmVideoSize1080(acf.getVideoSize1080p());

        // A false poster gives the default poster URL, an object is read through CoverObject, and
        // a null poster leaves the URL unset.
        if (acf.getPoster() != null) {
            if (!acf.getPoster().equals(false)) {
                Gson gson = new Gson();
                String jsonCover = gson.toJson(acf.getPoster());
                CoverObject coverObject = gson.fromJson(jsonCover, new TypeToken<CoverObject>() {}.getType());
                video.setmVideoPosterUrl(coverObject.getUrl());
            } else {
                video.setmVideoPosterUrl(App.DEFAULT_POSTER_URL);
            }
        }
        return video;
    }

    /**
     * Builds a new Album, including its track list; a false cover gives the default music cover
     * and a null one leaves it unset.
     */
    public Album addResponseToAlbum(Album res) {
        Album album = new Album();
        Album.Acf acf = res.getAcf();
        album.setmAlbumId(res.getId());
        album.setmAlbumSingersId(res.getSingers());
        album.setmAlbumNameKu(acf.getAlbumName());
        album.setmAlbumNameEn(acf.getAlbumNameEnglish());
        album.setmAlbumSingerNameKu(acf.getSingerNameKurdish());
        album.setmAlbumDescription(acf.getAlbumDescription());
        album.setmAlbumYear(acf.getAlbumYear());

        if (acf.getCover() != null) {
            if (!acf.getCover().equals(false)) {
                Gson gson = new Gson();
                String jsonCover = gson.toJson(acf.getCover());
                CoverObject coverObject = gson.fromJson(jsonCover, new TypeToken<CoverObject>() {
                }.getType());
                album.setmAlbumCoverUrl(coverObject.getUrl());
            } else {
                album.setmAlbumCoverUrl(App.DEFAULT_MUSIC_COVER_URL);
            }
        }
        album.setmAlbumMusicCount(acf.getAlbumCount());
        album.setmAlbumViewCount(res.getViewCount());
        album.setmAlbumLikeCount(res.getLikeCount());
        String date = res.getDate();
        // Same date reformatting as for music: first ten characters, dashes turned into slashes.
        album.setmAlbumDate(date.substring(0, Math.min(date.length(), 10)).replaceAll("-", "/"));
        album.setmAlbumTitle(res.getTitle().getRendered());
        album.setmAlbumLink(res.getLink());
        album.setmAlbumMusicList(acf.getAlbumList());
        return album;
    }

    /**
     * Builds a new Post; a false image falls back to the default music cover URL and a null image
     * leaves the URL unset.
     */
    public Post addResponseToPost(Post res) {
        Post post = new Post();
        Post.Acf acf = res.getAcf();
        post.setmPostId(res.getId());
        post.setmPostName(acf.getPostName());
        post.setmPostLink(res.getLink());
        post.setmPostSinger(acf.getSingerName());
        if (acf.getImage() != null) {
            if (!acf.getImage().equals(false)) {
                Gson gson = new Gson();
                String jsonCover = gson.toJson(acf.getImage());
                CoverObject coverObject = gson.fromJson(jsonCover, new TypeToken<CoverObject>() {
                }.getType());
                post.setmPostImageUrl(coverObject.getUrl());
            } else {
                post.setmPostImageUrl(App.DEFAULT_MUSIC_COVER_URL);
            }
        }
        return post;
    }

    /**
     * Builds a new Artist: res.getName() fills the Fa name, and two separate images are read, a
     * cover object and a tax image.
     */
    public Artist addResponseToArtist(Artist res) {
        Artist artist = new Artist();
        Artist.Acf acf = res.getAcf();
        artist.setmArtistId(res.getId());
        artist.setmArtistNameFa(res.getName());
        artist.setmArtistNameEn(acf.getEnglishName());
        artist.setmArtistNameKu(acf.getKurdishName());
        artist.setmArtistPostsCount(res.getCount());
        artist.setmArtistStyles(acf.getStyle());
        artist.setmArtistLink(res.getLink());

        if (acf.getCover() != null) {
            if (!acf.getCover().equals(false)) {
                Gson gson = new Gson();
                String jsonCover = gson.toJson(acf.getCover());
                CoverObject coverObject = gson.fromJson(jsonCover, new TypeToken<CoverObject>() {
                }.getType());
                artist.setmArtistCoverUrl(coverObject.getUrl());
            } else {
                artist.setmArtistCoverUrl(App.DEFAULT_ARTIST_COVER_URL);
            }
        }

        // Unlike the cover, the tax image is taken as text through toString, with false giving the
        // default profile image and null leaving it unset.
        if (acf.getTaxImage() != null) {
            if (!acf.getTaxImage().equals(false)) {
                artist.setmArtistImageUrl(acf.getTaxImage().toString());
            } else {
                artist.setmArtistImageUrl(App.DEFAULT_ARTIST_PROFILE_IMAGE_URL);
            }
        }
        return artist;
    }

    /**
     * Copies the playlist fields; the tax image is passed on as it is, without the false check
     * applied to other images.
     */
    public Playlist addResponseToPlaylist(Playlist res) {
        Playlist playlist = new Playlist();
        playlist.setmPlaylistId(res.getId());
        playlist.setmPlaylistName(res.getName());
        playlist.setmPlaylistCount(res.getCount());
        playlist.setmPlaylistLink(res.getLink());
        playlist.setmPlaylistImage(res.getAcf().getTaxImage());
        playlist.setmPlaylistNameEnglish(res.getAcf().getEnglishName());
        return playlist;
    }

    /**
     * Copies only id, count and name.
     */
    public Hashtag addResponseToHashtag(Hashtag res) {
        Hashtag hashtag = new Hashtag();
        hashtag.setmHashtagId(res.getId());
        hashtag.setmHashtagCount(res.getCount());
        hashtag.setmHashtagName(res.getName());
        return hashtag;
    }

    /**
     * Stores the tracks, start index and type in DataBase as the current playlist, opening a new
     * DataBase on each call.
     */
    public void updatePlayerPlaylist(Context mContext, ArrayList<Music> musics, int index, String type) {
        DataBase database = new DataBase(mContext);
        database.updateCurrentPlaylistMusics(musics);
        database.updateCurrentPlaylistIndex(index);
        database.updateCurrentPlaylistType(type);
    }

    /**
     * Shares text laid out as the title, a colon and a blank line, then the website URL with /?p=
     * and the post id; Html.fromHtml turns entities and tags in the title into plain text.
     */
    public void sharePostUrl(Context mContext, int postId, String postName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String msg = Html.fromHtml(postName) + ": \n\n";
        intent.putExtra(Intent.EXTRA_TEXT, msg +
                mContext.getResources().getString(R.string.website_full_url) + "/?p="
                + postId + "\n");
        mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share_text_title)));
    }

    /**
     * Same share layout as sharePostUrl, but with the given URL and the name used as it is.
     */
    public void shareLink(Context mContext, String postUrl, String postName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String msg = postName + ": \n\n";
        intent.putExtra(Intent.EXTRA_TEXT, msg + postUrl + "\n");
        mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share_text_title)));
    }

    /**
     * Passes the album's fields to AlbumActivity as extras, plus the track ids gathered from its
     * music list.
     */
    public void openAlbumActivity(Context mContext, Album album) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < album.getmAlbumMusicList().size(); i++) {
            ids.add(album.getmAlbumMusicList().get(i).getID());
        }
        Intent intent = new Intent(mContext, AlbumActivity.class);
        intent.putExtra("id", album.getmAlbumId());
        // The cast needs the singer id list to be an ArrayList at runtime, or a ClassCastException
        // is thrown.
        intent.putIntegerArrayListExtra("singers_id", (ArrayList<Integer>) album.getmAlbumSingersId());
        intent.putExtra("name", album.getmAlbumNameKu());
        intent.putExtra("name_en", album.getmAlbumNameEn());
        intent.putExtra("title", album.getmAlbumTitle());
        intent.putExtra("link", album.getmAlbumLink());
        intent.putExtra("year", album.getmAlbumYear());
        intent.putExtra("music_count", album.getmAlbumMusicCount());
        intent.putExtra("singer", album.getmAlbumSingerNameKu());
        intent.putExtra("cover", album.getmAlbumCoverUrl());
        intent.putExtra("like_count", album.getmAlbumLikeCount());
        intent.putExtra("view_count", album.getmAlbumViewCount());
        intent.putExtra("date", album.getmAlbumDate());
        // ids is created above as an ArrayList, so this cast always holds.
        intent.putIntegerArrayListExtra("ids", (ArrayList<Integer>) ids);
        mContext.startActivity(intent);
    }

    /**
     * Starts CommentsActivity with the post id, cover, name and singer under keys with the post_
     * prefix.
     */
    public void openCommentActivity(Context mContext, int postID, String postCover, String postName, String postSinger) {
        Intent intent = new Intent(mContext, CommentsActivity.class);
        intent.putExtra("post_id", postID);
        intent.putExtra("post_cover", postCover);
        intent.putExtra("post_name", postName);
        intent.putExtra("post_singer", postSinger);
        mContext.startActivity(intent);
    }

    /**
     * Splits on commas without trimming, so "1, 2" gives "1" and " 2"; null is treated as "0",
     * giving a one-item list. The list from Arrays.asList has a fixed size, so add or remove
     * throws.
     */
    public List<String> convertStringToArray(String str) {
        if (str == null) {
            str = "0";
        }
        String[] arr = str.split(",");
        return Arrays.asList(arr);
    }
}
