/*
 * Lists the message reminder settings fetched from the server and lets each one be switched on or
 * off. Data arrives through ApiServiceManager callbacks and is applied on the main thread via
 * mainHandler. The first load shows a loading dialog, while pull-to-refresh reloads without one. A
 * switch change sends the module id with state "1" or "0", and the result sets the bean's state
 * and redraws its row. A successful change marks dataChanged, so onDestroy sends a refresh-work
 * broadcast when the screen closes.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yz.yzoa.R;
import com.yz.yzoa.adapter.SettingMessageReminderAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.model.MessageReminderBean;
import com.yz.yzoa.model.UpdateMsgReminderParams;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.ui.MySwipeRefreshLayout;
import com.yz.yzoa.util.ToastUtil;

import java.util.List;

import io.reactivex.disposables.Disposable;

public class SettingMessageReminderActivity extends BaseActivity {

    private MySwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private SettingMessageReminderAdapter adapter;
    /**
     * Set to true after the first successful update and never cleared, so a single success is
     * enough for the broadcast in onDestroy.
     */
    private boolean dataChanged =false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.setting_message_reminder);
        findViewById(R.id.toolbar_content_line).setVisibility(View.INVISIBLE);

        swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.layout_srl);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingMessageReminderAdapter(this);
        // The empty view stands in for the list while the adapter holds no rows.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_message_reminder;
    }

    @Override
    public void bindListeners() {
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            swipeRefresh.setOnRefreshListener(this::onPullRefresh);
            adapter.setListener(this::onItemSwitchChanged);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    // Pull-to-refresh: reloads the list without the loading dialog
    private void onPullRefresh() {
        // Jumps to the top before reloading so the list starts at its first row when the new data
        // arrives.
        recyclerView.scrollToPosition(0);
        requestData(false);
    }

    private void onItemSwitchChanged(MessageReminderBean bean, boolean checked) {
        if (bean == null) {
            return;
        }
        try {
            updateReminderState(bean, checked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        try {
            requestData(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void requestData(boolean showLoading) {
        try {
            if (showLoading) {
                showLoadingDialog(getResources().getString(R.string.loading_get_data));
            }
            // The callback hides the dialog and stops the refresh animation for every result
            // before checking the code. A 401 shows the relogin prompt and any other non-200 code
            // toasts the message. A 200 with null data keeps the current list.
            ApiServiceManager.getMessageReminders((code, msg, data) -> {
                        hideLoadingDialog();
                        mainHandler.post(this::stopRefreshing);
                        if (code != 200) {
                            if (code == 401) {
                                showReloginPrompt();
                            } else {
                                ToastUtil.showToast(msg);
                            }
                            return;
                        }
                        if (data != null) {
                            postAdapterData(data);
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // Ends the refresh animation and scrolls back to the top
    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
        recyclerView.scrollToPosition(0);
    }

    private void postAdapterData(List<MessageReminderBean> data) {
        // setNewData and notifyDataSetChanged run on the main handler because the reply arrives
        // through a callback.
        mainHandler.post(() -> setAdapterData(data));
    }

    private void setAdapterData(List<MessageReminderBean> data) {
        try {
            if (adapter != null) {
                adapter.setNewData(data);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null bean or an empty module id stops here with a toast, before any dialog or request.
     */
    private void updateReminderState(MessageReminderBean bean, boolean check) {
        try {
            if(bean==null||TextUtils.isEmpty(bean.getModuId())){
                ToastUtil.showToast(getString(R.string.text_message_info_fail));
                return;
            }
            showLoadingDialog(getResources().getString(R.string.loading_submit));
            final String state;
            if (check) {
                state = "1";
            } else {
                state = "0";
            }
            ApiServiceManager.updateMessageReminder(
                    new UpdateMsgReminderParams(bean.getModuId(), state),
                    new ApiSerivceStringListener() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is kept in the inherited disposable field.
                            disposable = d;
                        }

                        @Override
                        public void onResult(int code, String msg) {
                            hideLoadingDialog();
                            // The server message is toasted for every code except 401, success
                            // included.
                            if (code == 401) {
                                showReloginPrompt();
                            } else {
                                ToastUtil.showToast(msg);
                            }
                            if (code == 200) {
                                bean.setState(state);
                                onUpdateResult(true, bean);
                            } else {
                                // On failure the bean gets the state opposite to the requested
                                // one, so the redrawn row shows the switch back where it was. For
                                // example, turning a switch on that fails leaves the state at "0".
                                bean.setState(check?"0":"1");
                                onUpdateResult(false, bean);
                            }
                        }
                    }
            );
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A bean that is no longer in the adapter's list is ignored. Otherwise its row is redrawn on
     * the main thread, and dataChanged is set only for successes.
     */
    private void onUpdateResult(boolean updateSuccess, MessageReminderBean bean) {
        try {
            if(adapter == null){
                return;
            }
            List<MessageReminderBean> data = adapter.getData();
            if (data == null || data.isEmpty()) {
                return;
            }
            if (!data.contains(bean)) {
                return;
            }
            if (updateSuccess) {
                dataChanged = true;
            }
            mainHandler.post(() -> refreshItem(data, bean));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshItem(List<MessageReminderBean> data, MessageReminderBean bean) {
        try {
            // indexOf locates the row by the same equality that contains used to check membership.
            adapter.notifyItemChanged(data.indexOf(bean));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataChanged) {
            MyApplicationLike.instance.getNotifyManager().sendRefreshWebWorkBroadcast();
        }
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void initAppData() {
        
    }
}
