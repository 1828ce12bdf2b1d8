/*
 * Shows one intro image: GuideActivity passes a drawable id under imgResKey through withArguments,
 * and initWhenLoaded has Glide load it into the inflated layout's image view, scaled with
 * fitCenter.
 */
package com.braravik.LearningCenter.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.braravik.LearningCenter.R;

public class GuideFragment extends AbstractFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Delegates to the base class, which inflates getLayoutResId() into view before initWhenLoaded() runs.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void initWhenLoaded() {
    ImageView imgView = (ImageView) view.findViewById(R.id.imageView1);
    Glide.with(getActivity()).load(getArguments().getInt("imgResKey")).fitCenter().into(imgView);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_guide;
  }

  /**
   * Returns this so that arguments can be set inline while building the page list; it must be
   * called before the fragment is added.
   */
  public GuideFragment withArguments(Bundle args) {
    super.setArguments(args);
    return this;
  }
}
