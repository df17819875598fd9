/*
 * A stand-in for the HttpProxyCacheServer of the AndroidVideoCache library
 * (com.danikula:videocache), written for this project. It has no local proxy: a media URL whose
 * file is already cached whole is handed back as a file URI, and any other URL is handed back
 * unchanged while its file is fetched into the cache in the background for the next time.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final String CACHE_DIR_NAME = "video-cache";
    private static final int TIMEOUT_MILLIS = 15000;

    private final File cacheDir;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** URLs queued or being fetched, so each one is downloaded at most once at a time. */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
    }

    /**
     * Returns the cached file's URI when the whole file is in the cache; otherwise returns url
     * itself and starts caching it in the background.
     */
    public String getProxyUrl(String url) {
        if (url == null) return null;
        File file = cacheFile(url);
        if (file.isFile() && file.length() > 0) {
            return Uri.fromFile(file).toString();
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            fetchInBackground(url, file);
        }
        return url;
    }

    private void fetchInBackground(final String url, final File file) {
        if (!pending.add(url)) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                } catch (IOException e) {
                    Log.d(TAG, "caching " + url + " failed: " + e.getMessage());
                } finally {
                    pending.remove(url);
                }
            }
        });
    }

    /**
     * Writes to a temporary file and renames it only after the body was read to the end, so a
     * file under its final name is always whole.
     */
    private void download(String url, File file) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File temp = new File(cacheDir, file.getName() + ".download");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            long expected = connection.getContentLength();
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                }
            } finally {
                out.close();
                in.close();
            }
            if ((expected >= 0 && written != expected) || written == 0) {
                throw new IOException("incomplete body: " + written + " of " + expected + " bytes");
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
        } finally {
            connection.disconnect();
            if (temp.exists()) temp.delete();
        }
    }

    private File cacheFile(String url) {
        String name = md5(url);
        String path = Uri.parse(url).getPath();
        if (path != null) {
            int slash = path.lastIndexOf('/');
            int dot = path.lastIndexOf('.');
            String extension = dot > slash ? path.substring(dot + 1) : "";
            if (extension.matches("[A-Za-z0-9]{1,4}")) {
                name += "." + extension;
            }
        }
        return new File(cacheDir, name);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
