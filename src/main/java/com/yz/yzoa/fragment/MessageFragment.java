/*
 * Shows the current user's messages as a paged list: the first page loads once, the first time the
 * fragment is resumed or unhidden while visible. Pull-to-refresh, onDataLoaded(null) and load-more
 * all go through requestMessageList, which reads the shared fields lastSendTime and requestType.
 * When the reply arrives, showMessageList reads requestType again to decide whether to replace the
 * list or append to it, so these fields must not change while a request is in flight. Tapping a
 * message fetches its detail, marks it read and opens it in WebViewCommonActivity. Read states are
 * also changed by the toolbar's read-all button and by pushed read states.
 */
package com.yz.yzoa.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.activity.WebViewCommonActivity;
import com.yz.yzoa.adapter.MessageListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.model.GetMessListParams;
import com.yz.yzoa.model.GetMessageInfoBean;
import com.yz.yzoa.model.GetMsgInfoParams;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.model.PushMessageJcContentBean;
import com.yz.yzoa.model.QueryByUser;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * The menuIcon, badgeView, iconStyle and badgeCount fields set here are inherited from
 * MenuBadgeFragment and drive the badge on the toolbar's left icon.
 */
public class MessageFragment extends MenuBadgeFragment {

    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MessageListAdapter messageAdapter;
    /**
     * It is read twice: once when building the request, and again in showMessageList and
     * handleEmptyResult to choose between replacing and appending.
     */
    private int requestType = -1;//请求类型：-1刷新，1加载更多
    /**
     * This is the paging cursor. 0 asks for the first page; for load-more it holds the send time
     * of the last item already loaded.
     */
    private long lastSendTime;//用于分页的发送时间
    /**
     * Set once the first automatic load has been sent, so later resumes or unhides do not reload.
     * After that, loads come only from refresh, load-more or onDataLoaded(null).
     */
    private boolean loaded = false;
    private boolean hidden = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView() {
        //处理menuicon badage
        menuIcon = rootView.findViewById(R.id.toolbar_left_iv);
        menuIcon.setImageResource(R.drawable.icon_menu_black);
        badgeView = rootView.findViewById(R.id.toolbar_left_tv_read);
        // A 20dp size applied to both width and height of the read-all icon on the right.
        int imageSize = (int) activity.getResources().getDimension(R.dimen.dp_20);

        ImageView imageView = rootView.findViewById(R.id.toolbar_right_iv);
        RelativeLayout.LayoutParams ivRead = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        ivRead.width = imageSize;
        ivRead.height = imageSize;
        imageView.setLayoutParams(ivRead);
        // Padding is cleared so the icon fills the whole 20dp box.
        imageView.setPadding(0,0,0,0);

        imageView.setImageResource(R.drawable.icon_msg_all_read);
        ((TextView)rootView.findViewById(R.id.toolbar_title_tv)).setText(R.string.message);
        refreshLayout = rootView.findViewById(R.id.layout_srl);

        recyclerView = rootView.findViewById(R.id.mRecyclerView);

        messageAdapter = new MessageListAdapter(getContext());

        View mEmptyView = LayoutInflater
                .from(getContext())
                .inflate(R.layout.layout_empty_view, null, false);
        // The adapter shows this view whenever its data is empty, for example after a refresh
        // returns nothing.
        messageAdapter.setEmptyView(mEmptyView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(messageAdapter);
        //badgecount
        iconStyle=1;
        setBadgeCount(badgeCount);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {
        // A static method reference works here because opening the drawer only goes through the
        // application singleton.
        rootView.findViewById(R.id.rl_toolbar_left).setOnClickListener(MessageFragment::onMenuClick);
        rootView.findViewById(R.id.rl_toolbar_right).setOnClickListener(this::onReadAllClick);

        refreshLayout.setOnRefreshListener(this::onRefresh);
        messageAdapter.setOnLoadMoreListener(this::onLoadMore, recyclerView);
        messageAdapter.setOnItemClickListener(this::onItemClick);
        // Load-more starts off. It is switched on only after a refresh returns a full page of 10
        // items.
        messageAdapter.setEnableLoadMore(false);
    }

    /**
     * @param view
     *      弹出drawer，显示菜单页
     */
    private static void onMenuClick(View view) {
        MyApplicationLike.instance.getNotifyManager().sendDrawerBroadcast(true);
    }

    /**
     * @param view
     *      全部标记为已读
     */
    private void onReadAllClick(View view) {
        //标记为已读 api
        if (messageAdapter!=null
                &&messageAdapter.getData()!= null
                &&!messageAdapter.getData().isEmpty()) {
            // The top item's send time is the cutoff passed to the server for marking everything
            // read.
            MessageListBean messageListBean = messageAdapter.getData().get(0);
            markAllAsRead(messageListBean.getSendTime());
        } else {
            ToastUtil.showToast(getString(R.string.text_no_history_message));
        }
    }

    private void onRefresh() {
        // Resetting the cursor to 0 together with requestType -1 makes the reply replace the whole
        // list.
        lastSendTime = 0;
        requestType = -1;
        // Scrolling to the top first keeps the view from staying at an old offset once the list is
        // replaced.
        recyclerView.scrollToPosition(0);
        requestMessageList();
    }

    private void onLoadMore() {
        if (messageAdapter!=null
                &&!messageAdapter.getData().isEmpty()) {
            List<MessageListBean> messageListBeans = messageAdapter.getData();
            // The cursor becomes the send time of the bottom item. If the list is empty, the
            // previous lastSendTime is sent unchanged.
            MessageListBean messageListBean = messageListBeans.get(messageListBeans.size()-1);
            lastSendTime = messageListBean.getSendTime();
        }
        requestType = 1;
        requestMessageList();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            List<MessageListBean> data = messageAdapter.getData();
            // A stale position throws here; the catch below absorbs it.
            MessageListBean message = data.get(position);
            if (message != null) {
                //打开消息
                openMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWhenVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        loadWhenVisible();
    }

    private void loadWhenVisible() {
        // This checks the Fragment's own isHidden(), not the hidden field.
        if (!loaded &&!isHidden()) {
            //初始化loadingview提示内容
            showLoading(getResources().getString(R.string.loading_get_message_list));

            requestMessageList();

            // The flag is set as soon as the request is sent, so a failed first load is not
            // retried on the next resume.
            loaded = true;
        }
    }

    private void requestMessageList() {
        String userName = "";
        // The user is read from the Hawk cache. If it is absent, an empty user name is sent.
        QueryByUser queryByUser = com.orhanobut.hawk.Hawk.get("queryByUser",null);
        if (queryByUser!=null) {
            userName = queryByUser.getAppUID();
        }
        // The page size of 10 is the same threshold showMessageList uses to decide whether more
        // pages exist.
        ApiServiceManager.getMessageList(new GetMessListParams(
                userName,
                lastSendTime,
                requestType,
                10), this::onMessageListResult);
    }

    /**
     * @param code
     * @param msg
     * @param messageList
     *   获取消息列表回调，展示到recyclerview
     */
    private void onMessageListResult(int code, String msg, List messageList) {
        // The loading overlay is hidden straight away, while the list work is posted through
        // handler.
        hideLoading();
        handler.post(() -> showMessageList(messageList, code, msg));
    }

    private void showMessageList(List messageList, int code, String msg) {
        try {
            refreshLayout.setRefreshing(false);

            if (messageList != null
                    && !messageList.isEmpty()) {

                // For a refresh, for example, 7 items replace the list and keep load-more off (7 <
                // 10), while 10 items switch it on.
                if (requestType == -1) {
                    messageAdapter.setNewData(messageList);
                    messageAdapter.setEnableLoadMore(messageList.size() >=10);
                } else {
                    messageAdapter.addData(messageList);

                    // For load-more, 4 items mark the end of the list; exactly 10 only completes
                    // this round, so another load-more can follow.
                    if (messageList.size()<10) {
                        messageAdapter.loadMoreEnd();
                    } else {
                        messageAdapter.loadMoreComplete();
                    }
                }

                messageAdapter.notifyDataSetChanged();
            } else {
                handleEmptyResult(code, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleEmptyResult(int code, String msg) {
        // An empty refresh clears the loaded items, ends load-more and disables it, which leaves
        // the empty view visible.
        if (requestType == -1) {//刷新
            messageAdapter.getData().clear();
            messageAdapter.loadMoreEnd(true);
            messageAdapter.setEnableLoadMore(false);

            messageAdapter.notifyDataSetChanged();
        } else {
            // An empty load-more with 200 means no more pages. Any other code marks the load as
            // failed so the adapter can offer a retry.
            if (code == 200) {
                messageAdapter.loadMoreEnd();
            } else {
                messageAdapter.loadMoreFail();
            }
        }

        // Error reporting runs after the list state is settled. A 401 asks the user to log in
        // again; any other non-200 code shows the server message.
        if (code != 200) {
            if (code == 401) {
                // 登录失效
                activity.showReloginPrompt();
            } else {
                ToastUtil.showToast(msg);
            }
        }
    }

    /*
     * 接收外部数据：消息已读、推送的阅读状态，或为空时刷新列表
     */
    @Override
    public void onDataLoaded(Object data) {
        try {
            if (data != null) {
                /**
                 * 确认已阅读的消息会触发刷新UI逻辑
                 */
                if (data instanceof MessageListBean) {
                    MessageListBean bean = (MessageListBean) data;
                    markAsRead(bean);
                } else if (data instanceof PushMessageJcContentBean) {
                    PushMessageJcContentBean bean = (PushMessageJcContentBean) data;
                    updateReadStates(bean);
                }
            } else {
                /**
                 * 刷新列表，初始化参数
                 */
                lastSendTime = 0;
                requestType = -1;
                //recyclerView LinearLayoutManager 转至顶部
                recyclerView.scrollToPosition(0);
                requestMessageList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message
     * 获取消息详情url，打开webview显示
     */
    private void openMessage(MessageListBean message) {

        // The overlay stays until handleMessageInfo runs, whatever the result.
        showLoading(getResources().getString(R.string.loading_get_message_info));

        ApiServiceManager.getMessageInfo(new GetMsgInfoParams(
                message.getMsgUrl(),
                message.getCallID(),
                message.getCallType()), new ApiSerivceDataListener() {
            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is kept in the inherited disposable field, replacing whatever
                // it held before.
                disposable = d;
            }

            @Override
            public void onResult(int code, String msg, Object data) {
                handleMessageInfo(code,msg, (GetMessageInfoBean)data);
            }

            public void handleMessageInfo(int code, String msg, GetMessageInfoBean information) {
                try {
                    hideLoading();

                    if (code == 200
                            && information != null) {
                        if (!TextUtils.isEmpty(information.getPhoneMsgUrl())) {
                            // If resolving the relative URL yields an empty string, nothing
                            // happens: no toast and no mark-as-read.
                            String content = CommonUtil.resolveRelativeUrl(information.getPhoneMsgUrl());
                            if (!TextUtils.isEmpty(content)) {
                                //打开消息后只设置为已读
                                markAsRead(message);
                                //打开WebView
                                if (TextUtils.equals(information.getBusType(),"netCall")) {
                                    // For netCall messages, the list item's call ID is copied into
                                    // the detail bean so the WebView screen receives it.
                                    information.setCallId(message.getCallID());
                                }

                                openWebView(content,information);
                            }
                        } else {
                            ToastUtil.showToast(getString(R.string.text_message_can_not_open));
                        }
                    } else {
                        if (code == 401) {
                            // 登录失效
                            activity.showReloginPrompt();
                        } else {
                            ToastUtil.showToast(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The page URL and the detail bean travel as the "url" and "getMessageInfoBean" extras.
     */
    private void openWebView(String url, GetMessageInfoBean information) {
        try {
            Intent intent = new Intent(getContext(), WebViewCommonActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("getMessageInfoBean",information);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实时更新消息阅读状态，参照通知类型PushMessageJcContentBean 内部为消息列表
     * 通过msgId检测当前消息是否在页面列表中
     * @param bean
     */
    private void updateReadStates(PushMessageJcContentBean bean) {
        if (bean==null) return;
        try {
            List<PushMessageJcContentBean.MsgsBean> msgs = bean.getMsgs();
            if (msgs == null || msgs.isEmpty()) return;
            //对比更新数据
            List<MessageListBean> data = messageAdapter.getData();
            if (data == null || data.isEmpty()) return;

            for (MessageListBean messageListBean:data) {
                if (messageListBean == null) continue;

                // A probe bean carrying only the msgId. contains and lastIndexOf find a pushed
                // entry only if MsgsBean equality matches on that ID.
                PushMessageJcContentBean.MsgsBean msgsBean = new PushMessageJcContentBean.MsgsBean(messageListBean.getMsgId());

                if (msgs.contains(msgsBean)) {
                    // When the same ID was pushed more than once, lastIndexOf takes the last
                    // entry's read state.
                    int index = msgs.lastIndexOf(msgsBean);
                    if (index < 0 || index >= msgs.size()) continue;
                    PushMessageJcContentBean.MsgsBean pushedMsg = msgs.get(index);
                    messageListBean.setReadState(pushedMsg.getReadState());
                }
            }

            // The items are changed in place, so only a redraw is posted.
            handler.post(this::refreshAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshAdapter() {
        try {
            if (messageAdapter!=null) {
                messageAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param message
     * 设置消息已读接口
     */
    private void markAsRead(MessageListBean message) {
        // Messages whose readState is already "1" skip the server call.
        if (message!=null
                &&TextUtils.equals(message.getReadState(),"1")) {
            return;
        }
        // System notifications are cleared before the call, whatever its result.
        MyApplicationLike.instance.getNotificationManager().clearNotifications();
        ApiServiceManager.updateMessageStatus(
                message.getMsgReceiveId(),
                new ApiSerivceStringListener() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onResult(int code, String msg) {
                        try {
                            // Every loaded item with the same msgId is updated, not only the
                            // passed object, because that object may have come from outside this
                            // adapter's list.
                            if (code==200) {
                                List<MessageListBean> messageListBeans = messageAdapter.getData();
                                for (MessageListBean bean:messageListBeans) {
                                    if (bean != null) {
                                        if (TextUtils.equals(bean.getMsgId(),message.getMsgId())) {
                                            bean.setReadState("1");
                                        }
                                    }
                                }

                                handler.post(this::notifyAdapterChanged);
                                // Other screens are told to refresh their unread state after a
                                // successful update.
                                notifyReadStateChanged();
                            } else if (code == 401) {
                                // 登录失效
                                activity.showReloginPrompt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private void notifyAdapterChanged() {
                        try {
                            if (messageAdapter!=null) {
                                messageAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * @param sendTime
     * 全部标记为已读
     */
    private void markAllAsRead(long sendTime) {
        showLoading(getResources().getString(R.string.loading_update_message_status));
        // Notifications are cleared before the server replies.
        MyApplicationLike.instance.getNotificationManager().clearNotifications();
        ApiServiceManager.updateAllMessageStatus(sendTime,
                new ApiSerivceStringListener() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onResult(int code, String msg) {
                        try {
                            hideLoading();

                            // On success, every loaded item is set to "1" locally instead of
                            // reloading the list.
                            if (code==200) {
                                if (messageAdapter != null) {
                                    List<MessageListBean> messageListBeans = messageAdapter.getData();
                                    for (MessageListBean bean:messageListBeans) {
                                        if (bean != null) {
                                            bean.setReadState("1");
                                        }
                                    }
                                    handler.post(this::notifyAdapterChanged);
                                }

                                ToastUtil.showToast(msg);
                                // This sends the same unread-state broadcast as after a single
                                // mark-as-read.
                                notifyReadStateChanged();
                            } else if (code == 401) {
                                // 登录失效
                                activity.showReloginPrompt();
                            } else {
                                ToastUtil.showToast(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private void notifyAdapterChanged() {
                        try {
                            messageAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Used after both single and read-all updates; any failure while broadcasting is only printed.
     */
    public void notifyReadStateChanged() {
        try {
            //通知消息已读状态更新
            MyApplicationLike.instance.getNotifyManager().sendRefreshUnreadStateBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hideBadgeWhenEmpty() {
        return true;
    }
}
