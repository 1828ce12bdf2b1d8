/*
 * Application class that sets up shared services at process start and offers screen-size and unit
 * helpers. onCreate starts DataManagerFactory first, because the push setup reads stored settings
 * through it. It then configures the video download client, the image loader and JPush. Push
 * on/off and sound or vibration come from boolean settings, and a missing or non-boolean value
 * counts as on. instance() returns the object stored in onCreate, and getData exposes one mutable
 * map shared by the whole process.
 */
package com.braravik.LearningCenter.main;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.WindowManager;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.util.CacheDirProvider;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.user.LocationApplication;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Application extends LocationApplication {

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * loads this class.
     */
    public static final Handler mainHandler = new Handler();
    private static Application sInstance;
    private File saveDir;

    private Map<String, Object> data = new HashMap<String, Object>();

    public Map<String, Object> getData() {
        return data;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance is assigned after this call, so instance() returns null while
        // DataManagerFactory initializes.
        DataManagerFactory.initialize(this);
        sInstance = this;
        initPolyvClient();
        initImageLoader();
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        initJpushSetting();
    }

    private void initJpushSetting() {

        // The "notification" setting alone decides whether push is resumed or stopped.
        if (getSettingValue("notification")) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
        boolean isVoice = getSettingValue("voice");
        boolean isShake = getSettingValue("shake");
        // Both voice and shake give style 1 (sound and vibrate), voice only gives 3 (sound), shake
        // only gives 4 (vibrate), and neither gives 2 (lights only).
        if (isVoice && isShake) {
            setNotificationStyle(1);
        } else if (isVoice) {
            setNotificationStyle(3);
        } else if (isShake) {
            setNotificationStyle(4);
        } else {
            setNotificationStyle(2);
        }
    }

    public boolean getSettingValue(String key) {
        Map<String, Object> setting = DataManagerFactory.localManager().getSetting();
        Object obj = setting.get(key);
        // Only a stored Boolean false returns false. For example, a missing key or the string
        // "false" both return true, and the instanceof check comes before the cast so strings
        // cannot throw.
        if (obj == null || !(obj instanceof Boolean) || (Boolean) obj) {
            return true;
        }
        return false;
    }

    public void setNotificationStyle(int value) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.hfjy_icon;
        // Auto-cancel removes the notification when the user taps it.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        int type;
        switch (value) {
            case 1:
                type = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                break;
            case 2:
                type = Notification.DEFAULT_LIGHTS;
                break;
            case 3:
                type = Notification.DEFAULT_SOUND;
                break;
            case 4:
                type = Notification.DEFAULT_VIBRATE;
                break;
            // Any other value falls back to sound and vibrate, like style 1.
            default:
                type = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
                break;
        }
        builder.notificationDefaults = type;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }


    /**
     * The defaults decode images as RGB_565, which uses 2 bytes per pixel instead of 4, subsample
     * by an integer factor, and cache in memory and on disk.
     */
    private void initImageLoader() {
        // ImageLoader 配置信息
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // One worker thread with FIFO order loads images one at a time, in request order. Only one
        // decoded size per URI is kept in memory, and the disk cache is capped at 50 MB and 100
        // files.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .threadPoolSize(1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(configuration);
    }

    public void initPolyvClient() {
        // Downloads go to a polyvDownload folder under the app cache directory, which is passed to
        // the client below.
        saveDir = new File(CacheDirProvider.getCacheDir() + "/polyvDownload");
        //polyvSDK-初始化: 点播的账号信息配置,启动SERVICE

        PolyvSDKClient client = PolyvSDKClient.getInstance();
        //读权限 - 用于播放点播视频
        client.setReadtoken("YOUR_POLYV_READ_TOKEN");
        //写权限 - 用于上传点播视频
        client.setWritetoken("YOUR_POLYV_WRITE_TOKEN");
        client.setPrivatekey("YOUR_POLYV_PRIVATE_KEY");
        client.setUserId("YOUR_POLYV_USER_ID");
        client.setDownloadDir(saveDir);
        // The service is started only after the tokens, key, user id and download folder are set.
        client.startService(getApplicationContext());
    }

    public static Application instance() {
        return sInstance;
    }

    /**
     * 返回手机分辨率的宽和高
     *
     * @return int[] {width, height}
     */
    public int[] getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Sizes are in pixels of the default display.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return new int[]{width, height};
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds a positive result to the nearest pixel. For example, 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // For example, 45 px at density 3.0 gives 15.0 + 0.5 = 15.5, which becomes 15.
        return (int) (pxValue / scale + 0.5f);
    }
}
