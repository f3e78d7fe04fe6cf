package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.ui.NiceImageView;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

public class WorkBusinessLinear2Adapter extends BaseQuickAdapter<GetChannelDataBean, BaseViewHolder> {
    private int imageMinHeight = 75;
    private int textMinHeight = 70;
    private boolean showImage;
    public WorkBusinessLinear2Adapter(Context context,boolean showImage) {
        super(R.layout.item_main_work_recyclerview_linear_2_list,new ArrayList<>());
        imageMinHeight = (int) context.getResources().getDimension(R.dimen.dp_75);
        textMinHeight = (int) context.getResources().getDimension(R.dimen.dp_70);
        this.showImage = showImage;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        bindLinear2(baseViewHolder,getChannelDataBean);
    }

    protected void bindLinear2(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        if (getChannelDataBean != null){
            try {
                RelativeLayout rl_content = baseViewHolder.getView(R.id.rl_content);

                NiceImageView iv_image = baseViewHolder.getView(R.id.iv_image);
                if (showImage){
                    iv_image.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(CommonUtil.prependBaseUrl(getChannelDataBean.getImgSrc()))
                            .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            iv_image.setImageResource(R.drawable.icon_no_picture);
                            iv_image.postInvalidate();
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            iv_image.setImageDrawable(resource);
                            iv_image.postInvalidate();
                            return true;
                        }
                    }).into(iv_image);

                    rl_content.setMinimumHeight(imageMinHeight);
                }else{
                    iv_image.setVisibility(View.GONE);

                    rl_content.setMinimumHeight(textMinHeight);
                }

                baseViewHolder.setText(R.id.tv_title,TextUtils.isEmpty(getChannelDataBean.getTitle()) ? "" : getChannelDataBean.getTitle());
                baseViewHolder.setText(R.id.tv_name,!TextUtils.isEmpty(getChannelDataBean.getAuthor()) ? getChannelDataBean.getAuthor() : "");
                baseViewHolder.setText(R.id.tv_appraise,(TextUtils.isEmpty(getChannelDataBean.getHasRead()) ? "0" : getChannelDataBean.getHasRead()) + "阅");
                baseViewHolder.setText(R.id.tv_time,CommonUtil.formatSlashDate(getChannelDataBean.getTime()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
