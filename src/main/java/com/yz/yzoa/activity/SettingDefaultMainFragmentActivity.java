/*
 * Lets the user pick which of four main tabs the app opens on, shown as a two-column grid of
 * selectable cards. loadData reads the saved index from Hawk, clamps it and builds the items with
 * that one marked selected. A tap moves the selection, redraws the grid and saves the tapped
 * position under the same key, so the choice and the stored value stay in step. The index is
 * positional, so its meaning depends on the item order fixed in createItems.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.adapter.SettingFunctionManagerAdapter;
import com.yz.yzoa.model.SettingFunctionManagerInfo;
import com.yz.yzoa.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingDefaultMainFragmentActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SettingFunctionManagerAdapter adapter;

    @Override
    public void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.toolbar_title_tv)).setText(R.string.function_management);
        findViewById(R.id.toolbar_content_line).setVisibility(View.INVISIBLE);

        recyclerView = findViewById(R.id.recycler_view);
        //一行几列
        int sizeOfDimension = 2;
        // The span count of 2 lays the four items out as two rows of two.
        recyclerView.setLayoutManager(new GridLayoutManager(this, sizeOfDimension));
        // The adapter is created here and then used by bindListeners, onItemClick and loadData
        // through this field. The two dimension values are passed as pixel floats from
        // getDimension.
        adapter = new SettingFunctionManagerAdapter(this,
                getResources().getDimension(R.dimen.dp_82),
                getResources().getDimension(R.dimen.dp_167));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_default_main_fragment;
    }

    @Override
    public void bindListeners() {
        try {
            findViewById(R.id.toolbar_left_layout).setOnClickListener(this::onBackClick);
            adapter.setOnItemClickListener(this::onItemClick);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The adapter parameter shadows the field, so the body works through this.adapter. A missing
     * list, an empty list or an out-of-range position returns before anything is changed or saved.
     */
    private void onItemClick(BaseQuickAdapter adapter, View v, int position) {
        try {
            if (this.adapter == null) {
                return;
            }
            List<SettingFunctionManagerInfo> list = this.adapter.getData();
            if (list == null || list.isEmpty() || position < 0 || position >= list.size()) {
                return;
            }
            String content = "";
            // Only the tapped item is set selected and every other non-null item is cleared. For
            // example, tapping position 2 selects the work card and unselects the other three.
            for (int i = 0; i < list.size(); i++) {
                SettingFunctionManagerInfo info = list.get(i);
                if (info != null) {
                    if (position == i) {
                        info.setSelector(true);
                        content = info.getTitle();
                    } else {
                        info.setSelector(false);
                    }
                }
            }
            this.adapter.notifyDataSetChanged();
            // The saved position is what loadData and createItems read back on the next visit.
            Hawk.put("defaultMainFragmentIndex", position);
            // The toast names the chosen tab and is skipped when the tapped item's title is empty.
            if (!TextUtils.isEmpty(content)) {
                ToastUtil.showToast(String.format(getString(R.string.setting_main_fragment_prompt_toast), content));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        try {
            if (adapter != null) {
                // With nothing stored, the index defaults to 0, so the message item is selected.
                int index = Hawk.get("defaultMainFragmentIndex", 0);
                adapter.setNewData(createItems(index));
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Item order defines the stored index: 0 is message, 1 is contacts, 2 is work and 3 is mine.
     * Each item gets its title, two icon resources and an unselected start.
     */
    private List<SettingFunctionManagerInfo> createItems(int index) {
        List<SettingFunctionManagerInfo> items = new ArrayList<>();

        items.add(new SettingFunctionManagerInfo(getString(R.string.message), R.drawable.icon_set_default_message_1, R.drawable.icon_set_default_message_2, false));
        items.add(new SettingFunctionManagerInfo(getString(R.string.contacts), R.drawable.icon_set_default_contacts_1, R.drawable.icon_set_default_contacts_2, false));
        items.add(new SettingFunctionManagerInfo(getString(R.string.work), R.drawable.icon_set_default_work_1, R.drawable.icon_set_default_work_2, false));
        items.add(new SettingFunctionManagerInfo(getString(R.string.mine), R.drawable.icon_set_default_mine_1, R.drawable.icon_set_default_mine_2, false));
        int size = items.size();
        // Out-of-range indexes are clamped and written back so later reads get a valid value. With
        // four items, -1 becomes 0 and 7 becomes 3.
        if (index < 0){
            index = 0;
            Hawk.put("defaultMainFragmentIndex", index);
        }
        if (index >= size) {
            index = size - 1;
            Hawk.put("defaultMainFragmentIndex", index);
        }
        for (int i = 0; i < items.size(); i++) {
            SettingFunctionManagerInfo info = items.get(i);
            if(info!=null){
                info.setSelector(i == index);
            }
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
