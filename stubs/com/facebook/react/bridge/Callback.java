// Stand-in for React Native's Callback: hands a module's answer back to JavaScript.
package com.facebook.react.bridge;

public interface Callback {

  void invoke(Object... args);
}
