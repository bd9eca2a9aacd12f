// Stand-in for the React Native plug-in package of the camera's barcode scanner.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.eguma.barcodescanner;

import com.facebook.react.shell.MainReactPackage;

public class BarcodeScannerPackage extends MainReactPackage {
}
