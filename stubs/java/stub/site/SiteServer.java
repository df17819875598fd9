/*
 * A stand-in for the app's WordPress site, written for the tests and the start command (the real
 * site can't be had here). It answers the wp/v2 and acf/v3 REST requests that
 * org.ixratec.app.network.ApiService declares, from the sample data in <dataDir>/data.json (held
 * in memory, so likes, users, acf fields and comments written by the app last until the server
 * stops), and serves <dataDir>/uploads/ at /wp-content/uploads/.
 */
package stub.site;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class SiteServer {

    /** Host token used in the URLs of data.json; every answer carries the server's own URL instead. */
    public static final String SITE_TOKEN = "{site}";

    private static final String WP = "/wp-json/wp/v2/";
    private static final String ACF = "/wp-json/acf/v3/";
    private static final String UPLOADS = "/wp-content/uploads/";
    private static final String DEFAULT_AVATAR = SITE_TOKEN + UPLOADS + "2019/08/default_profile.jpg";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Taxonomies, each served at its own route and used as a post filter of the same name. */
    private static final List<String> TAXONOMIES = Arrays.asList("singers", "artists", "categories", "post-category");
    /** Post types that carry the taxonomies, counts and likes. */
    private static final List<String> MEDIA_TYPES = Arrays.asList("music", "mix", "video", "album");
    /** Route to post type; multiple-post-type takes its types from type[]. */
    private static final Map<String, String> POST_ROUTES = new HashMap<>();

    static {
        for (String type : MEDIA_TYPES) POST_ROUTES.put(type, type);
        POST_ROUTES.put("posts", "post");
        POST_ROUTES.put("slider", "slider");
        POST_ROUTES.put("pages", "page");
        POST_ROUTES.put("multiple-post-type", "post");
    }

    private final File uploadsDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object lock = new Object();
    private final List<JsonObject> posts = new ArrayList<>();
    private final Map<String, List<JsonObject>> terms = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private int lastUserId;
    private int lastCommentId;
    private HttpServer server;
    private ExecutorService executor;
    private volatile String siteUrl = "http://127.0.0.1";

    public SiteServer(File dataDir) {
        uploadsDir = new File(dataDir, "uploads");
        JsonObject data;
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(dataDir, "data.json")), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JsonElement e : array(data, "posts")) posts.add(dated(e.getAsJsonObject(), null, now));
        for (JsonElement e : array(data, "slides")) posts.add(dated(e.getAsJsonObject(), "slider", now));
        for (JsonElement e : array(data, "pages")) posts.add(dated(e.getAsJsonObject(), "page", now));
        for (String taxonomy : TAXONOMIES) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : array(data, taxonomy)) list.add(e.getAsJsonObject());
            terms.put(taxonomy, list);
        }
        for (JsonElement e : array(data, "users")) {
            JsonObject user = e.getAsJsonObject();
            JsonObject acf = new JsonObject();
            // acf text fields hold Strings in the app's User model, so lists written as JSON in
            // data.json (such as the playlists) are kept as their JSON text.
            if (user.has("acf")) storeFields(acf, user.getAsJsonObject("acf"));
            user.add("acf", acf);
            users.add(user);
            lastUserId = Math.max(lastUserId, user.get("id").getAsInt());
        }
        for (JsonElement e : array(data, "comments")) {
            JsonObject comment = dated(e.getAsJsonObject(), null, now);
            comments.add(comment);
            lastCommentId = Math.max(lastCommentId, comment.get("id").getAsInt());
        }
    }

    /** Binds 127.0.0.1 on the port (0 takes a free one) and returns the port. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "site-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The dispatcher thread takes its daemon flag from the thread that starts the server, so a
        // test that never calls stop() does not keep the JVM alive (main blocks on its own).
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        int bound = server.getAddress().getPort();
        siteUrl = "http://127.0.0.1:" + bound;
        return bound;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** The site URL, http://127.0.0.1:port once started. */
    public String getUrl() {
        return siteUrl;
    }

    /** Arguments: [port, default 8080] [data dir, default stubs/site]. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/site");
        SiteServer site = new SiteServer(dir);
        site.start(port);
        System.out.println(site.getUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(UPLOADS)) {
                serveFile(exchange, path.substring(UPLOADS.length()));
                return;
            }
            Req req = new Req(exchange);
            Reply reply;
            try {
                synchronized (lock) {
                    if (path.startsWith(WP)) reply = wp(req, segments(path, WP));
                    else if (path.startsWith(ACF)) reply = acf(req, segments(path, ACF));
                    else throw noRoute();
                    reply.text = gson.toJson(reply.body);
                }
            } catch (ApiError e) {
                reply = error(e.status, e.code, e.getMessage());
                reply.text = gson.toJson(reply.body);
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            Reply reply = error(500, "internal_server_error", String.valueOf(e));
            reply.text = gson.toJson(reply.body);
            send(exchange, reply);
        } finally {
            exchange.close();
        }
    }

    private static String[] segments(String path, String prefix) {
        String rest = path.substring(prefix.length());
        while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        return rest.split("/");
    }

    private Reply wp(Req q, String[] seg) {
        String route = seg[0];
        boolean get = q.method.equals("GET");
        boolean post = q.method.equals("POST");
        if (route.equals("comments") && seg.length == 1) {
            if (get) return listComments(q);
            if (post) return addComment(q);
        }
        if (route.equals("users") && seg.length == 2) {
            if (seg[1].equals("me") && get) return me(q);
            if (seg[1].equals("register") && post) return register(q);
            if (get) return new Reply(userJson(userById(id(seg[1])), false));
        }
        if (terms.containsKey(route) && get) {
            if (seg.length == 1) return listTerms(q, route);
            if (seg.length == 2) return new Reply(termJson(route, termById(route, id(seg[1]))));
        }
        String type = POST_ROUTES.get(route);
        if (type != null) {
            if (seg.length == 1 && get) return listPosts(q, type);
            if (seg.length == 2 && get) return new Reply(postJson(postById(type, id(seg[1]))));
            if (seg.length == 2 && post && MEDIA_TYPES.contains(type)) return updatePost(q, postById(type, id(seg[1])));
        }
        throw noRoute();
    }

    private Reply acf(Req q, String[] seg) {
        if (seg.length == 2 && seg[0].equals("users")) {
            JsonObject user = userById(id(seg[1]));
            if (q.method.equals("POST")) {
                JsonObject by = authUser(q);
                if (by == null || (by != user && !isAdmin(by))) {
                    throw new ApiError(401, "rest_cannot_edit", "Sorry, you are not allowed to edit this user.");
                }
                JsonElement fields = q.json().get("fields");
                if (fields != null && fields.isJsonObject()) storeFields(user.getAsJsonObject("acf"), fields.getAsJsonObject());
            }
            JsonObject out = new JsonObject();
            out.add("id", user.get("id"));
            out.add("acf", user.get("acf"));
            return new Reply(out);
        }
        throw noRoute();
    }

    // ---------------------------------------------------------------- posts

    private Reply listPosts(Req q, String routeType) {
        List<String> types = q.all("type");
        if (types.isEmpty()) types = Collections.singletonList(routeType);
        final List<Integer> include = q.ints("include");
        List<Integer> exclude = q.ints("exclude");
        String search = lower(q.get("search"));
        LocalDateTime after = q.date("after");
        LocalDateTime before = q.date("before");
        String[][] metas = {{q.get("filter[meta_key]"), q.get("filter[meta_value]")}, {q.get("meta_key"), q.get("meta_value")}};
        List<JsonObject> found = new ArrayList<>();
        next:
        for (JsonObject p : posts) {
            int id = p.get("id").getAsInt();
            if (!types.contains(str(p, "type"))) continue;
            if (!include.isEmpty() && !include.contains(id)) continue;
            if (exclude.contains(id)) continue;
            for (String taxonomy : TAXONOMIES) {
                List<Integer> wanted = q.ints(taxonomy);
                if (!wanted.isEmpty() && Collections.disjoint(wanted, idList(p, taxonomy))) continue next;
            }
            // Search looks at the title only, while WordPress also matches the content and excerpt
            // of a post.
            if (search != null && !lower(str(p, "title")).contains(search)) continue;
            LocalDateTime date = LocalDateTime.parse(str(p, "date"));
            if (after != null && !date.isAfter(after)) continue;
            if (before != null && !date.isBefore(before)) continue;
            for (String[] meta : metas) {
                if (meta[0] != null && meta[1] != null && !meta[1].equals(meta(p, meta[0]))) continue next;
            }
            found.add(p);
        }
        String orderby = q.get("orderby", "date");
        final String metaKey = q.get("meta_key") != null ? q.get("meta_key") : q.get("filter[meta_key]");
        Comparator<JsonObject> byDate = Comparator.comparing((JsonObject p) -> str(p, "date")).thenComparing(p -> p.get("id").getAsInt());
        Comparator<JsonObject> order;
        if (orderby.equals("include")) {
            found.sort(Comparator.comparing(p -> include.indexOf(p.get("id").getAsInt())));
        } else {
            if (orderby.equals("meta_value_num")) order = Comparator.comparing((JsonObject p) -> number(meta(p, metaKey))).thenComparing(byDate);
            else if (orderby.equals("id")) order = Comparator.comparing(p -> p.get("id").getAsInt());
            else if (orderby.equals("title")) order = Comparator.comparing((JsonObject p) -> lower(str(p, "title"))).thenComparing(byDate);
            else order = byDate;
            found.sort("asc".equalsIgnoreCase(q.get("order")) ? order : order.reversed());
        }
        return page(q, found, this::postJson, "rest_post_invalid_page_number");
    }

    private Reply updatePost(Req q, JsonObject post) {
        JsonObject by = authUser(q);
        if (by == null || !isAdmin(by)) {
            throw new ApiError(401, "rest_cannot_edit", "Sorry, you are not allowed to edit this post.");
        }
        String likes = q.get("like_count");
        if (likes != null) {
            try {
                post.addProperty("like_count", String.valueOf(Long.parseLong(likes.trim())));
            } catch (NumberFormatException e) {
                throw invalidParam("like_count");
            }
        }
        return new Reply(postJson(post));
    }

    private JsonObject postJson(JsonObject p) {
        // A post is given only id, date, slug, status, type, link, title, the taxonomy id lists,
        // acf and, for media types, the counts. WordPress also sends content, excerpt, date_gmt,
        // modified, author and featured_media.
        JsonObject out = new JsonObject();
        String type = str(p, "type");
        out.add("id", p.get("id"));
        out.add("date", p.get("date"));
        out.addProperty("slug", p.has("slug") ? str(p, "slug") : type + "-" + p.get("id").getAsString());
        // The status is always publish here, since the sample data holds no drafts or private
        // posts.
        out.addProperty("status", "publish");
        out.addProperty("type", type);
        out.addProperty("link", p.has("link") ? str(p, "link") : SITE_TOKEN + "/?p=" + p.get("id").getAsString());
        JsonObject title = new JsonObject();
        title.addProperty("rendered", p.has("title") ? str(p, "title") : "");
        out.add("title", title);
        boolean media = MEDIA_TYPES.contains(type);
        for (String taxonomy : TAXONOMIES) {
            if (p.has(taxonomy)) out.add(taxonomy, p.get(taxonomy));
            else if (media && !taxonomy.equals("post-category")) out.add(taxonomy, new JsonArray());
        }
        out.add("acf", p.has("acf") ? p.get("acf") : new JsonArray());
        if (media) {
            out.addProperty("view_count", p.has("view_count") ? str(p, "view_count") : "0");
            out.addProperty("like_count", p.has("like_count") ? str(p, "like_count") : "0");
        }
        return out;
    }

    private JsonObject postById(String type, int id) {
        for (JsonObject p : posts) {
            if (p.get("id").getAsInt() == id && type.equals(str(p, "type"))) return p;
        }
        throw new ApiError(404, "rest_post_invalid_id", "Invalid post ID.");
    }

    /** A post's meta value as text; post_views_count is the post's view count. */
    private static String meta(JsonObject p, String key) {
        if (key == null) return null;
        if (key.equals("post_views_count")) key = "view_count";
        return p.has(key) ? str(p, key) : null;
    }

    // ---------------------------------------------------------------- taxonomies

    private Reply listTerms(Req q, String taxonomy) {
        final List<Integer> include = q.ints("include");
        List<Integer> exclude = q.ints("exclude");
        List<Integer> ofPosts = q.ints("post");
        String search = lower(q.get("search"));
        String slug = q.get("slug");
        boolean hideEmpty = "true".equals(q.get("hide_empty")) || "1".equals(q.get("hide_empty"));
        final Map<Integer, Integer> counts = counts(taxonomy);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : terms.get(taxonomy)) {
            int id = t.get("id").getAsInt();
            if (!include.isEmpty() && !include.contains(id)) continue;
            if (exclude.contains(id)) continue;
            if (search != null && !lower(str(t, "name")).contains(search)) continue;
            if (slug != null && !slug.equals(str(t, "slug"))) continue;
            if (hideEmpty && counts.get(id) == 0) continue;
            if (!ofPosts.isEmpty()) {
                boolean used = false;
                for (JsonObject p : posts) {
                    used |= ofPosts.contains(p.get("id").getAsInt()) && idList(p, taxonomy).contains(id);
                }
                if (!used) continue;
            }
            found.add(t);
        }
        String orderby = q.get("orderby", "name");
        Comparator<JsonObject> byName = Comparator.comparing(t -> lower(str(t, "name")));
        Comparator<JsonObject> order;
        if (orderby.equals("include")) order = Comparator.comparing(t -> include.indexOf(t.get("id").getAsInt()));
        else if (orderby.equals("count")) order = Comparator.comparing((JsonObject t) -> counts.get(t.get("id").getAsInt())).thenComparing(byName);
        else if (orderby.equals("id")) order = Comparator.comparing(t -> t.get("id").getAsInt());
        else if (orderby.equals("slug")) order = Comparator.comparing(t -> str(t, "slug"));
        else order = byName;
        found.sort("desc".equalsIgnoreCase(q.get("order")) ? order.reversed() : order);
        return page(q, found, t -> termJson(taxonomy, t), "rest_term_invalid_page_number");
    }

    private JsonObject termJson(String taxonomy, JsonObject t) {
        JsonObject out = new JsonObject();
        int id = t.get("id").getAsInt();
        String slug = t.has("slug") ? str(t, "slug") : "term-" + id;
        out.addProperty("id", id);
        out.addProperty("count", counts(taxonomy).get(id));
        out.addProperty("description", t.has("description") ? str(t, "description") : "");
        out.addProperty("link", SITE_TOKEN + "/" + taxonomy + "/" + slug + "/");
        out.add("name", t.get("name"));
        out.addProperty("slug", slug);
        out.addProperty("taxonomy", taxonomy);
        // The parent is always 0, while WordPress reports a term's own parent in hierarchical
        // taxonomies such as categories.
        out.addProperty("parent", 0);
        if (t.has("acf")) out.add("acf", t.get("acf"));
        return out;
    }

    private JsonObject termById(String taxonomy, int id) {
        for (JsonObject t : terms.get(taxonomy)) {
            if (t.get("id").getAsInt() == id) return t;
        }
        throw new ApiError(404, "rest_term_invalid", "Term does not exist.");
    }

    /** Term id to the number of posts that name it. */
    private Map<Integer, Integer> counts(String taxonomy) {
        Map<Integer, Integer> counts = new HashMap<>();
        for (JsonObject t : terms.get(taxonomy)) counts.put(t.get("id").getAsInt(), 0);
        for (JsonObject p : posts) {
            for (Integer id : idList(p, taxonomy)) {
                if (counts.containsKey(id)) counts.put(id, counts.get(id) + 1);
            }
        }
        return counts;
    }

    // ---------------------------------------------------------------- users

    private Reply me(Req q) {
        String[] login = q.basic();
        if (login == null) {
            throw new ApiError(401, "rest_not_logged_in", "You are not currently logged in.");
        }
        JsonObject user = findLogin(login[0]);
        // The site answers a wrong login with a 500, which is how the app tells wrong credentials.
        if (user == null) throw new ApiError(500, "invalid_username", "Unknown username or email address.");
        // Passwords are kept and compared as plain text from data.json, and a match on the account
        // password is enough. WordPress checks hashed passwords and, in core, takes Basic auth
        // only with application passwords.
        if (!str(user, "password").equals(login[1])) {
            throw new ApiError(500, "incorrect_password", "The password you entered is incorrect.");
        }
        return new Reply(userJson(user, true));
    }

    private Reply register(Req q) {
        JsonObject body = q.json();
        String username = str(body, "username") == null ? "" : str(body, "username").trim();
        String password = str(body, "password") == null ? "" : str(body, "password");
        String email = str(body, "email") == null ? "" : str(body, "email").trim();
        for (String[] field : new String[][]{{"username", username}, {"password", password}, {"email", email}}) {
            if (field[1].isEmpty()) {
                throw new ApiError(400, "rest_missing_callback_param", "Missing parameter(s): " + field[0]);
            }
        }
        for (JsonObject u : users) {
            if (str(u, "username").equalsIgnoreCase(username)) {
                throw new ApiError(400, "existing_user_login", "Sorry, that username already exists!");
            }
            if (str(u, "email").equalsIgnoreCase(email)) {
                throw new ApiError(400, "existing_user_email", "Sorry, that email address is already used!");
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", ++lastUserId);
        user.addProperty("username", username);
        user.addProperty("name", username);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("role", "subscriber");
        JsonObject acf = new JsonObject();
        acf.addProperty("first_name", "");
        acf.addProperty("last_name", "");
        for (String key : new String[]{"liked_musics", "liked_videos", "liked_albums", "marked_artists"}) acf.addProperty(key, "0");
        acf.addProperty("playlists", "[]");
        user.add("acf", acf);
        users.add(user);
        return new Reply(userJson(user, true));
    }

    private JsonObject userJson(JsonObject u, boolean self) {
        JsonObject out = new JsonObject();
        String avatar = u.has("avatar") ? str(u, "avatar") : DEFAULT_AVATAR;
        out.add("id", u.get("id"));
        out.add("name", u.get("name"));
        out.addProperty("url", "");
        out.addProperty("description", "");
        out.addProperty("link", SITE_TOKEN + "/author/" + str(u, "username") + "/");
        out.add("slug", u.get("username"));
        JsonObject avatars = new JsonObject();
        for (String size : new String[]{"24", "48", "96"}) avatars.addProperty(size, avatar);
        out.add("avatar_urls", avatars);
        if (self) {
            out.add("username", u.get("username"));
            out.add("user_email", u.get("email"));
        }
        out.add("acf", u.get("acf"));
        return out;
    }

    private JsonObject userById(int id) {
        for (JsonObject u : users) {
            if (u.get("id").getAsInt() == id) return u;
        }
        throw new ApiError(404, "rest_user_invalid_id", "Invalid user ID.");
    }

    /** The user named by login name, email or display name, or null. */
    private JsonObject findLogin(String login) {
        for (JsonObject u : users) {
            if (str(u, "username").equalsIgnoreCase(login) || str(u, "email").equalsIgnoreCase(login)) return u;
        }
        for (JsonObject u : users) {
            if (str(u, "name").equals(login)) return u;
        }
        return null;
    }

    /** The user of a valid Basic auth header, or null. */
    private JsonObject authUser(Req q) {
        String[] login = q.basic();
        if (login == null) return null;
        JsonObject user = findLogin(login[0]);
        return user != null && str(user, "password").equals(login[1]) ? user : null;
    }

    private static boolean isAdmin(JsonObject user) {
        return "administrator".equals(str(user, "role"));
    }

    /** Copies fields into the user's acf; the app's User model reads every acf field as a String. */
    private void storeFields(JsonObject acf, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonNull()) continue;
            acf.addProperty(e.getKey(), value.isJsonPrimitive() ? value.getAsString() : gson.toJson(value));
        }
    }

    // ---------------------------------------------------------------- comments

    private Reply listComments(Req q) {
        List<Integer> ofPosts = q.ints("post");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments) {
            // Only the post, order and paging parameters filter or shape this list. Others
            // WordPress accepts, such as parent, author or search, are ignored.
            if (ofPosts.isEmpty() || ofPosts.contains(c.get("post").getAsInt())) found.add(c);
        }
        Comparator<JsonObject> order = Comparator.comparing((JsonObject c) -> str(c, "date")).thenComparing(c -> c.get("id").getAsInt());
        found.sort("asc".equalsIgnoreCase(q.get("order")) ? order : order.reversed());
        return page(q, found, this::commentJson, "rest_comment_invalid_page_number");
    }

    private Reply addComment(Req q) {
        JsonObject user = authUser(q);
        if (user == null) {
            throw new ApiError(401, "rest_comment_login_required", "Sorry, you must be logged in to comment.");
        }
        String postId = q.get("post");
        JsonObject post = null;
        for (JsonObject p : posts) {
            if (postId != null && p.get("id").getAsString().equals(postId.trim())) post = p;
        }
        if (post == null) {
            throw new ApiError(403, "rest_comment_invalid_post_id", "Sorry, you are not allowed to create this comment without a post.");
        }
        String content = q.get("content") == null ? "" : q.get("content").trim();
        if (content.isEmpty()) throw new ApiError(400, "rest_comment_content_invalid", "Invalid comment content.");
        for (JsonObject c : comments) {
            if (c.get("post").equals(post.get("id")) && user.get("id").equals(c.get("user")) && content.equals(str(c, "content"))) {
                throw new ApiError(409, "comment_duplicate", "Duplicate comment detected; it looks as though you\u2019ve already said that!");
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", ++lastCommentId);
        comment.add("post", post.get("id"));
        comment.add("user", user.get("id"));
        comment.addProperty("date", LocalDateTime.now().withNano(0).format(DATE));
        comment.addProperty("content", content);
        // A new comment is stored and listed at once. Under WordPress, the site's discussion
        // settings may hold it for moderation instead.
        comments.add(comment);
        Reply reply = new Reply(commentJson(comment));
        reply.status = 201;
        return reply;
    }

    private JsonObject commentJson(JsonObject c) {
        JsonObject user = null;
        for (JsonObject u : users) {
            if (u.get("id").equals(c.get("user"))) user = u;
        }
        String avatar = user != null && user.has("avatar") ? str(user, "avatar") : DEFAULT_AVATAR;
        JsonObject out = new JsonObject();
        out.add("id", c.get("id"));
        out.add("post", c.get("post"));
        // The parent is always 0, so replies to comments are not modelled. WordPress reports the
        // parent comment's id.
        out.addProperty("parent", 0);
        out.add("author", user != null ? user.get("id") : new JsonPrimitive(0));
        out.addProperty("author_name", user != null ? str(user, "name") : str(c, "author_name"));
        out.addProperty("author_url", "");
        out.add("date", c.get("date"));
        JsonObject content = new JsonObject();
        // The content is only escaped and wrapped in one paragraph. WordPress runs comment text
        // through its formatting filters, which can add line breaks, links and more paragraphs.
        content.addProperty("rendered", "<p>" + html(str(c, "content")) + "</p>\n");
        out.add("content", content);
        out.addProperty("link", SITE_TOKEN + "/?p=" + c.get("post").getAsString() + "#comment-" + c.get("id").getAsString());
        // The status is always approved, unlike WordPress, where a comment held for moderation
        // reports its own status.
        out.addProperty("status", "approved");
        out.addProperty("type", "comment");
        JsonObject avatars = new JsonObject();
        for (String size : new String[]{"24", "48", "96"}) avatars.addProperty(size, avatar);
        out.add("author_avatar_urls", avatars);
        return out;
    }

    // ---------------------------------------------------------------- paging, replies, files

    /** WordPress paging: per_page (default 10), page, and a non-zero offset that replaces the page. */
    private Reply page(Req q, List<JsonObject> all, Function<JsonObject, JsonObject> view, String pastEndCode) {
        int perPage = q.intParam("per_page", 10, 1, 100);
        int page = q.intParam("page", 1, 1, Integer.MAX_VALUE);
        int offset = q.intParam("offset", 0, 0, Integer.MAX_VALUE);
        long start = offset > 0 ? offset : (long) (page - 1) * perPage;
        JsonArray items = new JsonArray();
        for (long i = start; i < Math.min(start + perPage, all.size()); i++) items.add(view.apply(all.get((int) i)));
        if (items.size() == 0 && page > 1) {
            throw new ApiError(400, pastEndCode, "The page number requested is larger than the number of pages available.");
        }
        Reply reply = new Reply(items);
        reply.headers.put("X-WP-Total", String.valueOf(all.size()));
        reply.headers.put("X-WP-TotalPages", String.valueOf((all.size() + perPage - 1) / perPage));
        return reply;
    }

    private void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.text.replace(SITE_TOKEN, siteUrl).getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", "application/json; charset=UTF-8");
        for (Map.Entry<String, String> e : reply.headers.entrySet()) headers.set(e.getKey(), e.getValue());
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        File file = new File(uploadsDir, relative).getCanonicalFile();
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (!file.getPath().startsWith(uploadsDir.getCanonicalPath() + File.separator) || !file.isFile()
                || !(head || exchange.getRequestMethod().equals("GET"))) {
            Reply reply = error(404, "not_found", "No such file.");
            reply.text = gson.toJson(reply.body);
            send(exchange, reply);
            return;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        long length = file.length();
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] ends = range.substring(6).split("-", -1);
            if (ends[0].isEmpty()) {
                from = Math.max(0, length - Long.parseLong(ends[1]));
            } else {
                from = Long.parseLong(ends[0]);
                if (!ends[1].isEmpty()) to = Math.min(to, Long.parseLong(ends[1]));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", type);
        headers.set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        if (head) {
            headers.set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        body.add("data", data);
        Reply reply = new Reply(body);
        reply.status = status;
        return reply;
    }

    private static ApiError noRoute() {
        return new ApiError(404, "rest_no_route", "No route was found matching the URL and request method.");
    }

    private static ApiError invalidParam(String name) {
        return new ApiError(400, "rest_invalid_param", "Invalid parameter(s): " + name);
    }

    // ---------------------------------------------------------------- small helpers

    /** Sets "type" (if given) and turns "days_ago" into an ISO "date" counted back from now. */
    private static JsonObject dated(JsonObject item, String type, LocalDateTime now) {
        if (type != null) item.addProperty("type", type);
        if (!item.has("date")) {
            double days = item.has("days_ago") ? item.get("days_ago").getAsDouble() : 0;
            item.addProperty("date", now.minusSeconds(Math.round(days * 86400)).format(DATE));
        }
        item.remove("days_ago");
        return item;
    }

    private static JsonArray array(JsonObject data, String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private static List<Integer> idList(JsonObject item, String key) {
        List<Integer> ids = new ArrayList<>();
        if (item.has(key) && item.get(key).isJsonArray()) {
            for (JsonElement e : item.getAsJsonArray(key)) ids.add(e.getAsInt());
        }
        return ids;
    }

    private static String str(JsonObject item, String key) {
        JsonElement e = item.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String lower(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }

    private static double number(String text) {
        try {
            return text == null ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int id(String segment) {
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            throw noRoute();
        }
    }

    private static final class Reply {
        int status = 200;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();
        String text;

        Reply(JsonElement body) {
            this.body = body;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: method, query and form parameters, raw body, Authorization header. */
    private final class Req {
        final String method;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final String body;
        final String authorization;
        final String contentType;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            contentType = type == null ? "" : type.toLowerCase(Locale.ROOT);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            parse(exchange.getRequestURI().getRawQuery());
            if (contentType.startsWith("application/x-www-form-urlencoded")) parse(body);
        }

        private void parse(String text) {
            if (text == null) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> values = params.get(name);
                if (values == null) params.put(name, values = new ArrayList<>());
                values.add(value);
            }
        }

        private String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return text;
            }
        }

        String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        String get(String name, String fallback) {
            String value = get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        /** Values of name and name[], comma lists split, blanks dropped. */
        List<String> all(String name) {
            List<String> out = new ArrayList<>();
            for (String key : new String[]{name, name + "[]"}) {
                List<String> values = params.get(key);
                if (values == null) continue;
                for (String value : values) {
                    for (String part : value.split(",")) {
                        if (!part.trim().isEmpty()) out.add(part.trim());
                    }
                }
            }
            return out;
        }

        List<Integer> ints(String name) {
            List<Integer> out = new ArrayList<>();
            for (String value : all(name)) {
                try {
                    out.add(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    throw invalidParam(name);
                }
            }
            return out;
        }

        int intParam(String name, int fallback, int min, int max) {
            String value = get(name);
            if (value == null || value.trim().isEmpty()) return fallback;
            try {
                int n = Integer.parseInt(value.trim());
                if (n < min || n > max) throw invalidParam(name);
                return n;
            } catch (NumberFormatException e) {
                throw invalidParam(name);
            }
        }

        /** An ISO date such as 2020-01-31T10:00:00 (a zone suffix is ignored) or 2020-01-31. */
        LocalDateTime date(String name) {
            String value = get(name);
            if (value == null || value.trim().isEmpty()) return null;
            value = value.trim();
            try {
                if (value.length() == 10) return LocalDateTime.parse(value + "T00:00:00");
                return LocalDateTime.parse(value.substring(0, Math.min(19, value.length())));
            } catch (DateTimeParseException e) {
                throw invalidParam(name);
            }
        }

        /** The body as a JSON object (empty when there is none). */
        JsonObject json() {
            if (body.trim().isEmpty()) return new JsonObject();
            try {
                JsonElement e = gson.fromJson(body, JsonElement.class);
                if (e != null && e.isJsonObject()) return e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new ApiError(400, "rest_invalid_json", "Invalid JSON body passed.");
            }
            throw new ApiError(400, "rest_invalid_json", "Invalid JSON body passed.");
        }

        /** {login, password} from a Basic Authorization header, or null. */
        String[] basic() {
            if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) return null;
            try {
                String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }
}
