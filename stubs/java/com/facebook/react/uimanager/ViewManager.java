// Stand-in for React Native's ViewManager (com.facebook.react.uimanager): no React Native host runs here.
// It keeps the members the app's managers override, plus the host's two entry points: createView, and
// updateProperties, which hands each prop to the manager's @ReactProp setter of that name.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    /**
     * Props in the map's order; a prop no setter declares is skipped, as the host does.
     */
    public void updateProperties(T view, Map<String, Object> props) {
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method method : getClass().getMethods()) {
                ReactProp annotation = method.getAnnotation(ReactProp.class);
                if (annotation == null || !annotation.name().equals(prop.getKey())) {
                    continue;
                }
                try {
                    method.invoke(this, view, convert(prop.getValue(), method.getParameterTypes()[1]));
                } catch (Exception e) {
                    throw new RuntimeException("prop " + prop.getKey(), e);
                }
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == int.class || type == Integer.class) return number.intValue();
        }
        return value;
    }
}
