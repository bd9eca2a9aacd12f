// Stand-in for React Native's JSBundleLoader: the stand-in's ReactInstanceManager takes its bundle
// file by name, so this only lets SplashActivity's branch for the other manager compile.
package com.facebook.react.cxxbridge;

import android.content.Context;

public class JSBundleLoader {

  /**
   * Ignores both arguments, unlike React Native's.
   */
  public static JSBundleLoader createFileLoader(Context context, String fileName) {
    return new JSBundleLoader();
  }
}
