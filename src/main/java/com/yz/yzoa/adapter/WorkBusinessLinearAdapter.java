package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.ui.CircleRoundDrawable;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

public class WorkBusinessLinearAdapter extends BaseQuickAdapter<GetChannelDataBean, BaseViewHolder> {
    private int headSize = 33;
    private CircleRoundDrawable placeholderDrawable;
    public WorkBusinessLinearAdapter(Context context) {
        super(R.layout.item_main_work_recyclerview_linear_list,new ArrayList<>());
        headSize = (int) context.getResources().getDimension(R.dimen.work_linear_head_size);
        placeholderDrawable = new CircleRoundDrawable(context, R.drawable.icon_user_head,headSize,headSize,headSize / 2);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        bindLinear(baseViewHolder,getChannelDataBean);
    }

    protected void bindLinear(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        if (getChannelDataBean != null){
            try {
                ImageView iv_head = baseViewHolder.getView(R.id.iv_head);
                Glide.with(mContext).load(CommonUtil.prependBaseUrl(getChannelDataBean.getText4()))
                        .apply(new RequestOptions().fitCenter().transform(new RoundCornerTransform(headSize)))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                iv_head.setImageDrawable(placeholderDrawable);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                iv_head.setImageDrawable(resource);
                                return true;
                            }
                        }).into(iv_head);

                baseViewHolder.setText(R.id.tv_title,TextUtils.isEmpty(getChannelDataBean.getTitle()) ? "" : getChannelDataBean.getTitle());
                baseViewHolder.setText(R.id.tv_content,TextUtils.isEmpty(getChannelDataBean.getType()) ? "" : getChannelDataBean.getType());
                baseViewHolder.setText(R.id.tv_name,!TextUtils.isEmpty(getChannelDataBean.getAuthor()) ? getChannelDataBean.getAuthor() : "");
                baseViewHolder.setText(R.id.tv_time,CommonUtil.formatDayLabel(getChannelDataBean.getTime()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
