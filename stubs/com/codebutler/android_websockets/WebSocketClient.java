// Stand-in for codebutler's android-websockets client, which no registry serves: the same calls,
// handed on to okhttp3's WebSocket. Connected from open until closed or failed.
package com.codebutler.android_websockets;

import java.net.URI;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.apache.http.message.BasicNameValuePair;

public class WebSocketClient {

  public interface Listener {
    void onConnect();

    void onMessage(String message);

    void onMessage(byte[] data);

    void onDisconnect(int code, String reason);

    void onError(Exception error);
  }

  private final URI mURI;
  private final Listener mListener;
  private final List<BasicNameValuePair> mExtraHeaders;
  private WebSocket mSocket;
  private volatile boolean mConnected;

  public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
    mURI = uri;
    mListener = listener;
    mExtraHeaders = extraHeaders;
  }

  public void connect() {
    Request.Builder request = new Request.Builder().url(mURI.toString());
    for (BasicNameValuePair header : mExtraHeaders) {
      request.addHeader(header.getName(), header.getValue());
    }
    mSocket = new OkHttpClient().newWebSocket(request.build(), new WebSocketListener() {
      @Override
      public void onOpen(WebSocket webSocket, Response response) {
        mConnected = true;
        mListener.onConnect();
      }

      @Override
      public void onMessage(WebSocket webSocket, String text) {
        mListener.onMessage(text);
      }

      @Override
      public void onMessage(WebSocket webSocket, ByteString bytes) {
        mListener.onMessage(bytes.toByteArray());
      }

      @Override
      public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(code, null);
      }

      @Override
      public void onClosed(WebSocket webSocket, int code, String reason) {
        mConnected = false;
        mListener.onDisconnect(code, reason);
      }

      @Override
      public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        mConnected = false;
        mListener.onError(new Exception(t));
      }
    });
  }

  public boolean isConnected() {
    return mConnected;
  }

  public void send(String data) {
    mSocket.send(data);
  }

  public void disconnect() {
    mConnected = false;
    mSocket.close(1000, null);
  }
}
