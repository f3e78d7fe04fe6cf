/*
 * Lets the user pick one attachment display style from a two-column grid holding a row option and
 * a tile option. initData reads the stored style index from the Hawk manager, clamps it into range
 * and marks that item selected. Tapping another item selects it at once and sends the new index to
 * the server. On a 200 reply the index is stored and the user-info local storage is registered
 * again on the base web view; on any other code the earlier selection is restored. The adapter's
 * data list and its selector flags hold the selection state shared by these steps.
 */
package com.yz.yzoa.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.SettingFunctionManagerAdapter;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceStringListener;
import com.yz.yzoa.model.SettingFunctionManagerInfo;
import com.yz.yzoa.model.StorageEnum;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.ScreenUtils;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SettingAttachmentStyleActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SettingFunctionManagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_attachment_style;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView tvTitle = findViewById(R.id.toolbar_title_tv);
        tvTitle.setText(R.string.function_management);
        findViewById(R.id.toolbar_content_line).setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new SettingFunctionManagerAdapter(this, getResources().getDimension(R.dimen.dp_90), getResources().getDimension(R.dimen.dp_183_3));
        recyclerView.setAdapter(adapter);

        TextView tvPrompt = findViewById(R.id.tv_prompt);
        // The margin is half the screen width less the dp_90 dimension, divided by 2.6 and
        // multiplied by 1.6. Example: a 1080 px screen with dp_90 at 270 px gives (540 - 270) /
        // 2.6 * 1.6 ≈ 166 px on each side.
        int promptMargin = ((int) ((ScreenUtils.getScreenWidth(this) / 2 - getResources().getDimension(R.dimen.dp_90)) / 2.6f * 1.6f));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvPrompt.getLayoutParams();
        layoutParams.leftMargin = promptMargin;
        layoutParams.rightMargin = promptMargin;
        tvPrompt.setLayoutParams(layoutParams);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void initListener() {
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            adapter.setOnItemClickListener(this::onItemClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            List<SettingFunctionManagerInfo> settingFunctionManagerInfos = this.adapter.getData();
            // The current selection is read before the tap is applied so a failed save can fall
            // back to it. Tapping the item already selected does nothing and sends no request.
            int index = findSelectedIndex(settingFunctionManagerInfos);
            if (position < 0 || position >= settingFunctionManagerInfos.size()) {
                return;
            }
            if (index == position) {
                return;
            }
            // The selection changes locally before the server answers; saveAttachmentStyle undoes
            // it if the reply code is not 200.
            selectItem(position, settingFunctionManagerInfos);
            this.adapter.notifyDataSetChanged();
            saveAttachmentStyle(position, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        try {
            if (adapter != null) {
                // The stored style is a string; CommonUtil.parseInt turns it into the index that
                // buildFunctionList clamps.
                int state = CommonUtil.parseInt(MyApplicationLike.instance.getHawkManager().getAttachmentStyle());
                List<SettingFunctionManagerInfo> settingFunctionManagerInfos = buildFunctionList(state);
                adapter.setNewData(settingFunctionManagerInfos);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isToolbarShown() {
        return true;
    }

    @Override
    protected int getToolbarMenuId() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 构建功能列表
     */
    private List<SettingFunctionManagerInfo> buildFunctionList(int style) {
        List<SettingFunctionManagerInfo> settingFunctionManagerInfos = new ArrayList<>();
        // List order defines the style index sent to the server: 0 for row, 1 for tile.
        settingFunctionManagerInfos.add(new SettingFunctionManagerInfo(getString(R.string.text_attachment_row), R.drawable.icon_set_attachment_style_row_1, R.drawable.icon_set_attachment_style_row_2, false));
        settingFunctionManagerInfos.add(new SettingFunctionManagerInfo(getString(R.string.text_attachment_tile), R.drawable.icon_set_attachment_style_tile_1, R.drawable.icon_set_attachment_style_tile_2, false));

        // Out-of-range stored values are clamped and written back: a negative value becomes 0, and
        // one at or above the list size becomes the last index, so a stored 5 becomes 1.
        if (style < 0) {
            MyApplicationLike.instance.getHawkManager().setAttachmentStyle(String.valueOf(0));
            style = 0;
        }
        if (style >= settingFunctionManagerInfos.size()) {
            style = settingFunctionManagerInfos.size() - 1;
            MyApplicationLike.instance.getHawkManager().setAttachmentStyle(String.valueOf(style));
        }
        selectItem(style, settingFunctionManagerInfos);
        return settingFunctionManagerInfos;
    }

    /**
     * 保存附件样式
     */
    private void saveAttachmentStyle(int position, int defaultIndex) {
        try {
            // onResult hides this dialog whatever the reply code.
            showLoadingDialog(getResources().getString(R.string.loading_submit));

            final String index = String.valueOf(position);
            ApiServiceManager.updateAttachmentStyle(index, new ApiSerivceStringListener() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The subscription is kept in the inherited disposable field.
                    disposable = d;
                }

                @Override
                public void onResult(int code, String msg) {
                    // Selection changes are posted to mainHandler, while the dialog is hidden and
                    // the toast is shown directly from the callback. The server's message is
                    // toasted on success and failure alike.
                    hideLoadingDialog();
                    if (code == 200) {
                        mainHandler.post(() -> onSaved(index));
                    } else {
                        mainHandler.post(() -> revertSelection(defaultIndex));
                    }
                    ToastUtil.showToast(msg);
                }

                private void onSaved(String index) {
                    saveAndRegisterStorage(index);
                }

                // Restores the selection held before the tap. If that index was -1, selectItem
                // ignores it and the new selection stays.
                private void revertSelection(final int defaultIndex) {
                    try {
                        List<SettingFunctionManagerInfo> settingFunctionManagerInfos = adapter.getData();
                        selectItem(defaultIndex, settingFunctionManagerInfos);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择一项
     */
    private void selectItem(int index, List<SettingFunctionManagerInfo> settingFunctionManagerInfos) {
        // Marks only the item at index as selected and clears every other flag. An empty list or
        // out-of-range index leaves all flags unchanged, and null entries are skipped.
        try {
            if (settingFunctionManagerInfos == null || settingFunctionManagerInfos.isEmpty()) {
                return;
            }
            if (index < 0 || index >= settingFunctionManagerInfos.size()) {
                return;
            }
            for (int i = 0; i < settingFunctionManagerInfos.size(); i++) {
                SettingFunctionManagerInfo settingFunctionManagerInfo = settingFunctionManagerInfos.get(i);
                if (settingFunctionManagerInfo != null) {
                    settingFunctionManagerInfo.setSelector(i == index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 找到已选中项
     */
    private int findSelectedIndex(List<SettingFunctionManagerInfo> settingFunctionManagerInfos) {
        // Returns the position of the first item whose selector flag is set, or -1 when the list
        // is null, empty or has no item selected.
        try {
            if (settingFunctionManagerInfos != null && !settingFunctionManagerInfos.isEmpty()) {
                for (int i = 0; i < settingFunctionManagerInfos.size(); i++) {
                    SettingFunctionManagerInfo settingFunctionManagerInfo = settingFunctionManagerInfos.get(i);
                    if (settingFunctionManagerInfo != null) {
                        if (settingFunctionManagerInfo.isSelector()) {
                            return i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 保存并注册本地存储
     */
    private void saveAndRegisterStorage(String index) {
        try {
            MyApplicationLike.instance.getHawkManager().setAttachmentStyle(index);
            // After the new style is stored, the user-info local storage is registered again on
            // the web view obtained for the base URL.
            MyApplicationLike.instance.registerLocalstorage(MyApplicationLike.instance.getWebViewManager().getWebView(
                    MyApplicationLike.instance.getWebViewManager().getBaseUrl()), StorageEnum.USERINFO, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
