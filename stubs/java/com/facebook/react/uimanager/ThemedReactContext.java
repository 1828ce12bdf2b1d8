// Stand-in for React Native's ThemedReactContext: the context a host gives the views it creates.
// Here it only wraps an Android context (no React instance runs).
package com.facebook.react.uimanager;

import android.content.Context;
import android.content.ContextWrapper;

public class ThemedReactContext extends ContextWrapper {

    public ThemedReactContext(Context base) {
        super(base);
    }
}
