/*
 * Lets JavaScript call hideLaunchImage, which asks the application singleton to make
 * MainActivity's hidden content view visible again.
 */
package com.fensania;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class LaunchImageModule extends ReactContextBaseJavaModule {
  public LaunchImageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "LaunchImageModule";
  }
  @ReactMethod
  public void hideLaunchImage() {
    // Relies on MainApplication.onCreate having set the singleton.
    MainApplication application = MainApplication.getInstance();
    application.removeLaunchImage();
  }
}
