// Stand-in for React Native's WritableMap: the values of an event sent to JavaScript.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only ints and strings here, unlike React Native.
 */
public class WritableMap {

  private final Map<String, Object> mValues = new LinkedHashMap<>();

  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
