/*
 * Checks that the image detail screen loads a local PNG through Glide, puts it in the disk cache
 * set up by the app's Glide module, and finishes when the picture is tapped. Glide's process-wide
 * instance and its disk cache wrapper are reset by reflection first, so both are rebuilt over this
 * test's application directories. The test then writes a bitmap, passes its path as the "url"
 * extra, and waits in turn for the image to show, for the cache to fill and for the tap to close
 * the screen.
 */
package com.braravik.LearningCenter.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braravik.LearningCenter.AppTestCase;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.util.CacheDirProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

public class ImageDetailTest extends AppTestCase {

    @Test
    public void showsPictureThroughGlideCacheAndClosesOnTap() throws Exception {
        // Glide and its disk cache are one per process: let them start again with this test's application
        java.lang.reflect.Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // The static "wrapper" field holds the disk cache built by an earlier start; nulling it
        // makes the next Glide start create one over this application's cache directory.
        java.lang.reflect.Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Any decodable PNG will do; 60x40 ARGB at quality 100 gives a small, valid file.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("url", picture.getPath());
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        final ImageView image = (ImageView) activity.findViewById(R.id.image_detail);
        // Both conditions are needed: a hidden progress view alone could also mean a failed load,
        // so a drawable must be set as well.
        waitFor(() -> activity.findViewById(R.id.image_progress).getVisibility() == View.GONE && image.getDrawable() != null);

        // MyGlideModule (manifest meta-data) puts Glide's disk cache in the app's external cache, not Glide's default
        final File glideCache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), CacheDirProvider.getCacheDir().getName());
        // The cache can still be empty when the image first shows, so this waits separately until
        // the directory holds at least one entry.
        waitFor(() -> glideCache.isDirectory() && glideCache.list().length > 0);

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap rather than a drag.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 30, 30, 0));
        // Finishing can happen after the event is handled, so it is polled rather than asserted at
        // once.
        waitFor(activity::isFinishing);
    }
}
