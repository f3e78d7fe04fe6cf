/*
 * Each adapter item is one menu group. On every bind, the group's LinearLayout is cleared and one
 * row is inflated for each non-null son module, so rows are rebuilt rather than recycled. Each row
 * gets an icon built from moduPic, the module name, and a divider that is hidden on the last
 * index. A row tap goes to the single OnModuleClickListener. The roundCorner flag picks the card
 * background.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.model.WebItemBean;
import com.yz.yzoa.ui.HeadDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面菜单：每一项为一组菜单（getSonModule），组内逐行显示图标和名称
 */
public class MineListGroupAdapter extends BaseQuickAdapter<WebItemBean, BaseViewHolder> {
    //true: 分组为圆角卡片
    private boolean roundCorner;
    /**
     * The initial values of iconSize and iconPadding are replaced in the constructor by the pixel
     * sizes of dp_38 and dp_8.
     */
    private int iconSize = 38;
    private int iconPadding = 10;
    private OnModuleClickListener onModuleClickListener;

    public interface OnModuleClickListener {
        void onModuleClick(WebItemBean bean);
    }

    public MineListGroupAdapter(Context context) {
        // The one-argument form always uses rounded cards.
        this(context, true);
    }

    public MineListGroupAdapter(Context context, boolean roundCorner) {
        super(R.layout.item_mine_group_list, new ArrayList<>());
        this.roundCorner = roundCorner;
        iconSize = (int) context.getResources().getDimension(R.dimen.dp_38);
        iconPadding = (int) context.getResources().getDimension(R.dimen.dp_8);
    }

    public void setOnModuleClickListener(OnModuleClickListener onModuleClickListener) {
        this.onModuleClickListener = onModuleClickListener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, WebItemBean webItemBean) {
        if (webItemBean != null) {
            try {
                LinearLayout contentLayout = baseViewHolder.getView(R.id.ll_content);
                contentLayout.setBackgroundResource(roundCorner ? R.drawable.bg_white_round_6 : R.drawable.bg_white);
                // Clearing is required because the holder is reused. Without it, a rebound group
                // would add its rows after the previous group's rows. A null sonModule leaves an
                // empty card that still has its background.
                contentLayout.removeAllViews();

                List<WebItemBean> sonModule = webItemBean.getSonModule();
                if (sonModule == null) {
                    return;
                }
                for (int i = 0; i < sonModule.size(); i++) {
                    WebItemBean module = sonModule.get(i);
                    if (module == null) {
                        continue;
                    }
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_mine_list, contentLayout, false);
                    bindModule(itemView, module);
                    // Only the row at the final index hides its divider, so the rows between
                    // appear separated.
                    itemView.findViewById(R.id.toolbar_content_line).setVisibility(i == sonModule.size() - 1 ? View.GONE : View.VISIBLE);
                    // Each lambda captures its own module, so a tap reports the row's module and
                    // not the loop's last one.
                    itemView.setOnClickListener(v -> onModuleClick(module));
                    contentLayout.addView(itemView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindModule(View itemView, WebItemBean module) {
        // moduPic："#颜色,图标.png"，颜色为图标背景
        String iconColor = "";
        String pngName = "";
        if (!TextUtils.isEmpty(module.getModuPic())) {
            // Parts are classified by content: one containing "#" is the colour, otherwise one
            // containing "." is the image name, and a later match overwrites an earlier one. For
            // "#3A8EE6,mail.png" this gives colour "#3A8EE6" and name "mail.png".
            for (String part : module.getModuPic().split(",")) {
                if (part.contains("#")) {
                    iconColor = part;
                } else if (part.contains(".")) {
                    pngName = part;
                }
            }
        }

        ImageView iconView = itemView.findViewById(R.id.iv_icon);
        if (!TextUtils.isEmpty(iconColor)) {
            // Color.parseColor throws on a malformed colour. The exception reaches convert's catch
            // and ends the loop, so the rest of that group's rows are not added.
            iconView.setBackground(new HeadDrawable(Color.parseColor(iconColor), iconSize, iconSize / 2));
            // Padding is applied only together with the coloured background. Rows are freshly
            // inflated each bind, so nothing needs resetting when a module has no colour.
            iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        if (!TextUtils.isEmpty(pngName)) {
            // The image URL is the WebViewManager's styles image base followed directly by the
            // file name.
            Glide.with(mContext).load(MyApplicationLike.instance.getWebViewManager().getStylesImageUrl() + pngName).into(iconView);
        }

        ((TextView) itemView.findViewById(R.id.tv_name)).setText(module.getModuName());
    }

    private void onModuleClick(WebItemBean module) {
        if (onModuleClickListener != null) {
            onModuleClickListener.onModuleClick(module);
        }
    }
}
