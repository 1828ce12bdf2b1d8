/*
 * Shows one second-level knowledge entry, taken from the launching intent, as a title above a
 * three-page ViewPager of small-video fragments: all, unplayed and played. initViews reads the
 * entry, stores its id in the static knowledgeId, builds the fragment list in tab order, and wires
 * the tabs, the back area and the search button. Tab taps move the pager, and onPageSelected then
 * greys every tab and hides every underline before highlighting the tab and line at the new
 * position.
 */
package com.braravik.LearningCenter.schoolbag;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;
import com.braravik.LearningCenter.schoolbag.data.SecondKnowLedge;

import java.util.ArrayList;
import java.util.List;

public class NewSmallVideoNameActivity extends AbstractActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * The order here (all, unplayed, played) must match the indexes 0, 1 and 2 used by the tab
     * listeners and onPageSelected.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TextView allTab, noPlayTab, playedTab;
    private View allLine, noPlayLine, playedLine;
    private String knowledgeName;
    /**
     * Static, so it keeps the id of the most recently opened entry across instances. It stays -1
     * until an entry with an id arrives.
     */
    public static int knowledgeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_small_video_name_new;
    }

    private void initViews() {
        LinearLayout llBackContainer = (LinearLayout) findViewById(R.id.ll_small_video_name_back_container);
        llBackContainer.setOnClickListener(this);
        allTab = (TextView) findViewById(R.id.tv_small_video_all_tab);
        noPlayTab = (TextView) findViewById(R.id.tv_small_video_no_play_tab);
        playedTab = (TextView) findViewById(R.id.tv_small_video_played_tab);
        allLine = findViewById(R.id.view_small_video_all_line);
        noPlayLine = findViewById(R.id.view_small_video_no_play_line);
        playedLine = findViewById(R.id.view_small_video_played_line);
        TextView tvSecondKnowLedge = (TextView) findViewById(R.id.tv_small_video_name_content);
        // Without this extra, knowledgeName stays null, so the title shows empty text and
        // knowledgeId keeps its previous value.
        SecondKnowLedge secondKnowLedge = (SecondKnowLedge) getIntent().getSerializableExtra("SecondKnowLedge");
        if (null != secondKnowLedge) {
            knowledgeName = secondKnowLedge.getKnowledgeName();
            knowledgeId = secondKnowLedge.getKnowledgeId();
        }
        tvSecondKnowLedge.setText(knowledgeName);
        ImageView ivSearchBtn = (ImageView) findViewById(R.id.iv_small_video_name_search_btn);
        ivSearchBtn.setOnClickListener(this);
        NewAllSmallVideoFragment allSmallVideoFragment = new NewAllSmallVideoFragment();
        NewUnplaySmallVideoFragment unPlaySmallVideoFragment = new NewUnplaySmallVideoFragment();
        NewPlayedSmallVideoFragment playedSmallVideoFragment = new NewPlayedSmallVideoFragment();
        fragments.add(allSmallVideoFragment);
        fragments.add(unPlaySmallVideoFragment);
        fragments.add(playedSmallVideoFragment);
        viewPager = (ViewPager) findViewById(R.id.view_pager_fragment_small_video_name);
        FragmentListAdapter fragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // Opens on the All page, index 0.
        viewPager.setCurrentItem(0);
        //设置ViewPager滑动监听
        viewPager.setOnPageChangeListener(this);
        // Each tab jumps to its fixed page index, and the highlight then follows through
        // onPageSelected.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        noPlayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        playedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Back closes the screen, and search opens the same search activity as the list fragment.
        switch (v.getId()) {
            case R.id.ll_small_video_name_back_container:
                finish();
                break;
            case R.id.iv_small_video_name_search_btn:
                Intent toSearchSVIntent = new Intent(this, NewSmallVideoSearchActivity.class);
                startActivity(toSearchSVIntent);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clearing every tab first ensures only one tab is highlighted. For example, moving from
        // page 0 to 2 greys all three tabs, hides all lines, then turns the played tab blue and
        // shows its line.
        resetTabColors();
        hideLines();
        switch (position) {
            case 0:
                //显示全部
                allTab.setTextColor(Color.parseColor("#00a0e9"));
                allLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                //显示未播
                noPlayTab.setTextColor(Color.parseColor("#00a0e9"));
                noPlayLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                //显示已播
                playedTab.setTextColor(Color.parseColor("#00a0e9"));
                playedLine.setVisibility(View.VISIBLE);
                break;
            // Any other position leaves all tabs grey with no underline.
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    /**
     * 重置所有文本的选中状态
     */
    private void resetTabColors() {
        allTab.setTextColor(Color.parseColor("#4a4a4a"));
        noPlayTab.setTextColor(Color.parseColor("#4a4a4a"));
        playedTab.setTextColor(Color.parseColor("#4a4a4a"));
    }

    /**
     * 隐藏所有Line
     */
    private void hideLines() {
        allLine.setVisibility(View.GONE);
        noPlayLine.setVisibility(View.GONE);
        playedLine.setVisibility(View.GONE);
    }

}
