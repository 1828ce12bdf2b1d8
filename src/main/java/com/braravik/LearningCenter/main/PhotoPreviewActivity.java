package com.braravik.LearningCenter.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.braravik.LearningCenter.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * 大图预览
 */
public class PhotoPreviewActivity extends Activity {

    private List<String> imageUrls;
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_photo_preview);
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("index", 0);
            imageUrls = intent.getStringArrayListExtra("imgs");
        }
        ViewPager mPager = (ViewPager) this.findViewById(R.id.viewpager_photo_preview);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 两张图片之间的间距
        int itemSpace = (int) (15 * displayMetrics.density);
        mPager.setPageMargin(itemSpace);

        mPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageUrls == null ? 0 : imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView view = new PhotoView(PhotoPreviewActivity.this);
                view.setZoomable(true);
                Glide.with(PhotoPreviewActivity.this).load(imageUrls.get(position))
                        .fitCenter()
                        .error(R.drawable.default_error)
                        .into(view);
                container.addView(view);
                view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        finish();
                    }
                });
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });


        mPager.setCurrentItem(currentIndex);
    }


}
