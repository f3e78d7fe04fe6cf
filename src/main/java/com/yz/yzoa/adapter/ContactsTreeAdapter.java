/*
 * Renders nodes of a contacts tree in item_contacts rows, through the createItemHolder and
 * bindItemHolder overrides of TreeAdapter. Leaf rows show the avatar area, the divider line and a
 * part-time tag, and branch rows show the node's icon instead. A node's data is cast to
 * ContactsBean. When it carries user data, the avatar is loaded from the base URL kept in Hawk
 * plus the user's picture path. If that load fails, the first character of the contact's name is
 * shown in place of the avatar.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.model.ContactsBean;
import com.yz.yzoa.tree.Node;
import com.yz.yzoa.util.CommonUtil;

import java.util.List;

public class ContactsTreeAdapter<T> extends TreeAdapter<T> {
    private String baseUrl;
    /**
     * The default is replaced in the constructor by the dp_40 dimension in pixels, and is passed
     * to RoundCornerTransform for the avatar's rounding.
     */
    private int avatarSize = 40;

    public ContactsTreeAdapter(RecyclerView rv, Context context, List<ContactsBean> beans, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        super(rv, context, beans, defaultExpandLevel);
        // getDimension returns pixels as a float. The cast truncates it, so for example 105.0
        // becomes 105.
        avatarSize = (int) context.getResources().getDimension(R.dimen.dp_40);
        // Hawk returns "" when no base URL is stored, and then each avatar URL is the bare picture
        // path.
        baseUrl = Hawk.get("baseUrl", "");
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts, parent, false);
        return new ContactsViewHolder(itemView);
    }

    @Override
    public void bindItemHolder(Node node, int position, final RecyclerView.ViewHolder holder) {
        final ContactsViewHolder viewHolder = (ContactsViewHolder) holder;

        // Holders are recycled, so both branches set the visibility. A node without an icon (-1)
        // or a leaf shows no icon, and any other node shows its icon resource.
        if (node.getIcon() == -1 || node.isLeaf()) {
            viewHolder.iconView.setVisibility(View.GONE);
        } else {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setImageResource(node.getIcon());
        }

        // Leaf rows show the avatar container, the divider and the part-time tag, and branch rows
        // hide all three. For a leaf that has user data, the tag's final visibility is set further
        // down from the part-time flag.
        if (node.isLeaf()) {
            viewHolder.headContainer.setVisibility(View.VISIBLE);
            viewHolder.contentLine.setVisibility(View.VISIBLE);
            viewHolder.partTimeTagView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headContainer.setVisibility(View.GONE);
            viewHolder.contentLine.setVisibility(View.GONE);
            viewHolder.partTimeTagView.setVisibility(View.GONE);
        }

        // The node's data must be a ContactsBean, or this cast throws ClassCastException.
        ContactsBean bean = (ContactsBean) node.getmData();
        if (bean != null && bean.getuBean() != null) {
            // Both listener methods return false, so Glide still puts the drawable or the error
            // result into headView. The listener only toggles the initial-letter fallback: it is
            // shown on failure and hidden once the image is ready.
            Glide.with(context)
                    .load(baseUrl+bean.getuBean().getPicUrl())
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
                    .into(viewHolder.headView);

            // The initial is set on every bind, so the fallback already has the right text
            // whenever a load fails.
            viewHolder.headNameView.setText(CommonUtil.firstChar(bean.getmName()));
            // Only the exact string "1" marks a part-time user. null or any other value hides the
            // tag.
            viewHolder.partTimeTagView.setVisibility(TextUtils.equals(bean.getuBean().getIsParttime(),"1")?View.VISIBLE:View.GONE);
        }

        viewHolder.nameView.setText(node.getName());
        viewHolder.nameView.requestLayout();
    }

    /**
     * Each view is looked up once, when the row layout is inflated, and reused on every later
     * bind.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView headView;
        TextView headNameView;
        TextView nameView;
        TextView partTimeTagView;
        FrameLayout headContainer;
        View contentLine;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            headView = itemView.findViewById(R.id.iv_head);
            headNameView = itemView.findViewById(R.id.tv_head_name);
            nameView = itemView.findViewById(R.id.tv_name);
            partTimeTagView = itemView.findViewById(R.id.tv_part_time_job);
            headContainer = itemView.findViewById(R.id.fl_head);
            contentLine = itemView.findViewById(R.id.toolbar_content_line);
        }
    }
}
