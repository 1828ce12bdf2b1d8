/*
 * Holds the local, network and alert managers as static singletons. initialize must be called with
 * the Application before any getter is used. Until then, each getter throws a RuntimeException
 * because its field is still null. Calling initialize again replaces all three managers with new
 * instances.
 */
package com.braravik.LearningCenter.main.data;

import android.app.Application;

/**
 * 数据处理器工厂
 */
public class DataManagerFactory {

    /** 字段 */
    private static LocalManager localManager = null;
    private static NetworkManager networkManager = null;
    private static AlertManager alertManager = null;

    /**
     * 构造函数
     */
    private DataManagerFactory(){
        // 无法直接调用此构造函数
    }

    /**
     * 构造管理器
     * @param application
     */
    public static void initialize(Application application){
        // The managers are built here because their constructors are protected and can only be
        // reached from this package.
        localManager = new LocalManager(application);
        networkManager = new NetworkManager(application);
        alertManager = new AlertManager();
    }

    /**
     * 获取SharedPreferences管理器
     * @return
     */
    public static LocalManager localManager(){
        if(localManager == null){
            throw new RuntimeException("DataManagerFactory has not initialized!");
        }
        return localManager;
    }

    /**
     * 获取网络管理器
     * @return
     */
    public static NetworkManager networkManager(){
        if(networkManager == null){
            throw new RuntimeException("NetworkManager has not initialized!");
        }
        return networkManager;
    }

    /**
     * 获取警告管理器
     * @return
     */
    public static AlertManager alertManager(){
        if(alertManager == null){
            throw new RuntimeException("AlertManager has not initialized!");
        }
        return alertManager;
    }

}
