package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.glide.RoundCornerTransform;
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
            ViewGroup.LayoutParams layoutParams = fl_head.getLayoutParams();
            layoutParams.width = headSize;
            layoutParams.height = headSize;
            fl_head.setLayoutParams(layoutParams);

            ImageView iv_head = baseViewHolder.getView(R.id.iv_head);
            TextView tv_head_name = baseViewHolder.getView(R.id.tv_head_name);
            tv_head_name.setVisibility(View.VISIBLE);
            tv_head_name.setText(CommonUtil.firstChar(userBean.getUserName()));
            baseViewHolder.setText(R.id.tv_name, userBean.getUserName());
            Glide.with(mContext)
                    .load(baseUrl + userBean.getPicUrl())
                    .apply(new RequestOptions().fitCenter().transform(new RoundCornerTransform(headSize)))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean isFirstResource) {
                            tv_head_name.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            tv_head_name.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(iv_head);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
