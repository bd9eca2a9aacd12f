// Stand-in for the React Native plug-in package of the date and time picker.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.keyee.datetime;

import android.app.Activity;

import com.facebook.react.shell.MainReactPackage;

public class RCTDateTimePickerPackage extends MainReactPackage {

  public RCTDateTimePickerPackage(Activity activity) {
  }
}
