/*
 * Exposes the video-chat view to React as RCTAnyChat and forwards its props and one command to it.
 * The data prop arrives as a JSON string and is parsed into an object that starts a session on the
 * view. muteLocal and audioEnable pass straight through, and the release command ends the session.
 */
package com.teltenia.anychat.managers;

import com.alibaba.fastjson.JSON;
import com.teltenia.anychat.views.RCTAnyChatView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RCTAnyChatManager extends SimpleViewManager<RCTAnyChatView> {
    private static final int COMMAND_RELEASE = 101;

    @Override
    public String getName() {
        return "RCTAnyChat";
    }

    @Override
    protected RCTAnyChatView createViewInstance(ThemedReactContext reactContext) {
        return new RCTAnyChatView(reactContext);
    }

    @ReactProp(name = "data")
    public void setData(RCTAnyChatView view, String data) {
        // Each new data value restarts the session, because initAnyChat destroys the current one
        // before it starts another.
        view.initAnyChat(JSON.parseObject(data));
    }

    @ReactProp(name = "muteLocal")
    public void setMuteLocal(RCTAnyChatView view, boolean muteLocal) {
        view.setMuteLocal(muteLocal);
    }

    @ReactProp(name = "audioEnable")
    public void setAudioEnable(RCTAnyChatView view, boolean audioEnable) {
        view.setAudioEnable(audioEnable);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "release", COMMAND_RELEASE);
    }

    @Override
    public void receiveCommand(RCTAnyChatView root, int commandId, ReadableArray args) {
        // Only id 101 (release) is handled; any other id falls through the switch and does
        // nothing.
        switch (commandId) {
            case COMMAND_RELEASE:
                root.destroy();
                break;
        }
    }
}
