/*
 * Renders a user-picking tree in item_select_user rows, through the createItemHolder and
 * bindItemHolder overrides of TreeAdapter. Leaf rows show the avatar area, the divider and the
 * user's position name. Branch rows show the node icon. When a node carries user data, the avatar
 * is loaded from the Hawk-stored base URL plus the picture path, with an initial-letter fallback.
 * A node without user data always shows the first letter of the node's name. When the inherited
 * selectable flag is on, selected rows get a tinted background and a check mark.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SelectUserTreeAdapter<T> extends TreeAdapter<T> {
    private String baseUrl;
    /**
     * Replaced in the constructor by the dp_40 dimension in pixels, and used as the
     * RoundCornerTransform argument.
     */
    private int avatarSize = 40;


    /**
     * The constructor reads the avatar size and the stored base URL once. Hawk gives "" when none
     * is stored.
     */
    public SelectUserTreeAdapter(RecyclerView rv, Context context) {
        super(rv, context);
        avatarSize = (int) context.getResources().getDimension(R.dimen.dp_40);
        baseUrl = Hawk.get("baseUrl", "");
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_user, parent, false);
        return new SelectUserViewHolder(itemView);
    }

    @Override
    public void bindItemHolder(Node node, int position, final RecyclerView.ViewHolder holder) {
        final SelectUserViewHolder viewHolder = (SelectUserViewHolder) holder;

        // Both branches set the visibility because holders are recycled. A leaf, or a node whose
        // icon is -1, shows no icon.
        if (node.getIcon() == -1 || node.isLeaf()) {
            viewHolder.icon.setVisibility(View.GONE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        // Leaf rows show the avatar container, the divider and the position text, and branch rows
        // hide all three.
        if (node.isLeaf()) {
            viewHolder.headContainer.setVisibility(View.VISIBLE);
            viewHolder.contentLine.setVisibility(View.VISIBLE);
            viewHolder.positionView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headContainer.setVisibility(View.GONE);
            viewHolder.contentLine.setVisibility(View.GONE);
            viewHolder.positionView.setVisibility(View.GONE);
        }

        // The node's data must be null or a ContactsBean, or this cast throws ClassCastException.
        ContactsBean bean = (ContactsBean) node.getmData();
        if (bean != null && bean.getuBean() != null) {
            // Returning false from both listener methods lets Glide set the image or the error
            // result itself. The listener only hides the initial when the image is ready and shows
            // it when the load fails.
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
                    .into(viewHolder.avatarView);

            // The initial comes from the contact name, and the position text from the user record.
            viewHolder.headNameView.setText(CommonUtil.firstChar(bean.getmName()));
            viewHolder.positionView.setText(bean.getuBean().getPosiName());
        } else {
            // Without user data, any pending or earlier avatar request on this recycled view is
            // cleared, so another user's image cannot land here. The row falls back to the node
            // name's initial and an empty position.
            Glide.with(context).clear(viewHolder.avatarView);
            viewHolder.headNameView.setVisibility(View.VISIBLE);
            viewHolder.headNameView.setText(CommonUtil.firstChar(node.getName()));
            viewHolder.positionView.setText("");
        }

        viewHolder.nameView.setText(node.getName());
        viewHolder.nameView.requestLayout();

        // selectable is inherited from TreeAdapter. When it is false, the background and check
        // icon are not touched in this method.
        if (selectable) {
            // Selected rows get the blue_eb background and all others white. The color is read
            // from resources on each bind.
            viewHolder.contentLayout.setBackgroundColor(context.getResources().getColor(node.isSelected()?R.color.blue_eb:R.color.white));
            // The check icon's image and its visibility follow the same flag. An unselected row
            // gets bg_white and is hidden.
            viewHolder.selectedIcon.setImageResource(node.isSelected()?R.drawable.icon_check_5:R.drawable.bg_white);
            viewHolder.selectedIcon.setVisibility(node.isSelected()?View.VISIBLE:View.GONE);
        }
    }

    /**
     * All views are looked up once, when item_select_user is inflated, and reused on every bind.
     */
    class SelectUserViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView avatarView;
        TextView headNameView;
        TextView nameView;
        TextView positionView;
        FrameLayout headContainer;
        View contentLine;
        LinearLayout contentLayout;
        ImageView selectedIcon;

        public SelectUserViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.ll_content);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
            icon = itemView.findViewById(R.id.iv_icon);
            avatarView = itemView.findViewById(R.id.iv_head);
            headNameView = itemView.findViewById(R.id.tv_head_name);
            nameView = itemView.findViewById(R.id.tv_name);
            positionView = itemView.findViewById(R.id.tv_position);
            headContainer = itemView.findViewById(R.id.fl_head);
            contentLine = itemView.findViewById(R.id.toolbar_content_line);
        }
    }
}
