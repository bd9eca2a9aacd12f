// Stand-in for the React Native plug-in package of WebRTC audio and video calls.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.oney.WebRTCModule;

import com.facebook.react.shell.MainReactPackage;

public class WebRTCModulePackage extends MainReactPackage {
}
