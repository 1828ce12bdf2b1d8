/*
 * Shows a four-page ViewPager of homework lists under a row of text tabs, each tab with its own
 * underline view. setupTabs finds the tab and underline views in the inherited view, builds the
 * four child fragments in a fixed order and hands them to FragmentListAdapter. Tapping a tab moves
 * the pager to that index. Every page change then comes back through onPageSelected, which greys
 * all tabs, hides all underlines and highlights the tab for the new page. The page order in
 * fragments, the tab click indices and the switch cases must stay in step.
 */
package com.braravik.LearningCenter.schoolbag;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractFragment;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的课后作业
 * **/
public class NewHomeWorkFragment extends AbstractFragment implements
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	/**
	 * Page list for the adapter; an item's index here is the page index used by the tab click
	 * listeners and by onPageSelected.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private TextView allTab;
	private TextView uncorrectTab;
	private TextView unfinishedTab;
	private TextView correctedTab;
    private View allLine;
    private View uncorrectLine;
    private View unfinishedLine;
    private View correctedLine;

	@Override
	public void initWhenLoaded() {
		// 1 设置导航栏
		this.setupTabs();
	}


	@Override
	public int getLayoutResId() {
		return R.layout.fragment_homework_new;
	}

	private void setupTabs() {
		uncorrectTab = (TextView) view.findViewById(R.id.tv_homework_uncorrect_tab);
		allTab = (TextView) view.findViewById(R.id.tv_homework_all_tab);
		unfinishedTab = (TextView) view.findViewById(R.id.tv_homework_unfinished_tab);
		correctedTab = (TextView) view.findViewById(R.id.tv_homework_corrected_tab);

        allLine = view.findViewById(R.id.view_homework_all_line);
        unfinishedLine = view.findViewById(R.id.view_homework_unfinished_line);
        uncorrectLine = view.findViewById(R.id.view_homework_uncorrect_line);
        correctedLine = view.findViewById(R.id.view_homework_corrected_line);

		// Pages are 0 all, 1 unfinished, 2 uncorrect, 3 corrected, which is not the order the tab
		// fields are declared in. Reorder these adds only together with the click indices and
		// switch cases below.
		NewAllHomeWorkFragment allHomeWorkFragment = new NewAllHomeWorkFragment();
		NewUnfinishedHomeWorkFragment unfinishedHomeWorkFragment = new NewUnfinishedHomeWorkFragment();
		NewUnCorrectHomeWorkFragment unCorrectHomeWorkFragment = new NewUnCorrectHomeWorkFragment();
		NewCorrectedHomeWorkFragment correctedHomeWorkFragment = new NewCorrectedHomeWorkFragment();
		fragments.add(allHomeWorkFragment);
		fragments.add(unfinishedHomeWorkFragment);
		fragments.add(unCorrectHomeWorkFragment);
		fragments.add(correctedHomeWorkFragment);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager_fragment_schoolbag);
		FragmentListAdapter fragmentAdapter = new FragmentListAdapter(
				context.getSupportFragmentManager(), fragments);
		viewPager.setAdapter(fragmentAdapter);
		// Called before this fragment is attached as the listener, so this first selection does
		// not pass through onPageSelected.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(this);
		allTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		unfinishedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		uncorrectTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
		correctedTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	// 页面选中后高亮对应的标签和下划线
	@Override
	public void onPageSelected(int position) {
		// Resetting first leaves exactly one tab blue and one underline visible. For example,
		// moving from page 0 to page 2 greys the all tab and hides its line before the uncorrect
		// tab lights up.
		this.resetTabColors();
		this.hideAllLines();
		switch (position) {
		case 0:
			allTab.setTextColor(Color.parseColor("#00a0e9"));
            allLine.setVisibility(View.VISIBLE);
			break;
		case 1:
			unfinishedTab.setTextColor(Color.parseColor("#00a0e9"));
            unfinishedLine.setVisibility(View.VISIBLE);
            break;
		case 2:
			uncorrectTab.setTextColor(Color.parseColor("#00a0e9"));
            uncorrectLine.setVisibility(View.VISIBLE);
			break;
		case 3:
			correctedTab.setTextColor(Color.parseColor("#00a0e9"));
            correctedLine.setVisibility(View.VISIBLE);
			break;
		// Positions outside 0-3 leave every tab grey and every underline hidden.
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void resetTabColors() {
		allTab.setTextColor(Color.parseColor("#4a4a4a"));
		unfinishedTab.setTextColor(Color.parseColor("#4a4a4a"));
		uncorrectTab.setTextColor(Color.parseColor("#4a4a4a"));
		correctedTab.setTextColor(Color.parseColor("#4a4a4a"));
	}

    private void hideAllLines() {
        allLine.setVisibility(View.GONE);
        uncorrectLine.setVisibility(View.GONE);
        unfinishedLine.setVisibility(View.GONE);
        correctedLine.setVisibility(View.GONE);
    }
}
