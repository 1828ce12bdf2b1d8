/*
 * Persists three kinds of data. User fields live in the package's default preferences file under a
 * "user." key prefix. Settings live in a separate preferences file named "setting". Account data
 * is stored through FileUtils under the "certificate" key. setUser and setSetting accept only the
 * types SharedPreferences can hold, and they write synchronously. getUser strips the key prefix so
 * that keys round-trip with setUser. NetworkManager reads getAccount to build its request headers.
 */
package com.braravik.LearningCenter.main.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.braravik.LearningCenter.main.support.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 持久化对象
 */
public class LocalManager {

    private Application application;
    private String certificateFileKey = "certificate";
    /**
     * Set in the constructor to the package name plus "_preferences", the file name Android uses
     * for an app's default shared preferences.
     */
    private String mainSharedPreferencesKey = null;
    /**
     * Marks user keys so they can share the default preferences file with entries written
     * elsewhere.
     */
    private String userPrefix = "user.";
    private String setting = "setting";

    /** 构造函数 - 外部无法调用保证唯一性  */
    protected LocalManager(Context context){
        // Only the application context is kept, so no Activity is held by this long-lived object.
        this.application = (Application)context.getApplicationContext();
        mainSharedPreferencesKey = context.getPackageName() + "_preferences";
    }

    /** 获取用户信息 */
    public Map<String, Object> getUser(){
        SharedPreferences preferences = application.getSharedPreferences(mainSharedPreferencesKey, Context.MODE_PRIVATE);
        Map<String, Object> user = new HashMap<String, Object>();
        Map<String, ?> items = preferences.getAll();
        for(Map.Entry<String, ?> entry : items.entrySet()){
            String key = entry.getKey();
            // Entries without the prefix belong to other writers of the same file and are skipped.
            if(!key.startsWith(userPrefix))continue;
            Object value = entry.getValue();
            // For example, the stored key "user.name" comes back as "name".
            user.put(key.substring(userPrefix.length()), value);
        }
        return user;
    }

    /** 保存用户信息 */
    public void setUser(Map<String, Object> values){
        SharedPreferences preferences = application.getSharedPreferences(mainSharedPreferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for(Map.Entry<String, Object> entry : values.entrySet()){
            Object value = entry.getValue();
            String key = userPrefix + entry.getKey();
            // Classes are compared exactly. A Short 3 misses the first five branches and is stored
            // as long 3 by the Number branch, and a Double 2.5 is stored as 2. A null value throws
            // NullPointerException here.
            if (value.getClass() == String.class) {
                editor.putString(key, (String)value);
            } else if (value.getClass() == Integer.class) {
                editor.putInt(key, (Integer)value);
            } else if (value.getClass() == Float.class) {
                editor.putFloat(key, (Float)value);
            } else if (value.getClass() == Boolean.class) {
                editor.putBoolean(key, (Boolean)value);
            } else if (value.getClass() == Long.class) {
                editor.putLong(key, (Long)value);
            } else if (value instanceof Number) {
                editor.putLong(key, ((Number)value).longValue());
            } else {
                // A type that cannot be stored, such as a List, aborts the whole save. Because
                // commit is never reached, entries already put earlier in the loop are discarded
                // as well.
                throw new RuntimeException("LocalManager setUser [key=" + entry.getKey() + "] error! cause class=" + value.getClass() + " not support");
            }
        }
        // commit writes to disk synchronously on the calling thread. Its boolean result is
        // ignored.
        editor.commit();
    }

    /** 获取账户信息 */
    public Map<String, ?> getAccount(){
        // DataRequest.getHeaders treats a null result from this call as "no account" and sends no
        // login headers.
        return FileUtils.serializable(application, certificateFileKey);
    }

    /** 保存账户信息 */
    public void setAccount(Map<String, ?> value){
        FileUtils.persistence(application, certificateFileKey, value);
    }

    /** 清除账户信息 */
    public void clearAccount(){
        FileUtils.delete(application, certificateFileKey);
    }

    /** 保存设置信息 */
    public void setSetting(Map<String, Object> values){
        Log.e(this.getClass().toString(), values.toString());
        SharedPreferences preferences = application.getSharedPreferences(setting, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for(Map.Entry<String, Object> entry : values.entrySet()){
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value.getClass() == String.class) {
                editor.putString(key, (String)value);
            } else if (value.getClass() == Integer.class) {
                editor.putInt(key, (Integer)value);
            } else if (value.getClass() == Float.class) {
                editor.putFloat(key, (Float)value);
            } else if (value.getClass() == Boolean.class) {
                editor.putBoolean(key, (Boolean)value);
            } else if (value.getClass() == Long.class) {
                editor.putLong(key, (Long)value);
            } else if (value instanceof Number) {
                editor.putLong(key, ((Number)value).longValue());
            } else {
                throw new RuntimeException("LocalManager setSetting [key=" + entry.getKey() + "] error! cause class=" + value.getClass() + " not support");
            }
        }
        editor.commit();
    }

    /** 获取设置信息 */
    public Map<String, Object> getSetting(){
        // Settings use their own file, so no prefix filtering is needed on read.
        SharedPreferences preferences = application.getSharedPreferences(setting, Context.MODE_PRIVATE);
        Map<String, Object> setting = new HashMap<String, Object>();
        Map<String, ?> items = preferences.getAll();
        for(Map.Entry<String, ?> entry : items.entrySet()){
            String key = entry.getKey();
            Object value = entry.getValue();
            // The map from getAll must not be modified, so the entries are copied into a new
            // HashMap that the caller may change.
            setting.put(key, value);
        }
        return setting;
    }

}
