// Stand-in for React Native's DeviceEventManagerModule: its emitter's events are what the
// stand-in's ReactContext logs (tag RCTDeviceEventEmitter).
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {

  public interface RCTDeviceEventEmitter {

    void emit(String eventName, Object data);
  }
}
