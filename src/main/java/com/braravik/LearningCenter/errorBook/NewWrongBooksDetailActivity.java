package com.braravik.LearningCenter.errorBook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.q;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.k;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.util.LoadingDialogHelper;
import com.braravik.LearningCenter.util.ResponseChecker;
import com.braravik.LearningCenter.errorBook.api.WrongBookApi;
import com.braravik.LearningCenter.errorBook.data.WrongBookDetail;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.DialogManager;
import com.braravik.LearningCenter.main.view.ConfirmDialog2;
import com.braravik.LearningCenter.schoolbag.adapter.FragmentListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewWrongBooksDetailActivity extends AbstractActivity implements ViewPager.f, View.OnClickListener {

    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private View bottomView;
    private q pagerAdapter;

    private k rightEdge;

    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        //添加左上角的返回
        findViewById(R.id.ll_custom_back_container).setVisibility(View.VISIBLE);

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

        for (WrongBookDetail detail : NewWrongBooksActivity.details) {
            int quizType = detail.getQuizType();
            if (quizType == 1) {
                fragments.add(NewWrongBooksShortFragment.newInstance(detail));
            } else if (quizType == 2) {
                fragments.add(NewWrongBooksChoiceFragment.newInstance(detail));
            }
        }
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.a(this);
        viewPager.setCurrentItem(getIntent().getIntExtra("selectIndex", 0));
    }

    private void initRightEdge() {
        try {
            Field mRightEdge = viewPager.getClass().getDeclaredField("mRightEdge");
            if (mRightEdge != null) {
                mRightEdge.setAccessible(true);
                rightEdge = (k) mRightEdge.get(viewPager);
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
                final int currentItem = viewPager.getCurrentItem();
                DialogManager.getInstance().show(new ConfirmDialog2(this, "确定要删除？").setMessage("删除后错题本将不再保存此题").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WrongBookApi.deleteWrongBook(NewWrongBooksActivity.details.get(currentItem).getWrongNotebookId(), new ApiCallbacks.ResponseCallback() {

                            public void parseResult(String content) {
                            }

                            public void showResult(String content) {
                                DialogManager.getInstance().showMessage(NewWrongBooksDetailActivity.this, "删除成功", null);
                                fragments.remove(currentItem);
                                pagerAdapter.c();
                                NewWrongBooksActivity.details.remove(currentItem);
                                int size = NewWrongBooksActivity.details.size();
                                if (size == 0) {
                                    finish();
                                } else {
                                    NewWrongBooksDetailActivity.this.a(viewPager.getCurrentItem());
                                }
                            }

                            @Override
                            public void onSuccess(Object content) {
                                showResult((String) content);
                            }

                            @Override
                            public void onParse(Object content) {
                                parseResult((String) content);
                            }

                            @Override
                            public boolean checkResponse(JSONObject json) {
                                return ResponseChecker.isSuccess(json);
                            }

                            @Override
                            public void onFailure(JSONObject json) {
                                NewWrongBooksDetailActivity.super.handleError(json);
                                DialogManager.getInstance().showMessage(NewWrongBooksDetailActivity.this, "删除失败", null);
                            }
                        }, NewWrongBooksDetailActivity.this);
                    }
                }).setNegativeButton("取消", null));
                break;
            case R.id.bottom:
                Fragment fragment = fragments.get(viewPager.getCurrentItem());
                if (fragment instanceof NewWrongBooksShortFragment) {
                    ((NewWrongBooksShortFragment) fragment).showAnswer();
                } else if (fragment instanceof NewWrongBooksChoiceFragment) {
                    ((NewWrongBooksChoiceFragment) fragment).revealAnswer();
                }
                bottomView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void a(int position) {
        Fragment fragment = fragments.get(viewPager.getCurrentItem());
        if (fragment instanceof NewWrongBooksShortFragment) {
            if (((NewWrongBooksShortFragment) fragment).isAnswerShown) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        } else if (fragment instanceof NewWrongBooksChoiceFragment) {
            if (((NewWrongBooksChoiceFragment) fragment).showAnswer) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        }
        loadingMore = false;
    }

    @Override
    public void b(int state) {
        if (rightEdge != null) {
            if (rightEdge.a()) {
                //手指没有拖拽在边界上
                return;
            }
            if (!loadingMore && viewPager.getCurrentItem() == pagerAdapter.b() - 1) {
                loadMoreDetails(pagerAdapter.b() - 1);
                loadingMore = true;
            }
        }
    }

    private void loadMoreDetails(final int currentPosition) {
        LoadingDialogHelper.show(this);
        WrongBookApi.getWrongBookList(NewWrongBooksActivity.subjectId, NewWrongBooksActivity.difficultyFactor, ++NewWrongBooksActivity.pageNo, new ApiCallbacks.ObjectCallback() {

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
                LoadingDialogHelper.dismiss();
                List<WrongBookDetail> wrongBookDetailList = (List<WrongBookDetail>) data.get("wrongBookDetailList");
                if (wrongBookDetailList != null && wrongBookDetailList.size() > 0) {
                    NewWrongBooksActivity.loadingMore = false;
                    NewWrongBooksActivity.details.addAll(wrongBookDetailList);
                    for (WrongBookDetail detail : wrongBookDetailList) {
                        int quizType = detail.getQuizType();
                        if (quizType == 1) {
                            fragments.add(NewWrongBooksShortFragment.newInstance(detail));
                        } else if (quizType == 2) {
                            fragments.add(NewWrongBooksChoiceFragment.newInstance(detail));
                        }
                    }
                    pagerAdapter.c();
                    viewPager.setCurrentItem(currentPosition + 1);
                } else {
                    DialogManager.getInstance().showMessage(NewWrongBooksDetailActivity.this, "暂无更多", null);
                }
            }

            @Override
            public void onFailure(JSONObject json) {
                LoadingDialogHelper.dismiss();
                NewWrongBooksDetailActivity.super.handleError(json);
            }

            @Override
            public void onSuccess(Object content) {
                showResult((JSONObject) content);
            }

            @Override
            public void onParse(Object content) {
                parseResult((JSONObject) content);
            }

            @Override
            public boolean checkResponse(JSONObject json) {
                return ResponseChecker.isSuccess(json);
            }
        }, this);
    }
}
