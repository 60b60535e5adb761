/*
 * Runs a foreground service that draws a chosen animated animal over other apps in a full-screen,
 * untouchable overlay window. onCreate reads the screen size and builds the ongoing notification
 * once. Each onStartCommand reads position, rotation, view size, scale and delay from the intent,
 * goes foreground, replaces any existing overlay, sizes the container against the screen edge
 * given by the rotation, and schedules the animal load after the delay. onDestroy removes the
 * overlay, and onTaskRemoved restarts the service with the current settings so the overlay is
 * rebuilt after the app's task is removed.
 */
package com.jalmevan.animalonscreen.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jalmevan.animalonscreen.R;
import com.jalmevan.animalonscreen.SplashActivity;
import com.github.rongi.rotate_layout.layout.RotateLayout;

public class ScreenBackgroundService extends Service {
    public static final String PARAM_CLOSE_SERVICE = "PARAM_CLOSE_SERVICE";
    public static final String PARAM_POSITION = "PARAM_POSITION";
    public static final String PARAM_ROTATION = "PARAM_ROTATION";
    public static final String PARAM_SIZE = "PARAM_SIZE";
    public static final String PARAM_START_TIME = "PARAM_START_TIME";
    public static final String PARAM_VIEW_HEIGHT = "PARAM_VIEW_HEIGHT";
    public static final String PARAM_VIEW_WIDTH = "PARAM_VIEW_WIDTH";
    /**
     * Fixed ID for the foreground notification, so every startForeground call reuses the same
     * notification.
     */
    public static final int NOTIFY_ID = 1453123;
    private WindowManager mWindowManager;
    private ViewGroup viewGroup;
    /**
     * Settings from the last start intent; onTaskRemoved copies them into the restart intent.
     */
    private int gifRotation = 0;
    private float gifSize = 1;
    private int startTime = 0;
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * Screen size captured once in onCreate and used for every layout computation.
     */
    private int screenWidth;
    private int screenHeight;

    private Notification notification;
    /**
     * Never set to false in this class, so each start also puts the service in the foreground.
     */
    private boolean showNotification = true;
    private int position;
    String channel_id;
    ImageView gif;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        // Tapping the notification opens SplashActivity with PARAM_CLOSE_SERVICE set to "Close" in
        // its extras.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_CLOSE_SERVICE, "Close");
        notificationIntent.putExtras(bundle);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The messaging service uses the same channel id "id_product" with default importance;
        // whichever creates the channel first fixes its importance, since later creates do not
        // change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel_id = "id_product";
            NotificationChannel notificationChannel = new NotificationChannel(channel_id,
                    "Product",
                    NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            notificationChannel
                    .setDescription("Notifications regarding our products");
            notificationChannel.enableLights(true);
            notificationChannel
                    .setLightColor(Color.WHITE);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager
                    .createNotificationChannel(notificationChannel);

            // The builder's channel argument is the package name, but setChannelId then replaces
            // it with "id_product".
            notification = new NotificationCompat.Builder(this,getPackageName())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.tap_here_to_stop_animation))
                    .setChannelId(channel_id)
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        }else  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            notification = new NotificationCompat.Builder(this,getPackageName())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.tap_here_to_stop_animation))
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
        }
    }

    /**
     * Missing extras fall back to defaults: position 0, rotation 0, width and height 0, scale 1
     * and no delay.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.position = intent.getIntExtra(PARAM_POSITION, 0);
        this.gifRotation = intent.getIntExtra(PARAM_ROTATION, 0);
        this.viewWidth = intent.getIntExtra(PARAM_VIEW_WIDTH, 0);
        this.viewHeight = intent.getIntExtra(PARAM_VIEW_HEIGHT, 0);
        this.gifSize = intent.getFloatExtra(PARAM_SIZE, 1.0f);
        this.startTime = intent.getIntExtra(PARAM_START_TIME, 0);
        if (showNotification)
            startForeground(NOTIFY_ID, notification);
        this.mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A start while running replaces the overlay that is on screen.
        if (this.viewGroup != null)
            this.mWindowManager.removeView(this.viewGroup);
        this.viewGroup = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.service_overlay, null, false);
        gif = this.viewGroup.findViewById(R.id.progressBar);
        RotateLayout rotateLayout = this.viewGroup.findViewById(R.id.layout_rotate);
        RotateLayout toolbar = this.viewGroup.findViewById(R.id.toolbarMain);
        // The angle goes to layout_rotate, while the switch below sizes and anchors toolbarMain.
        rotateLayout.setAngle(gifRotation);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // Only 0, 90, 180 and 270 are handled; any other angle leaves toolbarMain with its
        // layout-file parameters. Each case needs a non-zero viewWidth, because the int division
        // by it throws ArithmeticException on zero.
        switch (this.gifRotation) {
            case 0:
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.width = this.screenWidth;
                // Full screen width, with height scaled by the view's aspect ratio and divided by
                // gifSize; the first division is integer. For screenWidth 1080, viewHeight 300,
                // viewWidth 600 and gifSize 1.5: 1080*300/600 = 540, then 540/1.5 = 360.
                param.height = (int) (param.width * this.viewHeight / this.viewWidth / this.gifSize);
                toolbar.setLayoutParams(param);
                break;
            case 90:
                param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                // Full screen height; the width is the aspect-scaled height minus (screenHeight/2
                // - screenHeight/14), then divided by gifSize. For screenHeight 1400, viewHeight
                // 300, viewWidth 600 and gifSize 1: 300*1400/600 = 700, then 700 - (700 - 100) =
                // 100.
                param.width = (int) ((this.viewHeight * this.screenHeight / this.viewWidth - (this.screenHeight / 2 - this.screenHeight / 14)) / this.gifSize);
                param.height = this.screenHeight;
                toolbar.setLayoutParams(param);
                break;
            case 180:
                // Same size as rotation 0, pinned to the top edge instead of the bottom.
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                param.width = this.screenWidth;
                param.height = (int) (param.width * this.viewHeight / this.viewWidth / this.gifSize);
                toolbar.setLayoutParams(param);
                break;
            case 270:
                // Same size as rotation 90, pinned to the left edge.
                param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                param.width = (int) ((this.viewHeight * this.screenHeight / this.viewWidth - (this.screenHeight / 2 - this.screenHeight / 14)) / this.gifSize);
                param.height = this.screenHeight;
                toolbar.setLayoutParams(param);
                break;
        }
        // The Handler is created on the main thread that runs onStartCommand, and the delay is
        // startTime seconds; for startTime 3 the animal loads after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Positions 0 to 9 each select one animated drawable; any other position leaves
                // the image empty.
                if (position==0){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.tiger).into(gif);
                }else if (position==1){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.rabbit).into(gif);
                }
                else if (position==2){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.parrot).into(gif);
                }
                else if (position==3){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.fish).into(gif);
                }
                else if (position==4){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.elephant).into(gif);
                }
                else if (position==5){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.cheetah).into(gif);
                }
                else if (position==6){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.cat).into(gif);
                }
                else if (position==7){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.birds).into(gif);
                }
                else if (position==8){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.bear).into(gif);
                }
                else if (position==9){
                    Glide.with(ScreenBackgroundService.this).load(R.drawable.shark).into(gif);
                }
            }
        }, this.startTime * 1000);
        // Each start inflates and adds a new full-screen overlay in place of the previous one, and
        // onDestroy removes it. The window type changes at Android O.
        this.mWindowManager.addView(this.viewGroup, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT));
        // If the process is killed, the system restarts the service and redelivers the last start
        // intent, so the same settings are restored.
        return START_REDELIVER_INTENT;
    }

    public void onDestroy() {
        super.onDestroy();
        // The null check covers a service destroyed before any start added an overlay.
        if (this.viewGroup != null) {
            this.mWindowManager.removeView(this.viewGroup);
        }
    }

    /**
     * Stopping runs onDestroy, which removes the overlay; no intent extras are needed.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenBackgroundService.class));
    }

    /**
     * Restarts with the current position, rotation, scale and view size; startTime is not copied,
     * so the restarted service loads the animal with no delay. stopService ends this instance,
     * whose onDestroy removes the overlay, and startService then brings it back with these extras.
     */
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent intent = new Intent(this, ScreenBackgroundService.class);
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_POSITION, this.position);
        bundle.putInt(PARAM_ROTATION, this.gifRotation);
        bundle.putFloat(PARAM_SIZE, this.gifSize);
        bundle.putInt(PARAM_VIEW_WIDTH, this.viewWidth);
        bundle.putInt(PARAM_VIEW_HEIGHT, this.viewHeight);
        intent.putExtras(bundle);
        stopService(intent);
        startService(intent);
    }
}
