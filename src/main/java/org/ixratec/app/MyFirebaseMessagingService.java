/*
 * Turns incoming Firebase Cloud Messaging messages that carry both a notification and a data
 * payload into a local notification. The data's "target" value chooses where a tap leads. With
 * "activity", the tap opens SplashScreenActivity, and the intent carries the target, id, post type
 * and button text extras only for music, video or album posts. With "url", the tap opens a browser
 * chooser for the given url. A missing or unknown target, or an activity target without post_type,
 * posts nothing. sendNotification posts on App's default channel under one fixed id, so each new
 * notification replaces the previous one.
 */
package org.ixratec.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.ixratec.app.view.activity.SplashScreenActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * The extras reuse these same key names, so the opened activity reads them under the names the
     * payload used.
     */
    private static final String KEY_TARGET_TYPE = "target";
    private static final String KEY_POST_TYPE = "post_type";
    private static final String KEY_POST_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_BUTTON_TEXT = "btn_text";

    private static final String VALUE_TARGET_TYPE_ACTIVITY = "activity";
    private static final String VALUE_TARGET_TYPE_URL = "url";
    private static final String VALUE_TYPE_MUSIC = "music";
    private static final String VALUE_TYPE_VIDEO = "video";
    private static final String VALUE_TYPE_ALBUM = "album";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with both a notification and a data payload are handled.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> map = remoteMessage.getData();
                Log.d(TAG, "KEY_POST_TYPE: " + map.get(KEY_POST_TYPE));

                if (map.get(KEY_TARGET_TYPE) != null) {
                    // The null check above is required because a switch on a null String throws
                    // NullPointerException.
                    switch (map.get(KEY_TARGET_TYPE)) {
                        case VALUE_TARGET_TYPE_ACTIVITY:
                            if (map.get(KEY_POST_TYPE) != null) {
                                switch (map.get(KEY_POST_TYPE)) {
                                    case VALUE_TYPE_MUSIC:
                                    case VALUE_TYPE_VIDEO:
                                    case VALUE_TYPE_ALBUM:
                                        // Music, video and album posts share this branch and get
                                        // identical extras.
                                        Intent intent = new Intent(this, SplashScreenActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        //pass extras.
                                        intent.putExtra(KEY_TARGET_TYPE, map.get(KEY_TARGET_TYPE));
                                        intent.putExtra(KEY_POST_ID, map.get(KEY_POST_ID));
                                        intent.putExtra(KEY_POST_TYPE, map.get(KEY_POST_TYPE));
                                        intent.putExtra(KEY_BUTTON_TEXT, map.get(KEY_BUTTON_TEXT));
                                        sendNotification(remoteMessage.getNotification(), intent);
                                        break;
                                    default:
                                        // Any other post type still produces a notification, but
                                        // its intent carries no extras.
                                        sendNotification(remoteMessage.getNotification(),
                                                new Intent(this, SplashScreenActivity.class));
                                        break;
                                }
                            }

                            break;
                        case VALUE_TARGET_TYPE_URL:
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(map.get(KEY_URL)));
                            // Wrapping the view intent in a chooser asks the user to pick an app
                            // to open the url, titled by the given text.
                            intent = Intent.createChooser(intent, "select a browser: ");
                            sendNotification(remoteMessage.getNotification(), intent);
                            break;
                        default:

                            break;
                    }
                }
            }

        }


    }


    private void sendNotification(RemoteMessage.Notification notification, Intent intent) {
        // CLEAR_TOP is added to every content intent, including the chooser and the extra-less
        // splash intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is always 0, and FLAG_ONE_SHOT lets the pending intent fire only once.
        // FLAG_UPDATE_CURRENT gives a pending intent still waiting for its tap this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The device's default notification sound is attached through setSound.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, App.DEFAULT_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_action_logo)
                        .setColor(getResources().getColor(R.color.colorAccent))
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because this id never changes, each posted message replaces the one still showing
        // instead of adding a new entry.
        notificationManager.notify(112 /* ID of notification */, notificationBuilder.build());
    }
}
