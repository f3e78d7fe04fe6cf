package com.yz.yzoa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

/**
 * Renders GetChannelDataBean cards in item_work_new_two_tab_list through BaseQuickAdapter's
 * convert. Each card shows an image loaded by Glide with a fallback, the topic and author text,
 * and an optional label. The label text and colorIndex are adapter-wide state that every row
 * shares. Their setters do not refresh the list, so new values apply on the next bind.
 */
public class WorkNewTwoTabAdapter extends BaseQuickAdapter<GetChannelDataBean, BaseViewHolder> {
    private int imageHeight = 85;
    private int cornerRadius = 6;
    private int colorIndex = 0;
    private String labelText = "";
    /**
     * A single mutated drawable is shared by every label. mutate() keeps color changes away from
     * other users of bg_blue_round_3. Because the rows share it, all labels show the color last
     * set.
     */
    private GradientDrawable labelBackground;

    public WorkNewTwoTabAdapter(Context context) {
        super(R.layout.item_work_new_two_tab_list, new ArrayList<>());
        cornerRadius = (int) context.getResources().getDimension(R.dimen.dp_6);
        imageHeight = (int) context.getResources().getDimension(R.dimen.work_tab_item_im_height);
        // The resource must be a GradientDrawable, or this cast throws ClassCastException.
        labelBackground = (GradientDrawable) context.getResources().getDrawable(R.drawable.bg_blue_round_3).mutate();
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GetChannelDataBean getChannelDataBean) {
        if (getChannelDataBean != null) {
            try {
                NiceImageView imageView = baseViewHolder.getView(R.id.iv_image);

                // Both listener methods return true, which tells Glide not to set the target
                // itself. So the listener does it: on failure it sets icon_work_tab_im_tempt, on
                // success the loaded drawable, and then it forces a redraw.
                Glide.with(mContext).load(CommonUtil.prependBaseUrl(getChannelDataBean.getText4())).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(R.drawable.icon_work_tab_im_tempt);
                        imageView.postInvalidate();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setImageDrawable(resource);
                        imageView.postInvalidate();
                        return true;
                    }
                }).into(imageView);

                // A null or empty topic or author shows as an empty string.
                baseViewHolder.setText(R.id.tv_title, TextUtils.isEmpty(getChannelDataBean.getTopic()) ? "" : getChannelDataBean.getTopic());
                baseViewHolder.setText(R.id.tv_content, !TextUtils.isEmpty(getChannelDataBean.getAuthor()) ? getChannelDataBean.getAuthor() : "");

                TextView labelTv = baseViewHolder.getView(R.id.tv_label);
                // The label is hidden when labelText is null or empty.
                labelTv.setVisibility(TextUtils.isEmpty(labelText) ? View.GONE : View.VISIBLE);
                labelTv.setText(labelText);

                if (labelBackground != null) {
                    // colorIndex % 4 picks one of four palette entries: 5 gives 1 and 8 gives 0. A
                    // negative index keeps its sign in Java, so -1 gives -1. The true and false
                    // flags ask CommonUtil.pickColorRes for the background and the text color of
                    // that entry.
                    labelBackground.setColor(mContext.getResources().getColor(CommonUtil.pickColorRes(colorIndex % 4, true)));
                    labelTv.setBackground(labelBackground);
                    labelTv.setTextColor(mContext.getResources().getColor(CommonUtil.pickColorRes(colorIndex % 4, false)));
                }
            } catch (Exception e) {
                // An exception is printed, and the row keeps whatever had been set before the
                // failure.
                e.printStackTrace();
            }
        }
    }
}
