// Stand-in for the React Native plug-in package of the file uploader.
// It compiles only against the real React Native: like the core package here, it has no modules.
package com.yoloci.fileupload;

import com.facebook.react.shell.MainReactPackage;

public class FileUploadPackage extends MainReactPackage {
}
