/*
 * Registers NetWorkInfoModule with React Native so JavaScript can reach it, building one new
 * module on the given context each call.
 */
package com.fensania;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public class NetWorkInfoPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new NetWorkInfoModule(reactContext));
  }
}
