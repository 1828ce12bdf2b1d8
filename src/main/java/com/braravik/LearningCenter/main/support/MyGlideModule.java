package com.braravik.LearningCenter.main.support;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.braravik.LearningCenter.util.CacheDirProvider;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, CacheDirProvider.getCacheDir().getName(), 2097152));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
