// Stand-in for React Native's ReactNativeHost: makes the application's React instance manager
// once, when first asked, from the bundle file and the packages.
package com.facebook.react;

import android.app.Application;

import java.util.List;

import javax.annotation.Nullable;

public abstract class ReactNativeHost {

  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager =
          new ReactInstanceManager(mApplication, getJSBundleFile(), getPackages());
    }
    return mReactInstanceManager;
  }

  /**
   * Never read in this stub; React Native's host hands it to the instance manager's builder.
   */
  protected abstract boolean getUseDeveloperSupport();

  /** Null loads the APK's bundled index.android.bundle. */
  protected @Nullable String getJSBundleFile() {
    return null;
  }

  protected abstract List<ReactPackage> getPackages();
}
