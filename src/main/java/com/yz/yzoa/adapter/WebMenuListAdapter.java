package com.yz.yzoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.UpdateNavBarStyleBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

public class WebMenuListAdapter extends BaseQuickAdapter<UpdateNavBarStyleBean.MenusBean, BaseViewHolder> {

    public WebMenuListAdapter(Context context) {
        super(R.layout.item_web_menu_list,new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UpdateNavBarStyleBean.MenusBean menusBean) {
        bindMenu(baseViewHolder,menusBean);
    }

    protected void bindMenu(BaseViewHolder baseViewHolder, UpdateNavBarStyleBean.MenusBean menusBean) {
        if (menusBean != null)
        {
            try {
                ImageView iv_menu = baseViewHolder.getView(R.id.iv_menu);
                TextView tv_menu = baseViewHolder.getView(R.id.tv_menu);

                if (iv_menu != null)
                {
                    iv_menu.setVisibility(TextUtils.isEmpty(menusBean.getIcon()) ? View.GONE : View.VISIBLE);
                    if (!TextUtils.isEmpty(menusBean.getIcon()))
                    {
                        String icon = !menusBean.getIcon().contains("http://") && !menusBean.getIcon().contains("https://") ? MyApplicationLike.instance.getWebViewManager().getStylesImageUrl() + menusBean.getIcon() : menusBean.getIcon();
                        Glide.with(mContext)
                                .load(icon)
                                .signature(new ObjectKey(MyApplicationLike.instance.getHawkManager().getImageSignature()))
                                .into(iv_menu);
                    }
                }

                if (tv_menu != null)
                {
                    tv_menu.setVisibility(TextUtils.isEmpty(menusBean.getTitle()) ? View.GONE : View.VISIBLE);
                    tv_menu.setText(menusBean.getTitle());
                    tv_menu.setTextColor(CommonUtil.parseColorOr(menusBean.getTinColor(),mContext.getResources().getColor(R.color.text_gray)));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
