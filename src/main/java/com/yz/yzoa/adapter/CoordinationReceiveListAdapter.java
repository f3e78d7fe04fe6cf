/*
 * Binds recipient cells for a coordination. Type 31 is an add button, 21 is a view-all button, and
 * any other type is a person with an initial, a name, an avatar and a close icon. The whole cell
 * is the only registered click target, so the page decides from the item type what a tap means.
 * Avatar URLs are built by prefixing each picUrl with the base URL read from Hawk when the adapter
 * is created.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.util.ViewUtils;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

/**
 * 发起协同的接收人：11 人员（点击删除），21 查看全部，31 添加
 */
public class CoordinationReceiveListAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    private final String baseUrl;
    private final int avatarSize;

    public CoordinationReceiveListAdapter(Context context) {
        super(R.layout.item_coordination_receive, new ArrayList<>());
        // Read once here, so a later change to the stored base URL reaches only adapters created
        // afterwards. When nothing is stored, the empty default leaves picUrl unprefixed.
        baseUrl = Hawk.get("baseUrl", "");
        // getDimension returns pixels as a float, and the cast truncates: 44dp at density 2.75 is
        // 121.0, giving 121.
        avatarSize = (int) context.getResources().getDimension(R.dimen.dp_44);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserBean userBean) {
        if (userBean == null) {
            return;
        }
        try {
            baseViewHolder.addOnClickListener(R.id.ll_content);

            ImageView iv_head = baseViewHolder.getView(R.id.iv_head);
            TextView tv_head_name = baseViewHolder.getView(R.id.tv_head_name);
            TextView tv_name = baseViewHolder.getView(R.id.tv_name);
            ImageView iv_close = baseViewHolder.getView(R.id.iv_close);
            // Every branch sets the visibility of both the initial and the close icon and sets the
            // name text, because a recycled holder may still show another item's state.
            switch (userBean.getItemType()) {
                case 31://添加
                    tv_head_name.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                    iv_head.setImageResource(R.drawable.icon_add_user);
                    tv_name.setText("");
                    break;
                case 21://查看全部
                    tv_head_name.setVisibility(View.GONE);
                    iv_close.setVisibility(View.GONE);
                    iv_head.setImageResource(R.drawable.ic_more);
                    tv_name.setText("");
                    break;
                default://人员
                    iv_close.setVisibility(View.VISIBLE);
                    tv_head_name.setVisibility(View.VISIBLE);
                    tv_head_name.setText(CommonUtil.firstChar(userBean.getUserName()));
                    tv_name.setText(userBean.getUserName());
                    // The URL is plain string concatenation, so a null picUrl appends the text
                    // "null" after the base URL.
                    ViewUtils.loadHead(mContext, iv_head, tv_head_name, baseUrl + userBean.getPicUrl(), avatarSize);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
