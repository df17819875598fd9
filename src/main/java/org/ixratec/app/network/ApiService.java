/*
 * Declares a Retrofit interface in which each method describes one HTTP request to a REST backend
 * serving music, video, album, taxonomy, user and comment data, and returns a Call that the caller
 * must execute or enqueue. Fixed query fragments live in string constants that are joined into the
 * annotation paths at compile time. Per-call values are added through the @Query, @Path, @Field,
 * @Header and @Body parameters. Relative paths resolve against whatever base URL the Retrofit
 * instance is built with.
 */
package org.ixratec.app.network;

import java.util.List;

import org.ixratec.app.model.Album;
import org.ixratec.app.model.AppPage;
import org.ixratec.app.model.Artist;
import org.ixratec.app.model.Comment;
import org.ixratec.app.model.Hashtag;
import org.ixratec.app.model.Music;
import org.ixratec.app.model.Playlist;
import org.ixratec.app.model.Post;
import org.ixratec.app.model.Slide;
import org.ixratec.app.model.User;
import org.ixratec.app.model.Video;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * These fragments must stay compile-time constants because annotation values can only be built
     * from constants, and each is joined to others with "&", so none may begin with "?" or "&".
     */
    String SHOW_IN_HOME = "filter[meta_key]=show_in_home&filter[meta_value]=1";

    /**
     * Holds both the path and the start of its query string, so methods append further fragments
     * with "&" rather than "?". Repeating type[] asks for both post types in one list.
     */
    String TYPE_MUSIC_MIX = "multiple-post-type?&type[]=music&type[]=mix";
    /**
     * Sorts descending by the numeric value of the post_views_count meta key instead of by date.
     */
    String ORDER_BY_TOP_MONTH = "order=desc&orderby=meta_value_num&meta_key=post_views_count";
    String ORDER_BY_COUNT = "orderby=count&order=desc";
    String ORDER_BY_INCLUDE = "orderby=include&order=desc";
    String ORDER_BY_DATE = "orderby=date&order=desc";
    /**
     * A complete path with per_page=1, so the returned list holds at most one item and asks only
     * for the cover URL property.
     */
    String LAST_MUSIC_COVER = "music?fields=acf.cover.url&meta_key=show_in_home&meta_value=1&per_page=1";
    /**
     * Names the properties requested for post-type lists. A model field whose name is left out
     * here is not requested.
     */
    String DEFAULT_POST_TYPES_FIELDS = "fields=id,date,link,type,title.rendered,singers,artists,acf,view_count,like_count";
    String TAXONOMY_FIELDS = "fields=id,link,count,name,acf";
    String USER_FIELDS = "fields=id,name,avatar_urls.96,user_email,acf";
    /**
     * Combines a field list with a fixed category filter, so it is paired with the posts path
     * only.
     */
    String COMING_SOON_FIELDS = "fields=id,link,acf&post-category=5583";
    String COMMENT_FIELDS = "fields=author_name,date,content.rendered,author_avatar_urls.48";



    // Slide
    @GET("slider/?" + "fields=acf")
    Call<List<Slide>> getSlides(
            @Query("per_page") int perPage
    );

    // Music
    @GET(TYPE_MUSIC_MIX + "&" + DEFAULT_POST_TYPES_FIELDS + "&" + SHOW_IN_HOME)
    Call<List<Music>> getNewMusics(
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    /**
     * Uses the same fixed path as getNewMusics. Retrofit appends the parameters after that query
     * in declaration order, so exclude=12, offset=3, page=1, per_page=10 gives
     * "...&filter[meta_value]=1&exclude=12&offset=3&page=1&per_page=10".
     */
    @GET(TYPE_MUSIC_MIX + "&" + DEFAULT_POST_TYPES_FIELDS + "&" + SHOW_IN_HOME)
    Call<List<Music>> getNewMusicsWithOffset(
            @Query("exclude") int exclude,
            @Query("offset") int offset,
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    /**
     * Filters on the singers parameter, while getMixByArtistId below sends the same id under
     * artists.
     */
    @GET(TYPE_MUSIC_MIX + "&" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Music>> getMusicsBySingerId(
            @Query("singers") int id,
            @Query("exclude") int excludeId,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @GET(TYPE_MUSIC_MIX + "&" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Music>> getMixByArtistId(
            @Query("artists") int id,
            @Query("exclude") int excludeId,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @GET(TYPE_MUSIC_MIX + "&" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Music>> getMusicsByPlaylistId(
            @Query("categories") int id,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * The date string is sent unchanged as the after parameter. Combined with the view-count sort,
     * it ranks only items newer than that value.
     */
    @GET(TYPE_MUSIC_MIX + "&" + ORDER_BY_TOP_MONTH + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Music>> getTopMusics(
            @Query("per_page") int perPage,
            @Query("after") String date
    );

    /**
     * Retrofit repeats include[] once per list element, so [4, 7] becomes
     * "include[]=4&include[]=7" and an empty list adds nothing. Results follow date order, not
     * list order.
     */
    @GET(TYPE_MUSIC_MIX + "&" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Music>> getMusicListByIds(
            @Query("include[]") List<Integer> postIds,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @GET(LAST_MUSIC_COVER)
    Call<List<Music>> getLastMusicCover();

    /**
     * The id fills the path segment, so id 42 requests "music/42?..." and a single object is
     * returned rather than a list.
     */
    @GET("music/{id}?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<Music> getMusicById(
            @Path("id") int id
    );

    @FormUrlEncoded
    @POST("{type}/{id}")
    Call<Music> updateMusicLike(
            @Path("type") String type,
            @Path("id") int id,
            @Header("Authorization") String token,
            @Field("like_count") String likeCount
    );

    // Video
    @GET("video?" + DEFAULT_POST_TYPES_FIELDS + "&" + SHOW_IN_HOME)
    Call<List<Video>> getNewVideos(
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * Works like getNewMusicsWithOffset but against the video collection.
     */
    @GET("video?" + DEFAULT_POST_TYPES_FIELDS + "&" + SHOW_IN_HOME)
    Call<List<Video>> getNewVideosWithOffset(
            @Query("exclude") int exclude,
            @Query("offset") int offset,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * Has no order or page parameter, so ordering and paging rely on server defaults.
     */
    @GET("video?" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Video>> getVideos(
            @Query("per_page") int perPage
    );

    @GET("video?" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Video>> getVideosBySingerId(
            @Query("singers") int id,
            @Query("per_page") int perPage
    );

    /**
     * Same repeated include[] expansion as getMusicListByIds.
     */
    @GET("video?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Video>> getVideoListByIds(
            @Query("include[]") List<Integer> postIds,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @GET("video/{id}?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<Video> getVideoById(
            @Path("id") int id
    );

    /**
     * Sends like_count as a form field to "video/{id}" with the caller's Authorization header.
     */
    @FormUrlEncoded
    @POST("video/{id}")
    Call<Album> updateVideoLike(
            @Path("id") int id,
            @Header("Authorization") String token,
            @Field("like_count") String like_count
    );

    // Album
    @GET("album?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Album>> getAlbums(
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    /**
     * Takes no page or per_page, so only the server's default first page is returned.
     */
    @GET("album?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Album>> getAlbumsBySingerId(
            @Query("singers") int id
    );

    @GET("album?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Album>> getAlbumListByIds(
            @Query("include[]") List<Integer> postIds,
            @Query("page") int page,
            @Query("per_page") int perPage
    );

    @GET("album/{id}?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<Album> getAlbumById(
            @Path("id") int id
    );

    /**
     * Same form-encoded like update as updateVideoLike, aimed at the album collection.
     */
    @FormUrlEncoded
    @POST("album/{id}")
    Call<Album> updateAlbumLike(
            @Path("id") int id,
            @Header("Authorization") String token,
            @Field("like_count") String likeCount
    );

    // Artist
    @GET("singers?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Artist>> getArtists(
            @Query("per_page") int perPage,
            @Query("page") int page,
            @Query("exclude[]") List<Integer> postIds
    );

    /**
     * Same path as getArtists, but include[] limits the results to the given ids instead of
     * skipping them, still sorted by count.
     */
    @GET("singers?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Artist>> getArtistsByIdsWithOptions(
            @Query("per_page") int perPage,
            @Query("page") int page,
            @Query("include[]") List<Integer> postIds
    );

    /**
     * orderby=include asks for the results in the order of the given id list rather than by count.
     */
    @GET("singers?" + ORDER_BY_INCLUDE + "&" + TAXONOMY_FIELDS)
    Call<List<Artist>> getArtistsByIds(
            @Query("include[]") List<Integer> postIds
    );


    // Hashtag
    @GET("artists?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Hashtag>> getHashtagByIds(
            @Query("include[]") List<Integer> postIds
    );


    // PlayList
    @GET("categories?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Playlist>> getPlaylists(
            @Query("per_page") int per_page,
            @Query("page") int page,
            @Query("exclude[]") List<Integer> postIds
    );

    /**
     * Unlike getArtistsByIds, this keeps count ordering, so the given id order is not preserved.
     */
    @GET("categories?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Playlist>> getPlaylistsByIds(
            @Query("include[]") List<Integer> postIds
    );

    // User
    @POST("users/{id}")
    Call<User> updateUserAcf(
            @Header("Authorization") String token,
            @Path("id") int id,
            @Body User user
    );

    /**
     * The User object is serialized as the request body by the converter registered on the
     * Retrofit instance, and no Authorization header is sent.
     */
    @POST("users/register")
    Call<User> register(
            @Body User user
    );

    /**
     * Named login but issues a GET of the current user. Identity comes only from the Authorization
     * header, and the response carries only USER_FIELDS.
     */
    @GET("users/me?" + USER_FIELDS)
    Call<User> login(
            @Header("Authorization") String token
    );

    // Search
    @GET("music?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Music>> searchMusics(
            @Query("search") String search,
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    /**
     * Like searchMusics, the search text is URL-encoded by Retrofit as a query value, so spaces
     * and symbols need no manual escaping.
     */
    @GET("video?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Video>> searchVideos(
            @Query("search") String search,
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    @GET("album?" + ORDER_BY_DATE + "&" + DEFAULT_POST_TYPES_FIELDS)
    Call<List<Album>> searchAlbums(
            @Query("search") String search,
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    /**
     * Searches the singers taxonomy with count ordering, unlike the date-ordered post-type
     * searches.
     */
    @GET("singers?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Artist>> searchArtist(
            @Query("search") String search,
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    @GET("categories?" + ORDER_BY_COUNT + "&" + TAXONOMY_FIELDS)
    Call<List<Playlist>> searchPlaylists(
            @Query("search") String search,
            @Query("page") int page,
            @Query("per_page") int per_page
    );

    // ComingSoon
    @GET("posts?" + ORDER_BY_DATE + "&" + COMING_SOON_FIELDS)
    Call<List<Post>> getComingSoons(
            @Query("per_page") int per_page
    );

    // App Page
    @GET("pages/5920?fields=acf")
    Call<AppPage> getAppPage();


    // Comment
    @GET("comments?" + COMMENT_FIELDS)
    Call<List<Comment>> getComments (
            @Query("post") int id
    );

    /**
     * The comment text travels in the form-encoded body, while the post id is put into the URL as
     * a query parameter.
     */
    @FormUrlEncoded
    @POST("comments")
    Call<Comment> sendComment(
            @Header("Authorization") String token,
            @Field("content") String content,
            @Query("post") int post
    );
}
