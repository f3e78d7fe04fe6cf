/*
 * Shows the complete receiver list in a five-column grid. The user can drop receivers by tapping
 * them or add more through UserSelectDialog, and the result goes back to the screen that opened
 * this one. The list is read from the Hawk key "selectedUserList" on the thread pool and copied
 * into selectedUsers on the main thread. Confirming writes selectedUsers back under the same key
 * and returns RESULT_OK. Toolbar back finishes with no result, so the caller keeps its old
 * selection.
 */
package com.yz.yzoa.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.SelectUserSelectedListAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.dialog.UserSelectDialog;
import com.yz.yzoa.model.UploadFileBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.ui.RecyclerViewGrideSpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class SelectedUserListActivity extends BaseWebNativeActivity {
    /**
     * This is the list handed to the adapter at construction. Each edit to it is followed by an
     * adapter notify.
     */
    private final List<UserBean> selectedUsers = new ArrayList<>();
    private SelectUserSelectedListAdapter nativeAdapter;
    private RecyclerView receiverRecyclerView;
    @Override
    public void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.text_receive_user);
        findViewById(R.id.toolbar_content_line).setVisibility(View.GONE);

        receiverRecyclerView = findViewById(R.id.rv_receiver);
        receiverRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        // Grid spacing uses the dp_15 dimension over the same five columns.
        int outSize = (int) getResources().getDimension(R.dimen.dp_15);
        receiverRecyclerView.addItemDecoration(new RecyclerViewGrideSpacesItemDecoration(5, outSize,false));

        nativeAdapter = new SelectUserSelectedListAdapter(this, selectedUsers, (int) getResources().getDimension(R.dimen.dp_44)
        );
        // With no receivers, the grid shows the empty layout instead.
        nativeAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null, false));
        receiverRecyclerView.setAdapter(nativeAdapter);
    }

    @Override
    public void initListeners() {

        findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
        findViewById(R.id.tv_selected).setOnClickListener(this::onSelectMoreClick);
        findViewById(R.id.button_sure).setOnClickListener(this::onConfirmClick);
        nativeAdapter.setOnItemClickListener(this::onSelectedItemClick);

    }

    private void onBackClick(View view) {
        finish();
    }

    // 继续选择更多接收用户。
    private void onSelectMoreClick(View view) {
        new UserSelectDialog(this, selectedUsers, this::updateSelectedUsers)
                .show();
    }

    /**
     * Replaces the selection with the dialog's result. A null result clears it.
     */
    private void updateSelectedUsers(List<UserBean> users ) {
        selectedUsers.clear();
        if (users != null) selectedUsers.addAll(users);
        if (nativeAdapter != null) { nativeAdapter.setNewData(selectedUsers);
            nativeAdapter.notifyDataSetChanged();}

    }

    // 回到发起页后，原生发起页从 Hawk 读取同一份已选用户。
    private void onConfirmClick(View view) {
        MyApplicationLike.instance.getHawkManager().saveData("selectedUserList", selectedUsers);
        setResult(RESULT_OK, new Intent());
        finish();
    }


    private void onSelectedItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            UserBean item = nativeAdapter.getData().get(position);
            // Removes the entry from selectedUsers directly by the tapped position. A single-row
            // notify is used when the position lies between 0 and the adapter's size; otherwise
            // the whole grid is refreshed.
            selectedUsers.remove(position);
            if (position >= 0 && position <= nativeAdapter.getData().size()) {
                nativeAdapter.notifyItemRemoved(position);
            } else {
                nativeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onInitData() {

    }


    @Override
    public void onLoadDataAsync() {
        try{
            // Reads Hawk off the main thread through the application thread pool.
            MyApplicationLike.instance.getThreadPool().execute(this::loadSelectedUsers);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void handleUploadResult(UploadFileBean uploadFileBean) {
    }

    private void loadSelectedUsers() {

        // A missing key gives the empty default, so the grid then shows its empty view.
        List<UserBean> selected = MyApplicationLike.instance.getHawkManager().getList("selectedUserList",new ArrayList<UserBean>(), UserBean.class);
        // the list the adapter shows changes on the main thread only
        mainHandler.post(() -> {
            selectedUsers.clear();
            selectedUsers.addAll(selected);
            notifyUsersChanged();
        });

    }

    private void notifyUsersChanged() {
        if (nativeAdapter != null) {
            nativeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getMenuResId() {
        return 0;
    }

    @Override
    public boolean isTitleBarTransparent() {
        return false;
    }

    @Override
    public boolean isNeedToolbar() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selected_user_list;
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
