/*
 * Saves and loads string-keyed maps as Java-serialized files in the app's private files directory,
 * one file per key; delete removes that file. Read and write errors are logged, not thrown.
 */
package com.braravik.LearningCenter.main.support;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 把 Map 序列化存入应用私有文件
 */
public class FileUtils {

    /** 读出 key 文件中的 Map, 没有时返回 null */
    @SuppressWarnings("unchecked")
    public static Map<String, ?> serializable(Application application, String key) {
        // Checking existence first keeps a missing file from being logged as an error.
        if (!new File(application.getFilesDir(), key).exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(application.openFileInput(key))) {
            // A stored object that is not a Map makes the cast throw, and the catch turns that
            // into null.
            return (Map<String, ?>) in.readObject();
        } catch (Exception e) {
            Log.e("FileUtils", "read " + key, e);
            return null;
        }
    }

    /** 把 Map 写入 key 文件 (值须可序列化) */
    public static void persistence(Application application, String key, Map<String, ?> value) {
        try (ObjectOutputStream out = new ObjectOutputStream(application.openFileOutput(key, Context.MODE_PRIVATE))) {
            // Copying into a HashMap writes the same concrete type whatever map was passed; a
            // non-serializable value makes writeObject throw, and that is only logged.
            out.writeObject(new HashMap<String, Object>(value));
        } catch (Exception e) {
            Log.e("FileUtils", "write " + key, e);
        }
    }

    /** 删除 key 文件 */
    public static void delete(Application application, String key) {
        application.deleteFile(key);
    }
}
