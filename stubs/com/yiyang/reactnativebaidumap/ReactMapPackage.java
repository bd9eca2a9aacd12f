// Stand-in for the React Native plug-in package of Baidu maps.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.yiyang.reactnativebaidumap;

import com.facebook.react.shell.MainReactPackage;

public class ReactMapPackage extends MainReactPackage {
}
