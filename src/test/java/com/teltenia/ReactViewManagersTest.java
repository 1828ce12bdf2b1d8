/*
 * Plays a React Native host against four view managers under Robolectric: it creates each view,
 * hands it props as a plain map and sends commands by the ids from getCommandsMap(). It then reads
 * what the SDK classes recorded (RtcEngine.current, the AnyChatCoreSDK instance) or what the view
 * drew. AnyChatCoreSDK posts its session events to the main looper, so the tests idle it before
 * reading any result. getInstance keeps one static AnyChatCoreSDK, so its fields carry over
 * between tests unless InitSDK clears them. The paint tests lay views out at fixed sizes and
 * rasterize them into bitmaps.
 */
package com.teltenia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.scroll.ReactScrollView;
import com.teltenia.agora.managers.RCTAgoraManager;
import com.teltenia.agora.views.RCTAgoraView;
import com.teltenia.anychat.managers.RCTAnyChatManager;
import com.teltenia.anychat.views.RCTAnyChatView;
import com.teltenia.paintview.managers.RCTPaintManager;
import com.teltenia.paintview.managers.RCTScrollManager;
import com.teltenia.paintview.views.RCTPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import io.agora.rtc.RtcEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a React Native host does with each view manager: create its view, set its props, send its commands. */
@RunWith(RobolectricTestRunner.class)
public class ReactViewManagersTest {

    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own context
     * on the Robolectric application.
     */
    private final ThemedReactContext context = new ThemedReactContext(RuntimeEnvironment.getApplication());

    /**
     * Reads the arguments as key, value pairs into a LinkedHashMap that keeps their order:
     * props("muteLocal", true, "data", null) gives {muteLocal=true, data=null}. An odd count
     * throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> props(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Without this every size stays 0, so width checks fail and draw cannot make a bitmap.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void agoraJoinsTheRoomShowsBothUsersAndReleases() {
        RCTAgoraManager manager = new RCTAgoraManager();
        RCTAgoraView view = manager.createView(context);
        manager.updateProperties(view, props("muteLocal", false, "audioEnable", true,
                "data", "{status:'2',data:{uuid:'u-42',finalRoomId:'room-7'}}"));
        // Runs what is waiting on the main looper, so the engine the data prop leads to exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        RtcEngine engine = RtcEngine.current;
        // Reports a first remote frame of 640 by 480 from uid 7; the assertions below expect that
        // user's view in the big window.
        engine.handler.onFirstRemoteVideoDecoded(7, 640, 480, 0);
        layout(view, 1080, 1920);
        System.out.println("agora after props: " + engine);

        assertEquals("room-7", engine.channel);
        assertTrue(engine.videoEnabled && engine.audioEnabled && engine.previewing);
        ViewGroup big = (ViewGroup) view.findViewById(com.teltenia.agora.R.id.layout_big);
        ViewGroup small = (ViewGroup) view.findViewById(com.teltenia.agora.R.id.layout_small);
        assertSame(engine.localCanvas.view, small.getChildAt(0));
        assertSame(engine.remoteCanvases.get(7).view, big.getChildAt(0));
        // The small window is 432 of the 1080 pixel width, that is 40 percent.
        assertEquals(432, small.getWidth());
        // Clicking the small window swaps the two, so the local view moves into the big window.
        small.performClick();
        assertSame(engine.localCanvas.view, big.getChildAt(0));

        // Commands go by the integer id the manager maps "release" to; this one takes no
        // arguments.
        manager.receiveCommand(view, manager.getCommandsMap().get("release"), null);
        System.out.println("agora after release: " + engine);
        assertTrue(engine.left && engine.destroyed);
    }

    /**
     * The view is shown, hidden and clicked before any data prop has made an engine, and idleFor
     * runs tasks delayed up to a second; none of that may fail. After release, muteLocal true and
     * audioEnable false must leave the destroyed engine's flags as they were.
     */
    @Test
    public void agoraShownBeforeItsEngineAndPropsAfterReleaseLeaveTheEngineAlone() {
        RCTAgoraManager manager = new RCTAgoraManager();
        RCTAgoraView view = manager.createView(context);
        manager.updateProperties(view, props("muteLocal", false, "audioEnable", true));
        view.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(com.teltenia.agora.R.id.layout_small).performClick();

        manager.updateProperties(view, props("data", "{status:'2',data:{uuid:'u-42',finalRoomId:'room-7'}}"));
        shadowOf(Looper.getMainLooper()).idle();
        RtcEngine engine = RtcEngine.current;
        manager.receiveCommand(view, manager.getCommandsMap().get("release"), null);
        manager.updateProperties(view, props("muteLocal", true, "audioEnable", false));
        assertTrue(engine.destroyed && !engine.localAudioMuted && !engine.localVideoMuted && engine.audioEnabled);
    }

    @Test
    public void agoraUnmutedDuringACallPreviewsAndKeepsTheRemoteUser() {
        RCTAgoraManager manager = new RCTAgoraManager();
        RCTAgoraView view = manager.createView(context);
        manager.updateProperties(view, props("muteLocal", true, "audioEnable", true,
                "data", "{status:'2',data:{uuid:'u-42',finalRoomId:'room-7'}}"));
        shadowOf(Looper.getMainLooper()).idle();
        RtcEngine engine = RtcEngine.current;
        engine.handler.onFirstRemoteVideoDecoded(7, 640, 480, 0);
        manager.updateProperties(view, props("muteLocal", false));
        layout(view, 1080, 1920);

        assertTrue(engine.previewing && !engine.localVideoMuted);
        assertSame(engine.localCanvas.view, ((ViewGroup) view.findViewById(com.teltenia.agora.R.id.layout_small)).getChildAt(0));
        assertSame(engine.remoteCanvases.get(7).view, ((ViewGroup) view.findViewById(com.teltenia.agora.R.id.layout_big)).getChildAt(0));
    }

    /**
     * Visibility changes and a click arrive before any session exists, and then the data prop
     * starts one. After peer 7 enters, the local user is muted, unmuted, and then audio is
     * switched off, which must leave user 7's speak state at 0.
     */
    @Test
    public void anyChatShownBeforeItsSessionKeepsItsPeerOverMuteAndEndsOnClearedData() {
        RCTAnyChatManager manager = new RCTAnyChatManager();
        RCTAnyChatView view = manager.createView(context);
        manager.updateProperties(view, props("muteLocal", false, "audioEnable", true));
        view.setVisibility(View.INVISIBLE);
        view.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.findViewById(com.teltenia.anychat.R.id.layout_small).performClick();

        manager.updateProperties(view, props("data", "{status:'2',data:{userId:'42',finalRoomIdInt:'1001'}}"));
        shadowOf(Looper.getMainLooper()).idle();
        AnyChatCoreSDK core = AnyChatCoreSDK.getInstance(context);
        // remoteUserEnters only posts the room event, so the next idle is what delivers it to the
        // view.
        core.remoteUserEnters(7, "7_false");
        shadowOf(Looper.getMainLooper()).idle();
        manager.updateProperties(view, props("muteLocal", true));
        manager.updateProperties(view, props("muteLocal", false));
        manager.updateProperties(view, props("audioEnable", false));
        assertEquals(Integer.valueOf(0), core.speak.get(7));

        // A null value is kept by props(), and this null data must end the session: room left and
        // SDK released.
        manager.updateProperties(view, props("data", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(core.roomId == -1 && core.released);
    }

    @Test
    public void anyChatLogsInEntersTheRoomShowsAPeerAndReleases() {
        RCTAnyChatManager manager = new RCTAnyChatManager();
        RCTAnyChatView view = manager.createView(context);
        manager.updateProperties(view, props("muteLocal", false, "audioEnable", true,
                "data", "{status:'2',data:{userId:'42',finalRoomIdInt:'1001'}}"));
        shadowOf(Looper.getMainLooper()).idle();
        AnyChatCoreSDK core = AnyChatCoreSDK.getInstance(context);
        core.remoteUserEnters(7, "7_false");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("anychat after props: " + core);

        // The expected login name is the data's userId 42 followed by _false, the same shape as
        // the peer name 7_false; the room id comes from the string '1001'.
        assertEquals("42_false", core.userName);
        assertEquals(1001, core.roomId);
        // In the camera map, key -1 is the local user and 7 the peer; 1 means opened.
        assertEquals(Integer.valueOf(1), core.camera.get(-1));
        assertEquals(Integer.valueOf(1), core.camera.get(7));
        assertTrue(core.mVideoHelper.users.containsValue(7));
        SurfaceView local = (SurfaceView) view.findViewById(com.teltenia.anychat.R.id.surface0);
        // Registered as a callback of the local surface, the camera helper follows it:
        // surfaceCreated sets previewing and surfaceDestroyed clears it.
        assertTrue(shadowOf(local).getFakeSurfaceHolder().getCallbacks().contains(AnyChatCoreSDK.mCameraHelper));

        manager.receiveCommand(view, manager.getCommandsMap().get("release"), null);
        System.out.println("anychat after release: " + core);
        assertTrue(core.roomId == -1 && core.loggedOut && core.released);
    }

    /**
     * NATIVE graphics mode makes Canvas really rasterize, so getPixel returns the drawn colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paintViewDrawsItsStrokesAndMovesWithSetTop() {
        RCTPaintManager manager = new RCTPaintManager();
        RCTPaintView view = manager.createView(context);
        // Three strokes run across x 10 to 90 at y 20, 150 and 280, the last one past paintHeight
        // 250; the view is laid out 100 by 200.
        manager.updateProperties(view, props("paintHeight", 250.0,
                "paintData", "[{points:[[10,20],[90,20]],color:'#ff0000',width:6}]"));
        Map<String, Integer> commands = manager.getCommandsMap();
        manager.receiveCommand(view, commands.get("addPaintData"),
                JavaOnlyArray.of("{points:[[10,150],[90,150]],color:'#0000ff',width:6}"));
        manager.receiveCommand(view, commands.get("addPaintData"),
                JavaOnlyArray.of("{points:[[10,280],[90,280]],color:'#00ff00',width:6}"));
        layout(view, 100, 200);

        Bitmap before = draw(view);
        assertEquals(Color.RED, before.getPixel(50, 20));
        assertEquals(Color.BLUE, before.getPixel(50, 150));

        manager.receiveCommand(view, commands.get("setTop"), JavaOnlyArray.of(100.0));
        Bitmap after = draw(view);
        System.out.println("paint: translationY=" + view.getTranslationY() + " pixel(50,50)="
                + Integer.toHexString(after.getPixel(50, 50)) + " pixel(50,180)=" + Integer.toHexString(after.getPixel(50, 180)));
        // After setTop 100 each stroke is drawn 100 higher: blue goes from 150 to 50, green from
        // 280 to 180 and red from 20 to -80. View.draw renders without the view's own
        // translationY, so this shift comes from the view's drawing.
        assertEquals(100f, view.getTranslationY(), 0f);
        assertEquals(Color.BLUE, after.getPixel(50, 50));
        assertEquals(0, after.getPixel(50, 180)); // green stroke at 280 is below paintHeight 250: cut off
        // The unsigned shift takes the alpha byte, which is 0 where nothing was drawn; red at -80
        // is off the top.
        assertEquals(0, after.getPixel(50, 20) >>> 24);
    }

    /**
     * The content is 2000 tall in an 800 tall scroll view, giving 1200 pixels of range, so both
     * offsets 300 and 500 are reached.
     */
    @Test
    public void scrollForwardsItsOffsetToThePaintViewOnlyWhenTaggedPaint() {
        ReactScrollView scroll = new RCTScrollManager().createView(context);
        RCTPaintView paint = new RCTPaintManager().createView(context);
        FrameLayout content = new FrameLayout(context);
        content.addView(new View(context), new FrameLayout.LayoutParams(480, 2000));
        content.addView(paint, new FrameLayout.LayoutParams(480, 800));
        scroll.addView(content);
        layout(scroll, 480, 800);

        // Untagged, the scroll must leave the paint view's translation at 0.
        scroll.scrollTo(0, 300);
        assertEquals(0f, paint.getTranslationY(), 0f);
        scroll.setTag("paint");
        scroll.scrollTo(0, 500);
        System.out.println("scroll: y=" + scroll.getScrollY() + " paint translationY=" + paint.getTranslationY());
        assertEquals(500f, paint.getTranslationY(), 0f);
    }

    /**
     * The bitmap takes the view's size, so the view must be laid out first: a zero width or height
     * makes createBitmap throw IllegalArgumentException.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
