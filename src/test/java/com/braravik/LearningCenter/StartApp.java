package com.braravik.LearningCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import localserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README), not a test: in Robolectric it creates the Application, launches the launch
 * activity named by -Dlaunch (LaunchActivity by default, or GuideActivity) as Android does, lets it settle for
 * -Dsettle ms, prints the texts on screen and the screen it moved to, and saves target/start-NAME.png.
 * Without -Dlearningcenter.server it starts the local server itself.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Override
    public void startServer() throws Exception {
        if (System.getProperty("learningcenter.server") == null) {
            super.startServer();
        }
    }

    @Override
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("launch", "LaunchActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.braravik.LearningCenter", "com.braravik.LearningCenter.main." + name);
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        long settle = Long.getLong("settle", 3000);
        for (long t = 0; t < settle; t += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(30);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:\n" + texts(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:\n" + texts(dialog.getWindow().getDecorView()));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== moved to: " + (next == null ? "(stays)" : next.getComponent().getClassName()));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new java.io.File("target").mkdirs();
        String png = "target/start-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png);
    }
}
