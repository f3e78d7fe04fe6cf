/*
 * Backs a ListView of stored server addresses. Each row shows an address string and, when it is
 * not empty, a close icon. Tapping a row or its close icon reports the row's position to the
 * registered ServerSettingListItemListener. Deleting the built-in BASE_URL is refused with a toast
 * instead.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yz.yzoa.R;
import com.yz.yzoa.listener.ServerSettingListItemListener;
import com.yz.yzoa.util.ToastUtil;

import java.util.List;

/**
 * @Description: 常用服务器适配器
 */
public class ServerSettingAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;
    private LayoutInflater inflater;
    private ServerSettingListItemListener listener;
    /**
     * onDeleteClick compares addresses to this by exact string equality, so a variant such as one
     * missing the trailing slash can still be deleted.
     */
    private static final String BASE_URL = "http://oa.example:8888/app/";

    public ServerSettingAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned, so callers must use the position with their own list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ServerViewHolder holder = null;
        // A new row inflates the layout and stores its holder as the view's tag. A recycled row
        // takes the holder back from that tag, so findViewById runs only once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_item_server, null);
            holder = new ServerViewHolder();
            holder.container = convertView.findViewById(R.id.layout_container);
            holder.textView = convertView.findViewById(R.id.tv);
            holder.closeIcon = convertView.findViewById(R.id.iv_close);
            convertView.setTag(holder);
        } else {
            holder = (ServerViewHolder) convertView.getTag();
        }

        String content = items.get(i);
        // An empty or null address shows no text and no close icon, so that row cannot be deleted
        // from this view.
        if (!TextUtils.isEmpty(content)) {
            holder.textView.setText(content);
            holder.closeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setText("");
            holder.closeIcon.setVisibility(View.GONE);
        }

        // The listeners are reattached on every getView so that they capture this row's current
        // address and position, not those of the row the view was recycled from.
        holder.closeIcon.setOnClickListener((v -> {
            onDeleteClick(content, i, v);
        }));

        holder.container.setOnClickListener((v -> {
            onItemClick(i, v);
        }));

        return convertView;
    }

    private void onDeleteClick(String content, int position, View v) {
        // TextUtils.equals accepts nulls, so a null address just fails the match and goes on to
        // the listener.
        if (TextUtils.equals(content, BASE_URL)) {//默认服务器地址不允许删除
            ToastUtil.showToast(this.context.getResources().getString(R.string.base_server_url_can_not_delete));
            return;
        }
        if (this.listener != null) {
            this.listener.onItemDeleteListener(position);
        }
    }

    private void onItemClick(int position, View v) {
        if (this.listener != null) {
            this.listener.onItemClickListener(position);
        }
    }

    public void setListener(ServerSettingListItemListener listener) {
        this.listener = listener;
    }

    private static class ServerViewHolder {
        LinearLayout container;
        TextView textView;
        ImageView closeIcon;
    }
}
