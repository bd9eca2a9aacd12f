// Stand-in for the React Native plug-in package of WeChat sign-in, sharing and payments.
// It compiles only against the real React Native: like the core package here, it has no modules.
package cn.reactnative.modules.wx;

import com.facebook.react.shell.MainReactPackage;

public class WeChatPackage extends MainReactPackage {
}
