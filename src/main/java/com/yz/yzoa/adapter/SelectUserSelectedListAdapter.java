/*
 * Shows the users chosen so far, each as a square head area of headSize pixels with an initial, a
 * name and an avatar loaded through ViewUtils.loadHead. Avatar URLs are the base URL read from
 * Hawk at construction followed by picUrl. Because the page's list is the adapter's data, the page
 * must call the adapter's notify methods after changing it.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.util.ViewUtils;
import com.yz.yzoa.model.UserBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.List;

/**
 * 已选择的人员（头像+姓名），点击由页面移除；列表即页面的已选列表
 */
public class SelectUserSelectedListAdapter extends BaseQuickAdapter<UserBean, BaseViewHolder> {

    private final String baseUrl;
    /**头像大小*/
    private final int headSize;

    public SelectUserSelectedListAdapter(Context context, List<UserBean> selectedUsers, int headSize) {
        super(R.layout.item_select_user_selected, selectedUsers);
        this.baseUrl = Hawk.get("baseUrl", "");
        this.headSize = headSize;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UserBean userBean) {
        if (userBean == null) {
            return;
        }
        try {
            View fl_head = baseViewHolder.getView(R.id.fl_head);
            // The existing params are resized in place and then set again so that the new size
            // triggers a layout. This runs every bind, so the size in the layout file is always
            // overridden.
            ViewGroup.LayoutParams layoutParams = fl_head.getLayoutParams();
            layoutParams.width = headSize;
            layoutParams.height = headSize;
            fl_head.setLayoutParams(layoutParams);

            ImageView iv_head = baseViewHolder.getView(R.id.iv_head);
            TextView tv_head_name = baseViewHolder.getView(R.id.tv_head_name);
            // Forced visible on every bind because holders are recycled.
            tv_head_name.setVisibility(View.VISIBLE);
            tv_head_name.setText(CommonUtil.firstChar(userBean.getUserName()));
            baseViewHolder.setText(R.id.tv_name, userBean.getUserName());
            // Uses headSize both as the view size above and as the size passed to loadHead, so the
            // loaded avatar matches the resized area.
            ViewUtils.loadHead(mContext, iv_head, tv_head_name, baseUrl + userBean.getPicUrl(), headSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
