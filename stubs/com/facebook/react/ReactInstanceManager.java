// Stand-in for React Native's ReactInstanceManager. The real one starts a native JavaScript
// engine on the bundle; this one only logs the bundle it would load, and makes the React context
// with every package's native modules.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {

  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private String mJSBundleFile;
  private volatile ReactContext mCurrentReactContext;
  private Activity mCurrentActivity;

  ReactInstanceManager(Context applicationContext, String jsBundleFile,
      List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mJSBundleFile = jsBundleFile;
    mPackages = packages;
  }

  /**
   * Builds the context at once on the calling thread, unlike React Native, which builds it in the
   * background.
   */
  public void createReactContextInBackground() {
    if (mCurrentReactContext == null) {
      recreateReactContextInBackground();
    }
  }

  public void recreateReactContextInBackground() {
    Log.i("ReactNative", "Loading JS bundle "
        + (mJSBundleFile != null ? mJSBundleFile : "assets://index.android.bundle"));
    ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
    for (ReactPackage reactPackage : mPackages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        reactContext.addNativeModule(module);
      }
    }
    reactContext.onHostResume(mCurrentActivity);
    mCurrentReactContext = reactContext;
  }

  public ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    if (mCurrentReactContext != null) {
      mCurrentReactContext.onHostResume(activity);
    }
  }
}
