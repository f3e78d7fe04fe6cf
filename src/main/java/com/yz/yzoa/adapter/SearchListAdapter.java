/*
 * Lists search results in item_search rows. Each result can be a UserBean or a DepartmentBean, and
 * bindItem picks the layout by its runtime type. Users get a Glide-loaded rounded avatar, with
 * their name's initial shown when the load fails. Departments always show the initial and never an
 * image. A row click passes the bound position to the registered SearchListItemListener. The item
 * list is shared state: setItems refills that same list in place, and getItems returns it.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yz.yzoa.R;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.listener.SearchListItemListener;
import com.yz.yzoa.model.DepartmentBean;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter<T> extends RecyclerView.Adapter {
    private List<T> items;
    private Context context;
    private SearchListItemListener listener;
    private int avatarWidth = 17;
    private int nameWidth = 17;
    /**
     * Like avatarWidth and nameWidth, this default is overwritten in the constructor with a pixel
     * dimension. avatarSize is the value passed to RoundCornerTransform.
     */
    private int avatarSize = 34;

    public SearchListAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        avatarWidth = (int) (context.getResources().getDimension(R.dimen.dp_20));
        nameWidth = (int) (context.getResources().getDimension(R.dimen.dp_8));
        avatarSize = (int) (context.getResources().getDimension(R.dimen.dp_40));
    }

    /**
     * The contents are copied into the existing list, so the list given to the constructor is
     * changed as well. Passing the list returned by getItems empties it before the copy, and the
     * result is an empty list. A null argument throws from addAll.
     */
    public void setItems(List<T> items) {
        // This lets a null list from the constructor be replaced. getItemCount needs items to be
        // non-null.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in the adapter.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSearchHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SearchViewHolder) holder, position);
    }

    public SearchViewHolder createSearchHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new SearchViewHolder(itemView);
    }

    /**
     * Any exception during binding, such as a position out of range, is printed and the row keeps
     * whatever it showed before.
     */
    public void bindItem(final SearchViewHolder viewHolder, final int position) {
        try {
            final T bean = items.get(position);
            if (bean instanceof UserBean) {
                UserBean userBean = ((UserBean) bean);
                // The avatar URL from getMidPicUrl is used as it is. Returning false lets Glide
                // set the result, and the listener only shows or hides the initial.
                Glide.with(context)
                        .load(userBean.getMidPicUrl())
                        .apply(new RequestOptions().fitCenter().transform(new RoundCornerTransform(avatarSize)))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                                viewHolder.headNameView.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                viewHolder.headNameView.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(viewHolder.avatarView);

                viewHolder.headNameView.setText(CommonUtil.firstChar(userBean.getUserName()));
                viewHolder.nameView.setText(userBean.getUserName());
            } else if (bean instanceof DepartmentBean) {
                DepartmentBean departmentBean = (DepartmentBean) bean;

                // A recycled row may still have a user's avatar request running or showing.
                // Clearing it keeps that image off a department row, and the department's initial
                // is shown instead.
                Glide.with(context).clear(viewHolder.avatarView);
                viewHolder.headNameView.setVisibility(View.VISIBLE);
                viewHolder.headNameView.setText(CommonUtil.firstChar(departmentBean.getDeptName()));
                viewHolder.nameView.setText(departmentBean.getDeptName());
            }

            // A new listener is attached on every bind and captures this bind's position, so the
            // click reports where the item sat when it was last bound.
            viewHolder.itemView.setOnClickListener((v) -> {
                onItemClick(position, v);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a registered listener, clicks are ignored.
     */
    private void onItemClick(int position, View v) {
        if (this.listener != null) {
            listener.onItemClickListener(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(SearchListItemListener listener) {
        this.listener = listener;
    }

    /**
     * The holder is static, so it keeps no reference to the adapter. Its views are looked up once,
     * when the row is inflated.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView headNameView;
        TextView nameView;

        SearchViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_head);
            headNameView = itemView.findViewById(R.id.tv_head_name);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
