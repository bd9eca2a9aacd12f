// Stand-in for the React Native plug-in package of the camera and gallery image picker.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
