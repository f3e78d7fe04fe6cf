package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

public class WorkBusinessGride2Adapter extends BaseQuickAdapter<GetChannelDataBean, BaseViewHolder> {
    public WorkBusinessGride2Adapter(Context context) {
        super(R.layout.item_main_work_recyclerview_gride_2_list,new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        bindChannel(baseViewHolder,getChannelDataBean);
    }

    protected void bindChannel(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        if (getChannelDataBean != null){
            try {
                int position = baseViewHolder.getAdapterPosition();

                ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
                Glide.with(mContext).load(CommonUtil.pickStatisticsIcon(position % 4,1)).into(iv_icon);

                baseViewHolder.setText(R.id.tv_name,TextUtils.isEmpty(getChannelDataBean.getTitle()) ? "" : getChannelDataBean.getTitle());

                TextView tv_number = baseViewHolder.getView(R.id.tv_number);
                tv_number.setText(TextUtils.isEmpty(getChannelDataBean.getTopic()) ? "0" : getChannelDataBean.getTopic());
                int color = mContext.getResources().getColor(CommonUtil.pickStatisticsColor(position % 4));
                tv_number.setTextColor(color);
                try {
                    GradientDrawable gradientDrawable = (GradientDrawable) mContext.getResources().getDrawable(R.drawable.bg_stroke_left_bottom_right_angle).mutate();
                    int elementWidth = (int) mContext.getResources().getDimension(R.dimen.dp_1_half);

                    gradientDrawable.setStroke(elementWidth,color);
                    tv_number.setBackground(gradientDrawable);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
