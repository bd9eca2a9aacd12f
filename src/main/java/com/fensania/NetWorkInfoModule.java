/*
 * Gives JavaScript a callback query of the device's active network, read from the system
 * ConnectivityManager at each call.
 */
package com.fensania;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class NetWorkInfoModule extends ReactContextBaseJavaModule {

  public NetWorkInfoModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds the module by this name, so changing it breaks every call from JavaScript.
    return "NetWorkInfoModule";
  }

  /**
   * Answers whether the active network is connected and its type name (e.g. "WIFI"), or false and
   * null when there is no active network.
   */
  @ReactMethod
  public void getNetWorkInfo(Callback callback) {
    ConnectivityManager manager = (ConnectivityManager) getReactApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    if (info != null) {
      // Connected can be false for a network that is active but not yet connected; both values go
      // to the callback as its two arguments.
      callback.invoke(info.isConnected(), info.getTypeName());
    } else {
      callback.invoke(false, null);
    }
  }
}
