package com.yz.yzoa.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.SettingFunctionManagerInfo;

import java.util.ArrayList;

public class SettingFunctionManagerAdapter extends BaseQuickAdapter<SettingFunctionManagerInfo, BaseViewHolder> {
    private float itemWidth,itemHeight;

    public SettingFunctionManagerAdapter(Context context,float itemWidth,float itemHeight) {
        super(R.layout.item_setting_function_manager,new ArrayList<>());
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SettingFunctionManagerInfo settingFunctionManagerInfo) {
        bindInfo(baseViewHolder,settingFunctionManagerInfo);
    }

    protected void bindInfo(BaseViewHolder baseViewHolder, SettingFunctionManagerInfo settingFunctionManagerInfo) {
        if (settingFunctionManagerInfo != null){
            try {
                ImageView iv_image = baseViewHolder.getView(R.id.iv_image);
                LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) iv_image.getLayoutParams();
                ivLayoutParams.width = (int) itemWidth;
                ivLayoutParams.height = (int) itemHeight;
                iv_image.setLayoutParams(ivLayoutParams);

                baseViewHolder.setText(R.id.tv_name,settingFunctionManagerInfo.getTitle());

                if (settingFunctionManagerInfo.isSelector()){
                    iv_image.setImageResource(settingFunctionManagerInfo.getImageSelector());

                    baseViewHolder.setBackgroundRes(R.id.ll_select,R.drawable.bg_blue_round);
                    baseViewHolder.setImageResource(R.id.iv_select,R.drawable.icon_check_3);
                    baseViewHolder.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.white));
                }else{
                    iv_image.setImageResource(settingFunctionManagerInfo.getImageNormal());
                    baseViewHolder.setBackgroundRes(R.id.ll_select,R.drawable.bg_white);
                    baseViewHolder.setImageResource(R.id.iv_select,R.drawable.icon_check_4);
                    baseViewHolder.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.blue));
                }

                View lineTempt1 = baseViewHolder.getView(R.id.v_tempt_1);
                View lineTempt2 = baseViewHolder.getView(R.id.v_tempt_2);
                LinearLayout.LayoutParams lineTemptParam1 = (LinearLayout.LayoutParams) lineTempt1.getLayoutParams();
                lineTemptParam1.weight=baseViewHolder.getPosition() % 2 == 0 ? 1.6f : 1.0f;
                lineTempt1.setLayoutParams(lineTemptParam1);

                LinearLayout.LayoutParams lineTemptParam2 = (LinearLayout.LayoutParams) lineTempt2.getLayoutParams();
                lineTemptParam2.weight=baseViewHolder.getPosition() % 2 == 0 ? 1.0f : 1.6f;
                lineTempt2.setLayoutParams(lineTemptParam2);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
