/*
 * Exposes a painting view to React as RCTPaint. The props set the paint height and replace the
 * whole drawing from a JSON array string. Two commands, addPaintData and setTop, either append one
 * parsed JSON object or set the view's top, and each reads its value from the first command
 * argument.
 */
package com.teltenia.paintview.managers;

import com.alibaba.fastjson.JSON;
import com.teltenia.paintview.views.RCTPaintView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RCTPaintManager extends SimpleViewManager<RCTPaintView> {
    private static final int COMMAND_ADD_PAINT_DATA = 101;
    private static final int COMMAND_SET_TOP = 102;

    @Override
    public String getName() {
        return "RCTPaint";
    }

    @Override
    protected RCTPaintView createViewInstance(ThemedReactContext reactContext) {
        return new RCTPaintView(reactContext);
    }

    @ReactProp(name = "paintHeight")
    public void setPaintHeight(RCTPaintView view, float paintHeight) {
        view.setPaintHeight(paintHeight);
    }

    @ReactProp(name = "paintData")
    public void setPaintData(RCTPaintView view, String paintData) {
        try {
            // If the string fails to parse as a JSON array, null is passed to the view instead of
            // letting the exception escape.
            view.setPaintData(JSON.parseArray(paintData));
        } catch (Exception e) {
            view.setPaintData(null);
        }
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "addPaintData", COMMAND_ADD_PAINT_DATA,
                "setTop", COMMAND_SET_TOP);
    }

    @Override
    public void receiveCommand(RCTPaintView root, int commandId, ReadableArray args) {
        switch (commandId) {
            case COMMAND_ADD_PAINT_DATA:
                // Null args skip the command. A string in args[0] that fails to parse, or any
                // exception from the view, is printed and the command is dropped.
                if (args != null)
                    try {
                        root.addPaintData(JSON.parseObject(args.getString(0)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            case COMMAND_SET_TOP:
                if (args != null)
                    root.setTop((float) args.getDouble(0));
                break;
        }
    }
}
