/*
 * Shows one image full screen with pinch zoom and closes on a single tap. The source comes from
 * the url extra, and remote URLs go through BitmapUtil.resolveUrl first. Glide loads the result,
 * and when it is ready the progress bar is hidden and the PhotoViewAttacher is refreshed.
 */
package com.braravik.LearningCenter.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.Utils.BitmapUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends AbstractActivity implements PhotoViewAttacher.OnViewTapListener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final ImageView imageView = (ImageView) findViewById(R.id.image_detail);
    final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
    attacher.setOnViewTapListener(this);

    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.image_progress);

    String url = getIntent().getStringExtra("url");
    // Values that are not remote, such as a local path, are passed to Glide unchanged.
    url = BitmapUtil.isRemoteUrl(url) ? BitmapUtil.resolveUrl(url) : url;
    Glide.with(this).load(url).fitCenter().into(new GlideDrawableImageViewTarget(imageView) {
      @Override
      public void onResourceReady(GlideDrawable drawable, GlideAnimation anim) {
        super.onResourceReady(drawable, anim);
        // Only the success callback hides the progress bar.
        progressBar.setVisibility(View.GONE);
        imageView.setImageDrawable(drawable);
        // update makes the attacher recompute its zoom for the new drawable's size.
        attacher.update();
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_image_detail;
  }

  @Override
  public void onViewTap(View view, float x, float y) {
    finish();
  }
}
