// Stand-in for the React Native plug-in package of the linear gradient view.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.BV.LinearGradient;

import com.facebook.react.shell.MainReactPackage;

public class LinearGradientPackage extends MainReactPackage {
}
