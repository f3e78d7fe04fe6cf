package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.ui.BGAProgressBar;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

public class WorkBusinessGrideAdapter extends BaseQuickAdapter<GetChannelDataBean, BaseViewHolder> {
    private int cornerRadius = 0;
    private Typeface typeface;

    public WorkBusinessGrideAdapter(Context context) {
        super(R.layout.item_main_work_recyclerview_gride_list,new ArrayList<>());
        cornerRadius = (int) context.getResources().getDimension(R.dimen.dp_6);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonnts/hzgb.ttf");
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        bindGrid(baseViewHolder,getChannelDataBean);
    }

    protected void bindGrid(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        if (getChannelDataBean != null){
            try {
                RelativeLayout all_content = baseViewHolder.getView(R.id.all_content);
                int position = baseViewHolder.getAdapterPosition();
                all_content.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_blue_round_4 : R.drawable.bg_blue_round_2);

                ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
                Glide.with(mContext)
                        .load(CommonUtil.pickStatisticsIcon(position % 4,0))
                        .transform(new RoundCornerTransform(0,0,0,cornerRadius)).into(iv_icon);

                BGAProgressBar iv_percentage = baseViewHolder.getView(R.id.iv_percentage);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    iv_percentage.setProgress(CommonUtil.parseInt(getChannelDataBean.getTopic()),true);
                else
                    iv_percentage.setProgress(CommonUtil.parseInt(getChannelDataBean.getTopic()));

                baseViewHolder.setText(R.id.tv_percentage,TextUtils.isEmpty(getChannelDataBean.getTopic()) ? "0" : getChannelDataBean.getTopic());
                baseViewHolder.setText(R.id.tv_title,TextUtils.isEmpty(getChannelDataBean.getTitle()) ? "" : getChannelDataBean.getTitle());
                try {
                    if (typeface != null)
                        baseViewHolder.setTypeface(R.id.tv_percentage,typeface);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
