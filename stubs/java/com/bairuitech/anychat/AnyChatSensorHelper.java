// Stand-in for AnyChat's AnyChatSensorHelper: the device sensors the SDK reads (here only the context is kept).
package com.bairuitech.anychat;

import android.content.Context;

public class AnyChatSensorHelper {
    public Context context;

    public void InitSensor(Context context) {
        this.context = context;
    }
}
