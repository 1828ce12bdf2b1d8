/*
 * Shows the user's system messages in a paged pull-to-refresh list, where a tap either opens the
 * message or, in edit mode, toggles it for a bulk delete. loadMessages fetches one page. Each
 * successful page appends its messages to messageList and the same number of 0 entries to
 * selectStates, so the two lists stay index-aligned, and the adapter reads both. onRefresh clears
 * both lists and restarts at page 1, onLoadMore raises pageNo, and a successful delete calls
 * onRefresh. The select-all and edit buttons keep their own state in their labels: onClick
 * branches on the text each one currently shows.
 */
package com.braravik.LearningCenter.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braravik.LearningCenter.R;
import com.braravik.LearningCenter.main.AbstractActivity;
import com.braravik.LearningCenter.main.NewMainActivity;
import com.braravik.LearningCenter.main.support.ApiCallbacks;
import com.braravik.LearningCenter.main.support.ViewUtils;
import com.braravik.LearningCenter.pulltorefresh.PullToRefreshLayoutUpDown;
import com.braravik.LearningCenter.pulltorefresh.PullableListView;
import com.braravik.LearningCenter.schoolbag.NewHomeWorkDetailActivity;
import com.braravik.LearningCenter.user.api.MessageApi;
import com.braravik.LearningCenter.user.adapter.MessageAdapter;
import com.braravik.LearningCenter.user.data.MessageInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *个人中心页消息中心
 */
public class NewMessageCenterActivity extends AbstractActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayoutUpDown.OnRefreshListener {
    /**
     * onClick compares this button's visible text with "编辑" and "取消" to decide whether to enter or
     * leave edit mode.
     */
    private TextView editButton;//编辑/取消按钮
    private TextView selectAllButton, deleteButton;//全选和删除按钮
    private PullableListView listView;
    private RelativeLayout selectBottomBar;//底部按钮栏
    private TextView emptyTipView;
    /**
     * Starts at 1, is reset to 1 by onRefresh, is incremented by onLoadMore, and is the value
     * passed to MessageApi.getMessages.
     */
    private int pageNo = 1;//页码
    /**
     * When true, onItemClick toggles selection instead of opening the message. It is copied to the
     * adapter with setEditMode.
     */
    private boolean editMode = false;
    private PullToRefreshLayoutUpDown refreshLayout;
    private View noMoreDataView;
    /**
     * An entry of 1 means selected and 0 means not. Entry i belongs to messageList entry i, so
     * both lists must stay the same length, because onClick and onItemClick index one list with
     * positions taken from the other.
     */
    private List<Integer> selectStates;//状态集合，用来存储消息是否被选状态
    private MessageAdapter messageAdapter;
    private List<MessageInfo> messageList;
    /**
     * Set to true by onLoadMore and to false by onRefresh. Nothing else changes it, so it keeps
     * describing the last gesture until the next one.
     */
    private boolean loadingMore = false;
    //将集合里被选中的消息的id拼接成字符串(用“,”连接)
    private String selectedIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_center_new;
    }

    private void initViews() {
        // 标题
        View backContainer = findViewById(R.id.ll_custom_back_container);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);
        //标题文字
        TextView title = (TextView) findViewById(R.id.tv_action_title_content);
        title.setText(R.string.system_message_text);
        //左上角返回按钮
        TextView backText = (TextView) findViewById(R.id.tv_action_back_text);
        backText.setText(R.string.action_back_text);
        //底部全选栏
        selectBottomBar = (RelativeLayout)findViewById(R.id.rl_selcet_all_and_delete_container);
        //全选按钮
        selectAllButton = (TextView) findViewById(R.id.tv_message_all_select);
        selectAllButton.setOnClickListener(this);
        //没有消息时的提示
        emptyTipView = (TextView) findViewById(R.id.tv_empty_no_date_tip_text);
        //删除按钮
        deleteButton = (TextView) findViewById(R.id.tv_message_delete);
        //编辑按钮
        editButton = (TextView) findViewById(R.id.tv_action_commit);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(R.string.message_compile_text);
        editButton.setOnClickListener(this);
        //初始化状态集合
        selectStates = new ArrayList<>();
        //初始化消息集合
        messageList = new LinkedList<>();
        //拉取消息列表
        loadMessages(pageNo);
        //初始化消息列表控件
        listView = (PullableListView)findViewById(R.id.list_view_message);
        refreshLayout = (PullToRefreshLayoutUpDown)findViewById(R.id.ptrf_message_center);
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts with no data. The load callback passes it messageList and
        // selectStates once a page arrives.
        messageAdapter = new MessageAdapter(this);
        //为ListView设置适配器
        listView.setAdapter(messageAdapter);
        // Every row tap goes to onItemClick, which picks between selection and navigation by
        // editMode.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //全选按钮
            case R.id.tv_message_all_select:
                String strSelectAll = selectAllButton.getText().toString();
                // The branch is chosen by comparing the label with fixed literals. It works only
                // while message_all_select and message_nothing_select render exactly "全选" and
                // "取消全选"; otherwise neither branch runs.
                if (strSelectAll.equals("全选")) {
                    selectAllButton.setText(R.string.message_nothing_select);
                    //将所有状态设为1
                    for (int i = 0; i < messageList.size(); i++) {
                        // The loop is bounded by messageList.size() but writes into selectStates,
                        // so it relies on selectStates being at least as long.
                        selectStates.set(i, 1);
                    }
                    //应用状态
                    messageAdapter.setSelectStates(selectStates);
                    //删除按钮设置为可用
                    deleteButton.setTextColor(Color.parseColor("#f43530"));
                    //激活删除按钮
                    deleteButton.setEnabled(true);
                    //为删除按钮添加监听事件
                    deleteButton.setOnClickListener(this);
                } else if (strSelectAll.equals("取消全选")) {
                    selectAllButton.setText(R.string.message_all_select);
                    //将所有状态设为0
                    for (int i = 0; i < messageList.size(); i++) {
                        selectStates.set(i, 0);
                    }
                    messageAdapter.setSelectStates(selectStates);
                    // Deselecting everything leaves nothing to delete, so the button is greyed out
                    // and disabled. Its click listener stays attached.
                    deleteButton.setTextColor(Color.parseColor("#797979"));
                    //删除按钮设置为不可用
                    deleteButton.setEnabled(false);
                }
                break;
            //删除按钮
            case R.id.tv_message_delete:
                //删除消息
                String strDeleteId = "";
                //遍历状态集合，将被选中的消息的id拼接成字符串
                for(int i = 0; i < selectStates.size(); i++) {
                    // Each selected id is appended with a leading comma. For example, states
                    // [1,0,1] over ids 7, 8, 9 build ",7,9", which the substring below trims to
                    // "7,9". If nothing is selected the string stays empty and no request is sent.
                    Integer select = selectStates.get(i);
                    //状态为1，即选中状态
                    if (select == 1) {
                        //获取与这个选项对应的消息实例
                        MessageInfo messageInfo  = messageList.get(i);
                        //获取当前选中消息的id
                        int appMsgCenterId = messageInfo.getAppMsgCenterId();
                        //拼接字符串
                        strDeleteId = strDeleteId + "," + appMsgCenterId;
                    }
                }
                //没有选中的消息时不删除
                if (strDeleteId.length() > 0) {
                    //去掉开头的“,”
                    selectedIds = strDeleteId.substring(1,strDeleteId.length());
                    // The joined ids are kept in selectedIds as well as sent. selectedIds stays
                    // non-empty until deleteMessages succeeds and empties it.
                    deleteMessages(selectedIds);
                }
                break;
            case R.id.ll_custom_back_container:
                // 主界面的红点在返回时由 NewMineFragment.onResume 刷新
                finish();
                break;
            case R.id.tv_action_commit:
                //判断编辑按钮文字
                String strCancelOrCompile = editButton.getText().toString();
                //如果是编辑按钮
                if (strCancelOrCompile.equals("编辑")) {
                    //把编辑改为取消
                    editButton.setText(R.string.message_cancel);
                    //文字颜色更改为蓝色
                    editButton.setTextColor(Color.parseColor("#00a0e9"));
                    //显示底部全选和删除按钮
                    selectBottomBar.setVisibility(View.VISIBLE);
                    // The delete button starts enabled only while selectedIds is non-empty, which
                    // is after a delete was sent and before it succeeded. Otherwise it stays
                    // disabled until onItemClick or select-all enables it.
                    if (selectedIds.length() > 0) {
                        //激活删除按钮
                        deleteButton.setEnabled(true);
                        deleteButton.setTextColor(Color.parseColor("#00a0e9"));
                        deleteButton.setOnClickListener(this);
                    } else {
                        //删除按钮设置为不可用
                        deleteButton.setEnabled(false);
                        deleteButton.setTextColor(Color.parseColor("#9b9b9b"));
                    }
                    //编辑模式
                    editMode = true;
                    //如果是取消按钮
                } else if (strCancelOrCompile.equals("取消")) {
                    //把取消改为编辑
                    editButton.setText(R.string.message_compile_text);
                    editButton.setTextColor(Color.parseColor("#00a0e9"));
                    //隐藏底部全选和删除按钮
                    selectBottomBar.setVisibility(View.GONE);
                    //非编辑模式
                    editMode = false;
                    //取消之后，将全选按钮改为全选
                    selectAllButton.setText(R.string.message_all_select);
                    //将所有状态设为0
                    for (int i = 0; i < messageList.size(); i++) {
                        // Clearing every state on cancel means the next edit session starts with
                        // nothing selected, and the adapter redraws without checkmarks.
                        selectStates.set(i, 0);
                    }
                    //非选中状态
                    messageAdapter.setSelectStates(selectStates);
                }
                //设置编辑模式
                messageAdapter.setEditMode(editMode);
                break;
            default:
                break;
        }
    }

    /**
     * Appends the requested page to the existing lists instead of replacing them. A caller wanting
     * a fresh list must clear messageList and selectStates first, as onRefresh does.
     */
    private void loadMessages(int pageNo) {
        ViewUtils.showWaitDialog(this);
        MessageApi.getMessages(pageNo,new ApiCallbacks.ResponseListener() {
            @Override
            public void onUIResponse(JSONObject response) {
                //请求成功时
                NewMessageCenterActivity.super.onUIResponse(response);
                //请求结束之后上拉、下拉组件所在顶部标志复位
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                // Both the pull-down and pull-up indicators are finished whichever gesture started
                // the request, so neither is left spinning.
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                if (response != null) {
                    emptyTipView.setVisibility(View.GONE);
                    //将编辑按钮重置
                    if (editMode) {
                        // A reload during edit mode keeps the label as the cancel text, so the
                        // next tap on it still leaves edit mode.
                        editButton.setText(R.string.message_cancel);
                    } else {
                        editButton.setText(R.string.message_compile_text);
                    }
                    editButton.setTextColor(Color.parseColor("#00a0e9"));
                    editButton.setEnabled(true);
                    //去除footerView
                    if (listView.getFooterViewsCount() != 0) {
                        // A non-empty page means more data may follow, so a no-more-data footer
                        // left by an earlier load is taken away.
                        listView.removeFooterView(noMoreDataView);
                    }
                    //获取消息列表
                    List<MessageInfo> newMessageInfos = JSONArray.parseArray(response.getString("content"),MessageInfo.class);
                    // One 0 is added per new message before the messages are appended. For
                    // example, 20 existing plus 10 new gives 30 entries in each list, with
                    // positions 20 to 29 unselected.
                    for (int i = 0; i < newMessageInfos.size(); i++) {
                        selectStates.add(0);
                    }
                    messageAdapter.setSelectStates(selectStates);
                    messageList.addAll(newMessageInfos);
                    messageAdapter.setMessages(messageList);
                    //设置为已读
                    markAsRead(null);
                }
            }

            @Override
            public void onDataResponse(JSONObject response) {
            }

            @Override
            @SuppressLint("InflateParams")
            public void onFailResponse(JSONObject response) {
                //请求失败时
                NewMessageCenterActivity.super.onFailResponse(response, false);
                // Both indicators are first finished as FAIL. A code of 0 then re-finishes them as
                // SUCCEED and treats the reply as having nothing to load, not as an error.
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
                messageAdapter.notifyDataSetChanged();
                // During a load-more, code 0 shows the no-more-data footer. During a refresh it
                // only removes an old footer. Any other code leaves the footer as it was.
                if (response.getIntValue("code") == 0) {
                    refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.SUCCEED);
                    if (loadingMore) {//如果是加载更多的情况下
                        if (noMoreDataView == null) {
                            // The footer is inflated once and cached in noMoreDataView, so the
                            // same instance is later removed and re-added.
                            noMoreDataView = LayoutInflater.from(NewMessageCenterActivity.this).inflate(R.layout.layout_refresh_no_more_data, null);
                        }

                        if (listView.getFooterViewsCount() != 0) {//去除之前的footerView
                            listView.removeFooterView(noMoreDataView);
                        }

                        // Removing before adding keeps a single copy of the footer. Passing false
                        // marks it not selectable, so a tap on it is not handed to onItemClick as
                        // a message position.
                        listView.addFooterView(noMoreDataView, null, false);
                    } else { //下拉刷新时
                        if (listView.getFooterViewsCount() != 0) {
                            listView.removeFooterView(noMoreDataView);
                        }
                    }
                    // With no messages at all, the screen goes into its empty state. The tip is
                    // shown, the edit button is greyed out and disabled, edit mode is left, the
                    // bottom bar is hidden, and both lists are cleared together.
                    if (messageList.size() <= 0) {
                        editButton.setText(R.string.message_compile_text);
                        editButton.setTextColor(Color.parseColor("#83868e"));
                        editButton.setEnabled(false);
                        emptyTipView.setVisibility(View.VISIBLE);
                        //清空消息集合
                        messageList.clear();
                        messageAdapter.setMessages(messageList);
                        //重置编辑状态
                        editMode = false;
                        editButton.setText(R.string.message_compile_text);
                        editButton.setTextColor(Color.parseColor("#83868e"));
                        //隐藏底部全选和删除按钮
                        selectBottomBar.setVisibility(View.GONE);
                        messageAdapter.setEditMode(editMode);
                        editButton.setEnabled(false);
                        //清空状态集合
                        selectStates.clear();
                        messageAdapter.setSelectStates(selectStates);
                    }
                }
            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                //请求失败时
                NewMessageCenterActivity.super.onErrorResponse(error);
                // A network-level error only finishes the indicators as FAIL. messageList,
                // selectStates and pageNo keep whatever values they already had.
                refreshLayout.refreshFinish(PullToRefreshLayoutUpDown.FAIL);
                refreshLayout.loadMoreFinish(PullToRefreshLayoutUpDown.FAIL);
            }
        });
    }
    //设置消息为已读
    private void markAsRead(String appMsgCenterId){
        // It is called from the page-load callback with a null id. On success it only redraws the
        // list and changes no MessageInfo field here.
        ViewUtils.showWaitDialog(this);
        MessageApi.markAsRead(appMsgCenterId,new ApiCallbacks.ResponseListener() {

            @Override
            public void onUIResponse(JSONObject response) {
                //请求成功时
                NewMessageCenterActivity.super.onUIResponse(response);
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDataResponse(JSONObject response) {
            }

            @Override
            public void onFailResponse(JSONObject errorResponse) {
                //code为0表示请求服务器端失败时
                NewMessageCenterActivity.super.onFailResponse(errorResponse);
            }
        },this);

    }

    /**
     * Takes the comma-joined ids built in onClick. On success it resets the select-all label,
     * empties selectedIds, clears selectStates and calls onRefresh, which clears messageList and
     * reloads page 1, so both lists are rebuilt together.
     */
    private void deleteMessages(String strDeleteId) {
        //显示对话框
        ViewUtils.showWaitDialog(this);
        MessageApi.deleteMessages(strDeleteId,new ApiCallbacks.ResponseListener() {

            @Override
            public void onUIResponse(JSONObject response) {
                //请求成功时
                //关闭对话框
                ViewUtils.hideWaitDialog();
                selectAllButton.setText(R.string.message_all_select);
                selectedIds = "";
                if (selectedIds.length() > 0) {
                    //激活删除按钮
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(Color.parseColor("#00a0e9"));
                    deleteButton.setOnClickListener(NewMessageCenterActivity.this);
                } else {
                    //删除按钮设置为不可用
                    deleteButton.setEnabled(false);
                    deleteButton.setTextColor(Color.parseColor("#797979"));
                }
                // selectStates is emptied here and messageList by onRefresh just below, so the two
                // lists never differ in length while the reload is pending.
                selectStates.clear();
                messageAdapter.setSelectStates(selectStates);
                onRefresh(refreshLayout);
            }

            @Override
            public void onDataResponse(JSONObject response) {
            }

            @Override
            public void onFailResponse(JSONObject errorResponse) {
                //关闭对话框
                ViewUtils.hideWaitDialog();
                // On failure, selectedIds and selectStates keep their values, so the current
                // selection remains on screen.
                NewMessageCenterActivity.super.onFailResponse(errorResponse);
            }
        },this);
    }
    //刷新消息列表
    @Override
    public void onRefresh(PullToRefreshLayoutUpDown pullToRefreshLayoutUpDown) {
        // onFailResponse checks this flag to decide whether code 0 shows the "no more data" footer.
        loadingMore = false;
        // Paging restarts at 1. Both lists are emptied and the adapter is notified before the
        // request, so the old rows disappear while the first page loads.
        pageNo = 1;
        messageList.clear();
        //状态集合与消息集合一起清空
        selectStates.clear();
        messageAdapter.notifyDataSetChanged();
        loadMessages(pageNo);
    }
    //加载更多
    @Override
    public void onLoadMore(PullToRefreshLayoutUpDown pullToRefreshLayoutUpDown) {
        loadingMore = true;
        // pageNo is raised before the request. loadMessages then appends the next page after the
        // rows already shown.
        pageNo++;
        loadMessages(pageNo);
    }
    //选中消息项时
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //处于编辑模式
        if (editMode) {
            //获取当前项的选中状态
            Integer select = selectStates.get(position);
            // The tapped position indexes selectStates directly, toggling 1 to 0 or 0 to 1. This
            // relies on adapter rows lining up with selectStates entries.
            if (select == 1) {
                selectStates.set(position, 0);
            } else {
                selectStates.set(position, 1);
            }
            messageAdapter.setSelectStates(selectStates);
            // The delete button is enabled on the first selected entry and the scan stops there.
            // Each unselected entry before it disables the button. For [0,1,0], i=0 disables it,
            // then i=1 enables it and breaks. For all zeros it ends disabled.
            for (int i = 0; i < selectStates.size(); i++) {
                if (selectStates.get(i) == 1) {
                    //删除按钮设置为红色
                    deleteButton.setTextColor(Color.parseColor("#f43530"));
                    deleteButton.setEnabled(true);
                    deleteButton.setOnClickListener(this);
                    break;
                } else {
                    deleteButton.setTextColor(Color.parseColor("#797979"));
                    deleteButton.setEnabled(false);
                }
            }
        } else {
            //保存被选中的消息
            final MessageInfo messageInfo = messageAdapter.getMessage(position);

            //未读时
            if(messageInfo.getIsRead() == 0) {
                //设置为已读
                MessageApi.markAsRead(messageInfo.getAppMsgCenterId()+"",new ApiCallbacks.ResponseListener() {

                    // On success, only the local MessageInfo is flipped to read and the list
                    // redrawn, with no reload. Navigation below does not wait for this request.
                    @Override
                    public void onUIResponse(JSONObject response) {
                        //请求成功时
                        messageInfo.setIsRead(1);
                        messageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDataResponse(JSONObject response) {
                    }

                    @Override
                    public void onFailResponse(JSONObject errorResponse) {
                        //code为0表示请求服务器端失败时
                        NewMessageCenterActivity.super.onFailResponse(errorResponse);
                    }
                },this);
            }

            //获取创建时间
            String createTime = messageInfo.getCreateTime();
            // Navigation happens only when createTime is non-empty. infoType 5 opens the homework
            // detail with referenceId, types 3 and 1 open the main screen, and any other type only
            // gets the read request above.
            if (!TextUtils.isEmpty(createTime)) {
                //消息类型
                int infoType = messageInfo.getInfoType();
                //类型5进入作业详情
                if (infoType == 5) {
                    //作业id
                    String referenceId = messageInfo.getReferenceId();
                    Intent toCheckHW = new Intent(NewMessageCenterActivity.this,NewHomeWorkDetailActivity.class);
                    toCheckHW.putExtra("referenceId", referenceId);
                    startActivity(toCheckHW);
                    //类型3或1进入主界面
                } else if (infoType == 3 || infoType == 1) {
                    //通过Intent传递到NewMainActivity界面
                    Intent toClassCourseIntent = new Intent(this,NewMainActivity.class);
                    //存储当前点击的消息
                    toClassCourseIntent.putExtra("MessageInfo", messageInfo);
                    startActivity(toClassCourseIntent);
                }
            }
        }
    }
}
