// Stand-in for React Native's ReactActivity: shows a ReactRootView started with the
// application's React instance manager and the launch options.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import javax.annotation.Nullable;

public abstract class ReactActivity extends Activity {

  protected abstract String getMainComponentName();

  protected @Nullable Bundle getLaunchOptions() {
    return null;
  }

  private ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ReactRootView rootView = new ReactRootView(this);
    rootView.startReactApplication(
        getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
    setContentView(rootView);
  }

  /**
   * Only resume reaches the instance manager here; React Native's ReactActivity also forwards
   * pause and destroy.
   */
  @Override
  protected void onResume() {
    super.onResume();
    getReactInstanceManager().onHostResume(this);
  }
}
