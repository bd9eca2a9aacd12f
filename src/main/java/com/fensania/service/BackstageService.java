/*
 * Keeps one WebSocket open to a server address that a bound client supplies, and turns
 * "/notification" messages from it into system notifications that open MainActivity. Clients drive
 * everything through the binder stub: connectRemoteServer replaces the socket when the address
 * changes, or reconnects when no socket is live, and disconnectRemoteServer tears it down. The
 * socket reference mWebSocket and the reconnect flag are shared by binder calls, listener
 * callbacks and one keepalive thread per connection, which stops once the socket it was started
 * for is no longer current. onCreate must run first because it fetches the NotificationManager
 * that notifications use.
 */
package com.fensania.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.codebutler.android_websockets.WebSocketClient;
import com.fensania.MainActivity;
import com.fensania.R;

import java.net.URI;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BackstageService extends Service {
    private static final String TAG="BackstageService";
    private boolean isStart = false;
    private NotificationManager notificationManager;
    /**
     * Sent as a Cookie header in the handshake of every connection this service opens.
     */
    private static final BasicNameValuePair[] HEADERS = new BasicNameValuePair[]{
        new BasicNameValuePair("Cookie","session=abcd")
    };
    private WebSocketClient mWebSocket;
    /**
     * Last address passed to connectWebsocket; connectRemoteServer compares new addresses against
     * it to decide whether to drop the current socket.
     */
    private String mHostAndToken;
    
    /**
     * Each notification takes the next id, so notifications stack as separate entries instead of
     * replacing one another.
     */
    private int msgId = 1;
    /**
     * Gates the keepalive loops: connectWebsocket sets it, and "/customeroffline" or
     * disconnectRemoteServer clears it.
     */
    private boolean reconnect = true;

    public BackstageService() {
        super();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    private void sendNotification(NotificationManager notificationManager, Context context, int icoRes, String contentTitle, String contentText){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icoRes);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent intent = new Intent(this, MainActivity.class);
        
        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent,
        // updated in place, that opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        notificationManager.notify(msgId++, builder.build());
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println(" onStartCommand()");
        isStart = true;
        // START_STICKY lets the system recreate the service after it is killed, but no socket is
        // opened until a client calls connectRemoteServer again.
        return START_STICKY;
    }

    public void onDestroy() {
        websocketDisconnect();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    private void connectWebsocket(String hostAndToken) throws RemoteException {
        mHostAndToken = hostAndToken;
        reconnect = true;
        mWebSocket = new WebSocketClient(URI.create(hostAndToken), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                System.out.println("onOpen.........");
                
                // keepalive: send "#" every 30 seconds while reconnect is enabled and this socket is current
                final WebSocketClient socket = mWebSocket;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while(reconnect && socket == mWebSocket){
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Checked again after the 30 s sleep, because disconnectRemoteServer
                            // may have set mWebSocket to null meanwhile; then nothing is sent and
                            // the loop ends.
                            if (socket == mWebSocket && socket.isConnected()) {
                                System.out.println("send keepalive packet.");
                                socket.send("#");
                            }
                        }
                    }
                }).start();
            }

            @Override
            public void onMessage(String message) {
                System.out.println(message);
                try {
                    // A reply that is not a JSON object, or has no "path", throws and is caught
                    // below, so such messages are logged and ignored.
                    JSONObject jo = (JSONObject) new JSONTokener(message).nextValue();
                    if ("/customeroffline".equals(jo.getString("path"))) {
                        // This only ends keepalive sending; the socket itself is left open.
                        reconnect = false;
                    }else if("/notification".equals(jo.getString("path"))){
                        // Both "title" and "content" are required; if either is missing, no
                        // notification is posted.
                        JSONObject jb = jo.getJSONObject("param");
                        String title = jb.getString("title");
                        String content = jb.getString("content");

                        sendNotification(notificationManager,BackstageService.this,R.mipmap.ic_launcher,title,content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(byte[] data) {

            }

            @Override
            public void onDisconnect(int code, String reason) {
                System.out.println("ws close code "+code+",reason "+reason );
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
            }
        },Arrays.asList(HEADERS));
        mWebSocket.connect();
    }

    private void websocketDisconnect(){
        // The reference is cleared even when the socket is not connected, so its keepalive thread
        // also stops.
        if (mWebSocket!=null && mWebSocket.isConnected()) {
            try {
                mWebSocket.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWebSocket = null;
    }

    private final IBackstageService.Stub mBinder = new IBackstageService.Stub() {
        @Override
        public void connectRemoteServer(String hostAndToken) throws RemoteException {
            // A new non-null address always forces a fresh socket. The same address only
            // reconnects when nothing is live, so two calls with one URL while connected do
            // nothing.
            if ( hostAndToken != null && ! hostAndToken.equals(mHostAndToken)) {
                websocketDisconnect();
                connectWebsocket(hostAndToken);
            } else if( mWebSocket == null || !mWebSocket.isConnected()){
                connectWebsocket(hostAndToken);
            }
        }

        @Override
        public void disconnectRemoteServer() throws RemoteException {
            // Cleared before disconnecting so the keepalive loops exit.
            reconnect = false;
            websocketDisconnect();
        }
    };
}
