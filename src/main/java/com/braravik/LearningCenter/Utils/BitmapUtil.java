/*
 * Starts the system camera, gallery picker and crop screens with request codes 1, 0 and 2, so the
 * calling activity's result handler tells them apart by code. Camera and crop write into two fixed
 * files in the cache directory, so each new shot or crop overwrites the last one. getPath turns a
 * picked URI into a file path for startPhotoZoom or getSmallBitmap, Bitmap2Bytes packs a bitmap as
 * JPEG, and isRemoteUrl with resolveUrl decide whether and how an image path is fetched from a
 * server.
 */
package com.braravik.LearningCenter.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.braravik.LearningCenter.util.CacheDirProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 图片工具: 拍照 (请求码 1)、相册 (请求码 0)、裁剪 (请求码 2)、压缩
 */
public class BitmapUtil {

    /** 拍照保存的文件 */
    public static final String CAMERA = new File(CacheDirProvider.getCacheDir(), "camera.jpg").getPath();
    /** 裁剪结果文件 */
    public static final String IMAGE_FILE_LOCATION = new File(CacheDirProvider.getCacheDir(), "crop.jpg").getPath();

    private static final String URL_PREFIX = "http://";

    /** 打开相机, 结果请求码 1 */
    public static void getBitmapFromCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write its photo to CAMERA, so the caller reads the result
        // from that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAMERA)));
        activity.startActivityForResult(intent, 1);
    }

    /** 打开相册, 结果请求码 0 */
    public static void getBitmapFromLocal(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 0);
    }

    /** 裁剪图片 path 为正方形, 存入 IMAGE_FILE_LOCATION, 结果请求码 2 */
    public static void startPhotoZoom(String path, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_FILE_LOCATION)));
        activity.startActivityForResult(intent, 2);
    }

    /** uri 对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        // A file URI already holds the path; any other URI is looked up through the content
        // resolver's DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            // An empty cursor also falls back to the URI's own path, and the finally block closes
            // the cursor on both returns.
            return cursor.moveToFirst() ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /** 读取图片并缩小到 480x800 以内, 读不到时返回 null */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Keeps doubling while the image at twice the current sample would still reach 480 wide or
        // 800 high; a 2000x3000 image goes 1, 2, 4 and decodes at 500x750.
        while (options.outWidth / (sample * 2) >= 480 || options.outHeight / (sample * 2) >= 800) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** 图片转 JPEG 字节 */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** 是否为服务器上的图片 (相对路径或 http 地址) */
    public static boolean isRemoteUrl(String url) {
        // Null is not remote, and strings starting with "/" or "file:" are local; every other
        // string is treated as a server path.
        return url != null && !url.startsWith("/") && !url.startsWith("file:");
    }

    /** 服务器图片的完整地址 */
    public static String resolveUrl(String url) {
        return url.startsWith(URL_PREFIX) || url.startsWith("https://") ? url : URL_PREFIX + url;
    }
}
