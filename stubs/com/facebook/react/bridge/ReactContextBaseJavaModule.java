// Stand-in for React Native's ReactContextBaseJavaModule: a native module bound to its context.
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

import javax.annotation.Nullable;

public abstract class ReactContextBaseJavaModule implements NativeModule {

  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  /** The values JavaScript reads from the module as constants. */
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }

  protected final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected final @Nullable Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }
}
