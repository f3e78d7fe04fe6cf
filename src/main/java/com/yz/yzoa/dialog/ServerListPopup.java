/*
 * A drop-down of saved server addresses: a ListView backed by ServerSettingAdapter, whose row taps
 * and delete taps come back through the two item callbacks here. Those callbacks edit the list and
 * report to OnServerSelectedListener with an action code. serverList is held by reference, so
 * removals change the caller's list and what getServerList returns.
 */
package com.yz.yzoa.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yz.yzoa.adapter.ServerSettingAdapter;
import com.yz.yzoa.listener.ServerSettingListItemListener;

import java.util.List;

/**
 * 常用服务器地址下拉框：点击条目选中地址，点击删除图标删除地址（默认地址由适配器拒绝删除）
 */
public class ServerListPopup extends PopupWindow implements ServerSettingListItemListener {

    private List<String> serverList;
    private ServerSettingAdapter adapter;
    private OnServerSelectedListener listener;

    public ServerListPopup(Context context, List<String> serverList, int width) {
        super(context);
        this.serverList = serverList;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ServerSettingAdapter(context, serverList);
        adapter.setListener(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable and focusable lets a tap outside
        // dismiss the popup and lets the popup take key input.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnServerSelectedListener(OnServerSelectedListener listener) {
        this.listener = listener;
    }

    public List<String> getServerList() {
        return serverList;
    }

    //删除地址：action 0 回调被删除的地址
    @Override
    public void onItemDeleteListener(int position) {
        // Ignores stale positions, e.g. position 2 after the list has shrunk to two entries.
        if (position < 0 || position >= serverList.size()) {
            return;
        }
        // Example: with [a, b], deleting position 0 reports (0, "a") and leaves [b], and the popup
        // stays open; deleting the last entry closes it.
        String url = serverList.remove(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onServerSelected(0, url);
        }
        if (serverList.isEmpty()) {
            dismiss();
        }
    }

    //选中地址：action 1 回调选中的地址
    @Override
    public void onItemClickListener(int position) {
        if (position < 0 || position >= serverList.size()) {
            return;
        }
        if (listener != null) {
            listener.onServerSelected(1, serverList.get(position));
        }
        // Dismisses after a selection even when no listener is set.
        dismiss();
    }

    public interface OnServerSelectedListener {
        void onServerSelected(int action, String url);
    }
}
