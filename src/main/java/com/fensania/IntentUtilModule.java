/*
 * React Native module named IntentUtil that reports through a callback whether a package is
 * installed and whether an intent parsed from a URI string could be started from the current
 * activity.
 */
package com.fensania;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class IntentUtilModule extends ReactContextBaseJavaModule {

  public IntentUtilModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "IntentUtil";
  }

  @ReactMethod
  public void checkAppInstalled(String packageName, Callback callback){
    PackageManager manager = getCurrentActivity().getPackageManager();
    boolean installed = false;
    try {
      // The lookup throws NameNotFoundException for an unknown package, so reaching the next line
      // means installed. The flag also matches packages removed with their data kept.
      manager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // The callback is optional; with null the answer is simply not reported.
    if (callback != null) {
      callback.invoke(installed);
    }
  }

  @ReactMethod
  public void startApp(String url, String data, Callback callback){
    boolean isStart = false;
    try {
      // Any exception from parsing the URI or starting the activity leaves isStart false.
      Intent i = Intent.getIntent(url);
      getCurrentActivity().startActivity(i);
      isStart = true;
    } catch (Exception e) {
    }
    if (callback != null) {
      callback.invoke(isStart);
    }
  }
}
