/*
 * Runs BackstageService against a MockWebServer websocket and checks that pushed messages become
 * notifications that open MainActivity. The listener plays the push server: it keeps the sockets
 * that open, records text from the app and answers a close. Notifications are posted off the test
 * thread, so the test polls for them.
 */
package com.fensania;

import static com.fensania.LaunchExample.bindBackstageService;
import static com.fensania.LaunchExample.module;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackstageServiceTest {

  /**
   * Builds a push message such as
   * {"path":"/notification","param":{"title":"First","content":"one"}}; the values go in
   * unescaped.
   */
  private static String notification(String title, String content) {
    return "{\"path\":\"/notification\",\"param\":{\"title\":\"" + title + "\",\"content\":\""
        + content + "\"}}";
  }

  @Test
  public void messagesOverTheWebsocketPostNotifications() throws Exception {
    final LinkedBlockingQueue<WebSocket> sockets = new LinkedBlockingQueue<>();
    final CountDownLatch closed = new CountDownLatch(1);
    final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    WebSocketListener listener = new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        sockets.add(webSocket);
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        received.add(text);
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        // Closing back completes the close handshake, so the app's side sees its socket closed.
        webSocket.close(code, null);
        closed.countDown();
      }
    };
    MockWebServer server = new MockWebServer();
    // Two upgrades are queued: one for the first connection and one for the reconnect at the end.
    server.enqueue(new MockResponse().withWebSocketUpgrade(listener));
    server.enqueue(new MockResponse().withWebSocketUpgrade(listener));
    String url = server.url("/push").toString().replace("http:", "ws:");

    // This start comes before bindBackstageService, so its activity can't bind and must open no
    // connection; the request count of 1 after the stop checks that.
    Robolectric.buildActivity(MainActivity.class).setup();
    module(FecUtilModule.class).startBackstageService(url);
    bindBackstageService();
    Robolectric.buildActivity(MainActivity.class).setup();
    module(FecUtilModule.class).startBackstageService(url);
    // The connection must carry the app's session cookie as a header.
    assertEquals("session=abcd", server.takeRequest().getHeader("Cookie"));
    WebSocket socket = sockets.poll(5, SECONDS);
    socket.send(notification("First", "one"));
    // A text that is not JSON must be skipped without stopping the message after it.
    socket.send("not json");
    socket.send(notification("Second", "two"));

    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Up to 100 waits of 50 ms each, five seconds in all, until two notifications are posted.
    for (int i = 0; i < 100 && shadowOf(notifications).size() < 2; i++) {
      Thread.sleep(50);
    }
    List<String> shown = new ArrayList<>();
    for (Notification posted : shadowOf(notifications).getAllNotifications()) {
      shown.add(posted.extras.getString(Notification.EXTRA_TITLE) + ": "
          + posted.extras.getString(Notification.EXTRA_TEXT));
      assertEquals(MainActivity.class.getName(),
          shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
    assertEquals(Arrays.asList("First: one", "Second: two"), shown);

    module(FecUtilModule.class).stopBackstageService();
    assertTrue(closed.await(5, SECONDS));
    assertEquals(1, server.getRequestCount());

    // Connecting again after a disconnect keeps the new socket alive with "#" every 30 seconds.
    module(FecUtilModule.class).startBackstageService(url);
    // Forty seconds leaves room over the thirty-second interval.
    assertEquals("#", received.poll(40, SECONDS));
    server.shutdown();
  }
}
