/*
 * Exposes RCTAgoraView to React Native under the name "RCTAgora". It creates one view per instance
 * and forwards three props to it: a JSON string "data", plus the flags muteLocal and audioEnable.
 * It maps the "release" command to the view's destroy.
 */
package com.teltenia.agora.managers;

import com.alibaba.fastjson.JSON;
import com.teltenia.agora.views.RCTAgoraView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RCTAgoraManager extends SimpleViewManager<RCTAgoraView> {

    /**
     * Id the script side reaches by the name "release" through getCommandsMap; receiveCommand
     * matches on it.
     */
    private final static int COMMAND_RELEASE = 101;

    @Override
    public String getName() {
        return "RCTAgora";
    }

    @Override
    protected RCTAgoraView createViewInstance(ThemedReactContext reactContext) {
        return new RCTAgoraView(reactContext);
    }

    @ReactProp(name = "data")
    public void setData(RCTAgoraView view,String data){
        // fastjson parses the string into a JSONObject. Each new data value makes the view tear
        // down its engine and build a new one.
        view.initAgora(JSON.parseObject(data));
    }

    @ReactProp(name = "muteLocal")
    public void setMuteLocal(RCTAgoraView view,boolean value){
        view.setMuteLocal(value);
    }

    @ReactProp(name = "audioEnable")
    public void setAudioEnable(RCTAgoraView view,boolean value){
        view.setAudioEnable(value);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "release",COMMAND_RELEASE
        );
    }

    @Override
    public void receiveCommand(RCTAgoraView root,int commandId, ReadableArray args) {
        // Command ids other than release fall through with no effect.
        switch (commandId) {
            case COMMAND_RELEASE:
                root.destroy();
                break;
        }
    }
}
