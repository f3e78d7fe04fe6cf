/*
 * Lists meetings in a RecyclerView with pull-to-refresh. Each load refills a fixed ten-item list,
 * and showMeetings posts it to the main handler, which sets the adapter data and stops the
 * spinner. Loading runs from initData, again on the first visible resume or unhide, and on each
 * refresh. Tapping an item marks it read, opens MeetingActivity with that bean and redraws the
 * row.
 */
package com.yz.yzoa.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.activity.MeetingActivity;
import com.yz.yzoa.adapter.MeetingListAdapter;
import com.yz.yzoa.model.MeetingItemBean;
import com.yz.yzoa.ui.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议
 */
public class MeetingFragment extends BaseFragment {

    private MySwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MeetingListAdapter adapter;

    private boolean loaded = false;
    private boolean hidden = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting;
    }

    @Override
    public void initView() {
        rootView.findViewById(R.id.toolbar_left_layout).setVisibility(View.GONE);
        //标题
        TextView titleView = rootView.findViewById(R.id.toolbar_title_tv);
        titleView.setText(R.string.meeting);
        //导航右侧搜索
        ImageView rightView = rootView.findViewById(R.id.toolbar_right_iv);
        rightView.setVisibility(View.GONE);

        refreshLayout = rootView.findViewById(R.id.layout_srl);
        recyclerView = rootView.findViewById(R.id.mRecyclerView);

        // Created in initView so initListener can attach the click listener to it.
        adapter = new MeetingListAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        refreshLayout.setOnRefreshListener(() -> refreshMeetings());

        adapter.setOnItemClickListener((adapter, view, position) -> onMeetingClicked(adapter, view, position));
    }

    private void refreshMeetings() {
        try {
            recyclerView.scrollToPosition(0);
            loadMeetings(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMeetingClicked(BaseQuickAdapter adapter, View view, int position) {
        try {
            // position indexes the adapter's current data, which is the list last passed to
            // setNewData.
            MeetingItemBean bean = (MeetingItemBean) adapter.getData().get(position);
            if (bean != null) {
                // Set before the bean is put in the extra and before the row is redrawn.
                bean.setReadState("1");//1为已读，2为未读
                Intent intent = new Intent(activity, MeetingActivity.class);
                intent.putExtra("meetingItemBean", bean);
                startActivity(intent);
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // initData runs inside onCreateView; loadMeetingsOnce then loads again on the first
        // visible resume.
        loadMeetings(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMeetingsOnce();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        loadMeetingsOnce();
    }

    private void loadMeetingsOnce() {
        // isHidden() is false for a fragment that was never hidden, so the first resume loads.
        if (!loaded && !isHidden()) {
            loadMeetings(true);
            loaded = true;
        }
    }

    /**
     * The same instance is cleared and refilled on each load and is also the list handed to the
     * adapter.
     */
    private List<MeetingItemBean> meetings = new ArrayList<>();

    public void loadMeetings(final boolean cache) {
        // Runs on the calling thread; only the adapter update is posted.
        buildDemoMeetings();
        showMeetings(meetings);
    }

    // 生成固定的演示数据
    private void buildDemoMeetings() {
        meetings.clear();
        // Example: i=0 gives "示例会议-1", unread ("2") at the base time; i=1 gives "示例会议-2", read
        // ("1"), 100000 ms later.
        for (int i = 0; i < 10; i++) {
            MeetingItemBean itemBean = new MeetingItemBean();
            itemBean.setId("4028b8817760e9f9017760f35bad0016");
            itemBean.setName("示例会议-" + (i + 1));
            itemBean.setContent("会议进行中");
            itemBean.setFileId("4028b8817760e9f9017760f35bad0016");
            itemBean.setSendTime(1614572392927L + i * 100000);
            itemBean.setReadState(i % 2 == 0 ? "2" : "1");
            itemBean.setFileUrl("http://203.0.113.11:8888/oa/download/download.action?attachmentId=C9425B6C536000014F2D95006D69AC80&fileName=示例政务办公平台-用户手册-督办任务v1.0.docx");
            meetings.add(itemBean);
        }
    }

    private void showMeetings(List<MeetingItemBean> meetings) {
        // Posting runs the update on the main thread.
        handler.post(() -> updateMeetingList(meetings));
    }

    private void updateMeetingList(List meetings) {
        try {
            refreshLayout.setRefreshing(false);

            if (adapter != null) {
                // Replaces the adapter data with the given list before redrawing.
                adapter.setNewData(meetings);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
