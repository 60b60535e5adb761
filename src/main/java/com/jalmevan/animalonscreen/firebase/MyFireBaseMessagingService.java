/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * StartActivity. onMessageReceived logs the sender and payload, reads the text and the target name
 * from the data map, and calls sendNotification unless the FastSave flag REMOVE_ADS is set.
 * sendNotification registers a channel on Android O and later, builds a one-shot tap intent
 * carrying the target name, and posts the notification under a random ID from getRandomInteger.
 * getNotificationIcon picks the small icon by platform version, and getBitmapfromUrl downloads and
 * decodes an image from a URL.
 */
package com.jalmevan.animalonscreen.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.animalonscreen.R;
import com.jalmevan.animalonscreen.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessageService";
    /**
     * Set on each message to the decoded launcher icon and passed on as the large icon.
     */
    Bitmap bitmap;
    String channel_id;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        //Check if the message contains data
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        //Check if the message contains a notification
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Keys absent from the data map give null, and those nulls are still passed on as the body
        // text and the target extra.
        String message = remoteMessage.getData().get("message");
        String imageUri = remoteMessage.getData().get("image");
        String anotherActivity= remoteMessage.getData().get("AnotherActivity");

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            // FastSave is initialised with the application context before the flag is read;
            // REMOVE_ADS defaults to false, so notifications are shown unless it was stored as
            // true.
            FastSave.init(getApplicationContext());
            if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                sendNotification(message, bitmap,anotherActivity);
            }

        } catch(Exception  e) {
            e.printStackTrace();
            Log.e("Notification:", "App Crash!");
        }


    }


    //Display the notification
    private void sendNotification(String messageBody, Bitmap bitmap, String anotherActivity) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Calling createNotificationChannel with an id that already exists does not create a
            // second channel, so repeating this on every message keeps one channel.
            channel_id = "id_product";
            NotificationChannel notificationChannel = new NotificationChannel(channel_id,
                    "Product",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            notificationChannel
                    .setDescription("Notifications regarding our products");
            notificationChannel.enableLights(true);
            notificationChannel
                    .setLightColor(Color.RED);
            mNotificationManager
                    .createNotificationChannel(notificationChannel);
            notificationBuilder
                    .setChannelId(channel_id);
        }

        Intent intent = new Intent(MyFireBaseMessagingService.this, StartActivity.class);
        // With CLEAR_TOP, if StartActivity is already in the task, the activities above it are
        // closed and it receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", anotherActivity);
        // FLAG_ONE_SHOT lets this pending intent fire only once. The notification id is its request
        // code, so each notification keeps its own extras and tapping one leaves the others working.
        int notificationId = getRandomInteger(1000,0);
        PendingIntent contentIntent
                = PendingIntent.getActivity(this, notificationId /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationIcon = getNotificationIcon();

        NotificationCompat.Builder mBuilder = notificationBuilder
                .setLargeIcon(bitmap)
                .setSmallIcon(notificationIcon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setSound(notificationSoundURI)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId /* ID of notification */, mBuilder.build());
    }
    //generate random notification integer ID
    public int getRandomInteger(int maximum, int minimum){
        return ((int) (Math.random()*(maximum - minimum))) + minimum;
    }
    /**
     * On Lollipop and later the dedicated status icon is used instead of the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_state_notify : R.mipmap.ic_launcher;
    }

    //To get a Bitmap image from the URL received
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            return BitmapFactory.decodeStream(connection.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
