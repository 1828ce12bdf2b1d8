package com.braravik.LearningCenter.schoolbag.data;

import java.util.ArrayList;

/**
 * 选图的共享缓存: 选图界面 (ChoosePhotoActivity) 写入, 作答、头像等界面读取.
 * count 与 images 的条数保持一致.
 */
public class SchoolbagCache {

    public static ArrayList<String> images = new ArrayList<>();
    public static int count = 0;

    public static void clear() {
        images.clear();
        count = 0;
    }
}
