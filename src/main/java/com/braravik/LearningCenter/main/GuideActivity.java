/*
 * Runs the intro: a ViewPager of four GuideFragment image pages, a row of dots tracking the
 * current page, and an entry button that appears only when the pager rests on the last page.
 * Clicking the button sends a user with no stored account to login. It closes the guide when
 * opened from About, and otherwise opens the main screen with the account map.
 */
package com.braravik.LearningCenter.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.account.NewLoginActivity;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;
import com.braravik.LearningCenter.main.data.DataManagerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GuideActivity extends AbstractActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
  private ViewPager viewPager;
  private ViewGroup indicatorContainer;
  /**
   * Hidden while the pager moves and shown again only when it settles on the last page.
   */
  private View entryButton;

  private List<GuideFragment> guidePages;
  private boolean isFromAbout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewPager = (ViewPager) findViewById(R.id.viewpager);
    entryButton = findViewById(R.id.entry);
    indicatorContainer = (ViewGroup) findViewById(R.id.page);
    guidePages = new ArrayList<>();
    // Pages must exist before initIndicator runs, because it makes one dot per page.
    initPages();
    initIndicator();
    entryButton.setOnClickListener(this);
    isFromAbout = getIntent().getBooleanExtra("isFromAboutActivity",false);
  }

  @Override
  public void onClick(View v) {
    finishGuide();
  }

  /**
   * Each page gets its drawable id under imgResKey, the key GuideFragment reads.
   */
  private void initPages() {
    Bundle args1 = new Bundle();
    args1.putInt("imgResKey", R.drawable.guide1);
    guidePages.add(new GuideFragment().withArguments(args1));
    Bundle args2 = new Bundle();
    args2.putInt("imgResKey", R.drawable.guide2);
    guidePages.add(new GuideFragment().withArguments(args2));
    Bundle args4 = new Bundle();
    args4.putInt("imgResKey", R.drawable.guide4);
    guidePages.add(new GuideFragment().withArguments(args4));
    Bundle args5 = new Bundle();
    args5.putInt("imgResKey", R.drawable.guide5);
    guidePages.add(new GuideFragment().withArguments(args5));

    FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), guidePages);
    viewPager.setAdapter(adapter);
    viewPager.setOnPageChangeListener(this);
  }

  private void initIndicator() {
    final int count = guidePages.size();
    // margin doubles as a first-dot flag: while it is 0, the dot gets the active icon and no left
    // margin, and then it becomes 9 dp. With four pages, the first dot sits flush and the next
    // three each get 9 dp on the left, all 7 dp square.
    int margin = 0;
    int size = Application.instance().dip2px(7.0F);
    for (int i = 0; i < count; i++) {
      ImageView img = new ImageView(this);
      if (margin == 0) {
        img.setImageResource(R.drawable.icon_circle_active);
        margin = Application.instance().dip2px(9.0F);
      } else {
        img.setImageResource(R.drawable.icon_circle_white);
      }
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
      params.setMargins(margin, 0, 0, 0);
      indicatorContainer.addView(img, params);
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_guide;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // Child i is taken as the dot for page i, so the container must hold only the dots added by
    // initIndicator.
    final int count = guidePages.size();
    for (int i = 0; i < count; i++) {
      ImageView img = (ImageView) indicatorContainer.getChildAt(i);
      if (i == position) {
        img.setImageResource(R.drawable.icon_circle_active);
      } else {
        img.setImageResource(R.drawable.icon_circle_white);
      }
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Any non-idle state hides the button; on idle, it reappears only when the current item is the
    // last index, which is 3 for four pages.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      if (viewPager.getCurrentItem() == guidePages.size() - 1) {
        entryButton.setVisibility(View.VISIBLE);
      }
    } else {
      entryButton.setVisibility(View.GONE);
    }
  }

  private void finishGuide() {
    // A null or empty stored account counts as signed out.
    final Map<String, ?> accountInfo = DataManagerFactory.localManager().getAccount();
    if (accountInfo == null || accountInfo.isEmpty()) {
      pushActivity(NewLoginActivity.class);
    } else {
      if(isFromAbout){
        finish();
      }else{
        // The map is cast to Serializable to travel in the intent, so its runtime type must be
        // serializable.
        pushActivity(NewMainActivity.class, (Serializable) accountInfo);
      }
    }
    // Runs after every branch, so the guide is closed whichever screen opens next.
    finish();
  }
}
