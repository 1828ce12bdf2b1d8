// Stand-in for AnyChat's AnyChatCameraHelper: the local camera; as a SurfaceHolder.Callback it previews on
// the surface it is added to. It records the chosen camera and whether a preview surface exists.
package com.bairuitech.anychat;

import android.content.Context;
import android.view.SurfaceHolder;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    public Context context;
    /** Camera chosen by SelectVideoCapture, -1 none. */
    public int capture = -1;
    public boolean previewing;

    public void SetContext(Context context) {
        this.context = context;
    }

    public void SelectVideoCapture(int index) {
        capture = index;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        previewing = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        previewing = false;
    }
}
