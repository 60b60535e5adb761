/*
 * Robolectric tests of MyFireBaseMessagingService. Each delivery starts the service with an intent
 * carrying from, message and AnotherActivity extras, then reads the posted notifications from the
 * shadow NotificationManager. The tests check the notification text and its tap intent to
 * StartActivity, and that a later message's notification carries its own extras. They also check
 * that nothing is posted once REMOVE_ADS is set, and that getBitmapfromUrl decodes an image served
 * over loopback HTTP but returns null when the port refuses the connection.
 */
package com.jalmevan.animalonscreen.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.appizona.yehiahd.fastsave.FastSave;
import com.jalmevan.animalonscreen.StartActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {

    /**
     * Returns every notification the manager holds, not just this delivery's. After two
     * deliveries, the list may still include the first one.
     */
    private static List<Notification> deliver(String message, String anotherActivity) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyFireBaseMessagingService.class)
                .putExtra("from", "sender").putExtra("message", message).putExtra("AnotherActivity", anotherActivity);
        // Creates the service and passes the push intent to onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(MyFireBaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void messagePostsANotificationThatOpensStart() {
        List<Notification> posted = deliver("A new animal is here", "list");

        assertEquals(1, posted.size());
        assertEquals("A new animal is here", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent keeps the AnotherActivity extra, so StartActivity receives the value the
        // push carried.
        assertEquals("list", tap.getStringExtra("AnotherActivity"));
    }

    @Test
    public void aSecondMessageOpensStartWithItsOwnExtras() {
        deliver("Tiger", "tiger");
        Set<String> opened = new HashSet<>();
        for (Notification notification : deliver("Shark", "shark")) {
            // A set is used because the first notification may be kept or replaced, depending on
            // the ids and PendingIntent flags the service uses.
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("AnotherActivity"));
        }
        // Only requires "shark" to be present, so the test passes whether the second message
        // replaced the first or was posted alongside it.
        assertTrue(opened.contains("shark"));
    }

    @Test
    public void noNotificationOnceAdsAreRemoved() {
        // With REMOVE_ADS true, the service posts no notification at all.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

        assertTrue(deliver("A new animal is here", "list").isEmpty());
    }

    @Test
    public void bitmapComesFromTheServedImageAndNullWhereNothingListens() throws Exception {
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/fish.png"));
        // Port 0 binds any free loopback port; the real port is read back through getAddress when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/fish.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        try {
            Bitmap bitmap = service.getBitmapfromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/fish.png");
            // fish.png is 64 by 64 pixels, so matching dimensions show the served bytes were
            // decoded whole.
            assertEquals(64, bitmap.getWidth());
            assertEquals(64, bitmap.getHeight());
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding and then closing a socket yields a port with no listener, so the request below
        // is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A refused connection makes getBitmapfromUrl return null instead of throwing.
        assertNull(service.getBitmapfromUrl("http://127.0.0.1:" + closedPort + "/fish.png"));
    }
}
