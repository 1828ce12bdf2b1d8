/*
 * Pages through the wrong-book questions held in NewWrongBooksActivity's static details list, one
 * fragment per question of type 1 or 2, and lets the user reveal an answer, delete the current
 * question, or drag past the last page to fetch the next page of the list. Page objects live in
 * the fragments list that the adapter is given, and every add or removal goes through it before
 * the adapter is notified or reset. Revealing hides the bottom view, and onPageSelected shows it
 * again for any page whose answer is still hidden. Loading more reads and advances the static
 * subjectId, difficultyFactor and pageNo and appends to the shared details list.
 */
package com.braravik.LearningCenter.errorBook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.errorBook.api.WrongBookApi;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.data.DataManagerFactory;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.NetworkUtils;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.main.view.ConfirmSubtitleDialog;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewWrongBooksDetailActivity extends AbstractActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Pages in pager order; the same list is passed to the adapter, and changes here are followed
     * by notifyDataSetChanged or by setting the adapter again.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private View bottomView;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Right overscroll effect taken from the ViewPager by reflection; it stays null if that fails,
     * and then no load is ever triggered.
     */
    private EdgeEffectCompat rightEdge;

    /**
     * Set once a load starts from the last page and cleared on the next page selection, so
     * repeated drags at the end fire at most one request.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        //添加左上角的返回
        findViewById(R.id.ll_custom_back_container).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_custom_back_container).setOnClickListener(this);

        //设置标题
        ((TextView) findViewById(R.id.tv_action_title_content)).setText(NewWrongBooksActivity.subjectName);

        //添加右上角的删除按钮和事件
        View btnDel = findViewById(R.id.tv_action_delete);
        btnDel.setVisibility(View.VISIBLE);
        btnDel.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager_wrongbook_detail);
        initRightEdge();
        bottomView = findViewById(R.id.bottom);
        bottomView.setOnClickListener(this);

        // questions of other types get no page: the list's row index is turned into a page index
        int selectIndex = getIntent().getIntExtra("selectIndex", 0), selectPage = 0;
        for (WrongBookDetail detail : NewWrongBooksActivity.details) {
            if (NewWrongBooksActivity.details.indexOf(detail) == selectIndex) {
                selectPage = fragments.size();
            }
            int quizType = detail.getQuizType();
            if (quizType == 1) {
                fragments.add(NewWrongBooksShortFragment.newInstance(detail));
            } else if (quizType == 2) {
                fragments.add(NewWrongBooksChoiceFragment.newInstance(detail));
            }
        }
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(selectPage);
    }

    private void initRightEdge() {
        try {
            // getDeclaredField looks only at the runtime class itself, so a ViewPager subclass or
            // a different field name throws, and the exception is caught with rightEdge left null.
            Field mRightEdge = viewPager.getClass().getDeclaredField("mRightEdge");
            if (mRightEdge != null) {
                mRightEdge.setAccessible(true);
                rightEdge = (EdgeEffectCompat) mRightEdge.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wrongbook_detail_new;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_action_delete:
                // Position and entry are captured now and used by the callbacks below; the entry
                // comes from the page's arguments under data, as stored by its newInstance.
                final int currentItem = viewPager.getCurrentItem();
                final WrongBookDetail currentDetail = (WrongBookDetail) fragments.get(currentItem).getArguments().getSerializable("data");
                DataManagerFactory.alertManager().showDialog(new ConfirmSubtitleDialog(this, "确定要删除？").setSubTitle("删除后错题本将不再保存此题").setRightButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WrongBookApi.deleteWrongBook(currentDetail.getWrongNotebookId(), new ApiCallbacks.ResponseCallback() {

                            // Nothing is done with the raw reply before the UI step.
                            public void parseResult(String content) {
                            }

                            public void showResult(String content) {
                                DataManagerFactory.alertManager().showAlertDialog(NewWrongBooksDetailActivity.this, "删除成功", null, null);
                                // the adapter finds its pages again by position: take them all
                                // off the pager and out of the fragment manager, then set it up anew
                                viewPager.setAdapter(null);
                                // executePendingTransactions runs the removals at once, before the
                                // adapter is set back and asks the manager for pages.
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                for (Fragment page : fragments) {
                                    transaction.remove(page);
                                }
                                transaction.commit();
                                getSupportFragmentManager().executePendingTransactions();
                                // Removes by index through the int overload, so later pages shift
                                // down one; setCurrentItem then shows the next question, or the
                                // new last page if the removed one was last, as ViewPager clamps
                                // the index.
                                fragments.remove(currentItem);
                                viewPager.setAdapter(pagerAdapter);
                                viewPager.setCurrentItem(currentItem);
                                // Also drops the entry from the shared list, matched by equals.
                                NewWrongBooksActivity.details.remove(currentDetail);
                                // An empty pager closes the activity; otherwise onPageSelected is
                                // called directly so the bottom view matches the page now shown.
                                if (fragments.isEmpty()) {
                                    finish();
                                } else {
                                    NewWrongBooksDetailActivity.this.onPageSelected(viewPager.getCurrentItem());
                                }
                            }

                            @Override
                            public void onUIResponse(String content) {
                                showResult(content);
                            }

                            @Override
                            public void onDataResponse(String content) {
                                parseResult(content);
                            }

                            @Override
                            public boolean validate(JSONObject json) {
                                return NetworkUtils.validate(json);
                            }

                            @Override
                            public void onFailResponse(JSONObject json) {
                                // Runs the activity's default failure handling before the failure
                                // notice.
                                NewWrongBooksDetailActivity.super.onFailResponse(json);
                                DataManagerFactory.alertManager().showAlertDialog(NewWrongBooksDetailActivity.this, "删除失败", null, null);
                            }
                        }, NewWrongBooksDetailActivity.this);
                    }
                }).setLeftButton("取消", null));
                break;
            case R.id.ll_custom_back_container:
                finish();
                break;
            case R.id.bottom:
                // Reveals the answer of the visible page and hides the button; onPageSelected
                // shows it again on pages still unrevealed.
                Fragment fragment = fragments.get(viewPager.getCurrentItem());
                if (fragment instanceof NewWrongBooksShortFragment) {
                    ((NewWrongBooksShortFragment) fragment).showAnswer();
                } else if (fragment instanceof NewWrongBooksChoiceFragment) {
                    ((NewWrongBooksChoiceFragment) fragment).showAnswer();
                }
                bottomView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reads the pager's current item, not position; a page of any other fragment type leaves
        // the bottom view as it was.
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof NewWrongBooksShortFragment) {
            if (((NewWrongBooksShortFragment) fragment).isAnswerShown) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        } else if (fragment instanceof NewWrongBooksChoiceFragment) {
            if (((NewWrongBooksChoiceFragment) fragment).isAnswerShown) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
        // Clearing here lets a drag at the end of a newly reached last page start a load again;
        // after an empty result it stays set until the page changes.
        loadingMore = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Without the reflected edge effect no load is triggered.
        if (rightEdge != null) {
            if (rightEdge.isFinished()) {
                //手指没有拖拽在边界上
                return;
            }
            // Loads only from the last page, and only once until a page change.
            if (!loadingMore && viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                loadMoreDetails(pagerAdapter.getCount() - 1);
                loadingMore = true;
            }
        }
    }

    private void loadMoreDetails(final int currentPosition) {
        ViewUtils.showWaitDialog(this);
        // Asks for the page after the static pageNo; pageNo advances only on a non-empty result,
        // so after an empty or failed request the same page is asked for next time.
        WrongBookApi.getWrongBookList(NewWrongBooksActivity.subjectId, NewWrongBooksActivity.difficultyFactor, NewWrongBooksActivity.pageNo + 1, new ApiCallbacks.ResponseListener() {

            // Turns each entry of the content array into a WrongBookDetail and puts the list back
            // into the same JSONObject under wrongBookDetailList, where showResult reads it.
            public void parseResult(JSONObject data) {
                if (data != null) {
                    //结果解析
                    JSONArray content = data.getJSONArray("content");
                    List<WrongBookDetail> wrongBookDetailList = new LinkedList<>();
                    for (int i = 0; i < content.size(); i++) {
                        JSONObject jsonObject = content.getJSONObject(i);
                        WrongBookDetail wrongBookDetail = JSONObject.parseObject(jsonObject.toJSONString(), WrongBookDetail.class);
                        wrongBookDetailList.add(wrongBookDetail);
                    }
                    data.put("wrongBookDetailList", wrongBookDetailList);
                }
            }

            public void showResult(JSONObject data) {
                ViewUtils.hideWaitDialog();
                List<WrongBookDetail> wrongBookDetailList = (List<WrongBookDetail>) data.get("wrongBookDetailList");
                // A non-empty result advances the shared paging state and appends to both the
                // details list and the pages, with the same type filter as initViews.
                if (wrongBookDetailList != null && wrongBookDetailList.size() > 0) {
                    NewWrongBooksActivity.loadingMore = false;
                    NewWrongBooksActivity.pageNo++;
                    NewWrongBooksActivity.details.addAll(wrongBookDetailList);
                    for (WrongBookDetail detail : wrongBookDetailList) {
                        int quizType = detail.getQuizType();
                        if (quizType == 1) {
                            fragments.add(NewWrongBooksShortFragment.newInstance(detail));
                        } else if (quizType == 2) {
                            fragments.add(NewWrongBooksChoiceFragment.newInstance(detail));
                        }
                    }
                    pagerAdapter.notifyDataSetChanged();
                    // Moves to the first new page; if none of the new entries was type 1 or 2, no
                    // page was added and the pager stays on its last page, since setCurrentItem
                    // clamps.
                    viewPager.setCurrentItem(currentPosition + 1);
                } else {
                    // An empty result only shows a notice; pageNo is unchanged.
                    DataManagerFactory.alertManager().showAlertDialog(NewWrongBooksDetailActivity.this, "暂无更多", null, null);
                }
            }

            @Override
            public void onFailResponse(JSONObject json) {
                // The wait dialog is hidden on failure too, before the default handling runs.
                ViewUtils.hideWaitDialog();
                NewWrongBooksDetailActivity.super.onFailResponse(json);
            }

            @Override
            public void onUIResponse(JSONObject content) {
                showResult(content);
            }

            @Override
            public void onDataResponse(JSONObject content) {
                parseResult(content);
            }

            @Override
            public boolean validate(JSONObject json) {
                return NetworkUtils.validate(json);
            }
        }, this);
    }
}
