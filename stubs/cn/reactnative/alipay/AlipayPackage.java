// Stand-in for the React Native plug-in package of Alipay payments.
// It compiles only against the real React Native: like the core package here, it has no modules.
package cn.reactnative.alipay;

import com.facebook.react.shell.MainReactPackage;

public class AlipayPackage extends MainReactPackage {
}
