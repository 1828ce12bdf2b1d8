// Stand-in for AnyChat's AnyChatVideoHelper: binds surfaces for remote users' video. It records which user
// each bound surface shows.
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AnyChatVideoHelper {
    private final List<SurfaceHolder> holders = new ArrayList<SurfaceHolder>();
    /** Bound surface index -> user id. */
    public final Map<Integer, Integer> users = new LinkedHashMap<Integer, Integer>();

    public int bindVideo(SurfaceHolder holder) {
        int index = holders.indexOf(holder);
        if (index < 0) {
            holders.add(holder);
            index = holders.size() - 1;
        }
        return index;
    }

    public void SetVideoUser(int index, int userId) {
        users.put(index, userId);
    }
}
