// Stand-in for React Native's ReactRootView: the view of the JavaScript root, which keeps the
// launch options as the root's initial props.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {

  private Bundle mAppProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  /**
   * Only starts the context and logs; React Native also attaches this view.
   */
  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
      Bundle launchOptions) {
    mAppProperties = launchOptions;
    reactInstanceManager.createReactContextInBackground();
    Log.i("ReactNative", "Running application " + moduleName + " with props " + launchOptions);
  }

  public Bundle getAppProperties() {
    return mAppProperties;
  }
}
