/*
 * Exposes to JavaScript, under the name UpdateModule, the hash that UpdateContext records. It
 * reads the preferences again on every getConstants call, so each call reflects the latest
 * switchVersion.
 */
package com.jallefen.module.update;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells JavaScript the downloaded bundle version in use: currentVersion, null on the APK's bundle.
 */
public class UpdateModule extends ReactContextBaseJavaModule {

  public UpdateModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "UpdateModule";
  }

  @Override
  public Map<String, Object> getConstants() {
    Map<String, Object> constants = new HashMap<>();
    constants.put("currentVersion", UpdateContext.getCurrentVersion(getReactApplicationContext()));
    return constants;
  }
}
