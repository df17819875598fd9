/*
 * Shows a download prompt for the track at the current playlist index in the local DataBase, with
 * its cover cropped to a circle, its name and singer, and its size on the button. Pressing
 * download hands the track's MP3 URL to Android's DownloadManager, saves to the public Downloads
 * directory and closes the dialog. The close icon only dismisses it.
 */
package org.ixratec.app.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.ixratec.app.R;
import org.ixratec.app.database.DataBase;
import org.ixratec.app.model.Music;

public class DialogMusicDownload extends Dialog implements View.OnClickListener {

    private Activity activity;

    public DialogMusicDownload(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_music_download);
        DataBase dataBase = new DataBase(activity);
        // An index outside the list makes get() throw here, before any view is set up.
        final Music music = dataBase.getCurrentPlaylistMusics().get(dataBase.getCurrentPlaylistIndex());
        Button btnDownload = findViewById(R.id.btn_dialog_download);
        ImageView imageView = findViewById(R.id.iv_dialog_download_image);
        ImageView icon_close = findViewById(R.id.icon_dialog_close);
        TextView musicInfo = findViewById(R.id.tv_dialog_music_info);
        icon_close.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        // The label ends with the track's size value followed by MB.
        btnDownload.setText("دانلود آهنگ (" + music.getmMusicSize() + "MB)");
        Picasso.get().load(music.getmMusicCoverUrl()).transform(new CropCircleTransformation()).into(imageView);
        musicInfo.setText(music.getmMusicName() + " - " + music.getmMusicSinger());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_dialog_download:
                DataBase dataBase = new DataBase(getContext());
                // Looks the track up again at click time, so if the current index changed while
                // the dialog was open, the newer track is downloaded.
                Music music = dataBase.getCurrentPlaylistMusics().get(dataBase.getCurrentPlaylistIndex());
                String title = music.getmMusicName();
                String fileTitle = music.getmMusicNameEn();
                String mp3Url = music.getmMusicMp3Url();
                CustomToast customToast = new CustomToast(getContext());
                customToast.startDownloadMusicToast(title, music.getmMusicCoverUrl());
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mp3Url));
                // Both mobile data and Wi-Fi are allowed, so the download doesn't wait for one
                // network type.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setTitle("دانلود آهنگ");
                request.setDescription("در حال دانلود: " + title);
                request.allowScanningByMediaScanner();
                // The system notification stays visible while downloading and after it finishes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file name is the English track name, a fixed tag, the current time in
                // milliseconds and .mp3; the timestamp keeps repeat downloads of one track from
                // having the same name.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileTitle + " [musicapp.example] " + System.currentTimeMillis() + ".mp3");
                DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // DownloadManager runs as a system service, so dismissing the dialog right after
                // enqueue doesn't cancel the download.
                manager.enqueue(request);
                dismiss();
                break;
            case R.id.icon_dialog_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
