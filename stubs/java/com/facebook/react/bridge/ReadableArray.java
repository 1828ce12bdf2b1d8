// Stand-in for React Native's ReadableArray: the arguments of a command sent from JS.
package com.facebook.react.bridge;

public interface ReadableArray {

    String getString(int index);

    double getDouble(int index);
}
