package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.glide.RoundCornerTransform;
import com.yz.yzoa.model.GetModulesUnReadCountItemBean;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.ui.HeadDrawable;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkListAdapter extends BaseMultiItemQuickAdapter<WebItemBean, BaseViewHolder> {
    private int titleItemSize = 44;
    private int contentItemSize = 38;
    private int iconPadding = 10;
    private Drawable headDrawable = null;
    private int currentItemSize;

    public WorkListAdapter(Context context) {
        super(new ArrayList<>());
        addItemType(11, R.layout.item_work_title_gride_list);
        addItemType(12, R.layout.item_work_content_gride_list);
        addItemType(21, R.layout.item_work_title_linear_list);
        addItemType(22, R.layout.item_work_content_linear_list);
        addItemType(31, R.layout.item_work_title_linear_list);
        addItemType(32, R.layout.item_work_content_edit_list);
        addItemType(41, R.layout.item_work_title_linear_list);
        addItemType(42, R.layout.item_work_content_linear_list);

        titleItemSize = (int) context.getResources().getDimension(R.dimen.dp_44);
        contentItemSize = (int) context.getResources().getDimension(R.dimen.dp_38);
        iconPadding =  (int) context.getResources().getDimension(R.dimen.dp_10);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, WebItemBean webItemBean) {
        bindWorkItem(baseViewHolder,webItemBean);
    }

    protected void bindWorkItem(BaseViewHolder baseViewHolder, WebItemBean webItemBean) {
        if (webItemBean != null){
            try {
                switch (webItemBean.getItemType()){
                    case 11:
                    case 21:
                    case 31:
                    case 41:
                    {
                        baseViewHolder.setText(R.id.tv_title,webItemBean.getModuName());
                    }
                    break;
                    case 12:
                    case 22:
                    case 32:
                    case 42:
                    {
                        int itemType = webItemBean.getItemType();

                        // moduPic holds up to two comma-separated parts: a "#" color and/or an image file name
                        String[] iconGroup = TextUtils.isEmpty(webItemBean.getModuPic()) ? null : webItemBean.getModuPic().split(",");
                        String iconColor = "";
                        String pngName = "";
                        if (iconGroup != null && iconGroup.length > 0){
                            if (iconGroup.length > 0){
                                if (iconGroup[0].contains("#"))
                                    iconColor = iconGroup[0];
                                else if (iconGroup[0].contains("."))
                                    pngName = iconGroup[0];
                            }

                            if (iconGroup.length > 1){
                                if (iconGroup[1].contains("#"))
                                    iconColor = iconGroup[1];
                                else if (iconGroup[1].contains("."))
                                    pngName = iconGroup[1];
                            }
                        }

                        ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
                        currentItemSize = itemType == 22 || itemType == 32 ? contentItemSize : titleItemSize;
                        if (!TextUtils.isEmpty(iconColor)){
                            headDrawable = new HeadDrawable(CommonUtil.parseColorOr(iconColor, Color.TRANSPARENT), currentItemSize,currentItemSize / 2);
                            iv_icon.setBackground(headDrawable);
                            iv_icon.setPadding(iconPadding,iconPadding,iconPadding,iconPadding);
                        }else{
                            iv_icon.setBackground(null);
                            iv_icon.setPadding(0,0,0,0);
                        }

                        if (!TextUtils.isEmpty(pngName)){
                            String imageUrl = MyApplicationLike.instance.getWebViewManager().getStylesImageUrl() + pngName;
                            RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(imageUrl);
                            if (TextUtils.isEmpty(iconColor))
                                requestBuilder.transform(new RoundCornerTransform(currentItemSize));
                            requestBuilder.into(iv_icon);
                        } else {
                            Glide.with(mContext).clear(iv_icon);
                        }

                        TextView tv_content = baseViewHolder.getView(R.id.tv_content);
                        tv_content.setText(webItemBean.getModuName());
                        tv_content.requestLayout();

                        if (itemType == 32){
                            baseViewHolder.setChecked(R.id.checkbox,webItemBean.isChecked());
                            baseViewHolder.addOnClickListener(R.id.iv_arrow_up);
                            baseViewHolder.addOnClickListener(R.id.iv_arrow_down);
                        }else{
                            TextView tv_unread = baseViewHolder.getView(R.id.tv_unread);
                            tv_unread.setVisibility(webItemBean.getUnReadCount() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);

                            tv_unread.setText(String.format(mContext.getString(R.string.unread_count),webItemBean.getUnReadCount()));
                        }
                    }
                    break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 分组为标题（titleType），其下的模块为内容（titleType + 1）
     */
    public static void buildModuleItems(List<WebItemBean> modules, List<WebItemBean> items, int titleType) {
        for (WebItemBean module : modules) {
            if (module == null) {
                continue;
            }
            if (module.getSonModule() != null && !module.getSonModule().isEmpty()) {
                module.setItemType(titleType);
                items.add(module);
                buildModuleItems(module.getSonModule(), items, titleType);
            } else {
                module.setItemType(titleType + 1);
                items.add(module);
            }
        }
    }

    /**
     * 更新模块未读数，返回未读总数
     */
    public int setUnreadCounts(List<GetModulesUnReadCountItemBean> counts) {
        int total = 0;
        for (WebItemBean item : getData()) {
            if (item == null || item.getModuId() == null) {
                continue;
            }
            int index = counts.indexOf(new GetModulesUnReadCountItemBean(item.getModuId()));
            if (index >= 0) {
                Integer unReadCount = counts.get(index).getUnReadCount();
                item.setUnReadCount(unReadCount == null ? 0 : unReadCount);
                total += item.getUnReadCount();
            }
        }
        notifyDataSetChanged();
        return total;
    }
}
