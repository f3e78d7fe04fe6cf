/*
 * Shows each GetChannelDataBean in a banner as one full-size, center-cropped image, with the image
 * path resolved through CommonUtil.prependBaseUrl and loaded by Glide. onCreateHolder builds the
 * ImageView in code and wraps it in BannerViewHolder. onBindView hands each page to loadImage,
 * which keeps a fallback icon on screen while loading and when loading fails.
 */
package com.yz.yzoa.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.adapter.BannerAdapter;
import com.yz.yzoa.R;
import com.yz.yzoa.model.GetChannelDataBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<GetChannelDataBean, BannerImageAdapter.BannerViewHolder> {

    public BannerImageAdapter(List<GetChannelDataBean> datas) {
        super(datas);
    }

    //此方法用于创建ImageView并设置其属性
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view is built in code rather than inflated, so its layout params must be set here.
        // MATCH_PARENT in both directions makes every page fill the banner, and CENTER_CROP scales
        // the image to cover it and cuts off what overflows.
        ImageView imageView = new ImageView(parent.getContext());
        try {
            //设置图片铺满父布局
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new BannerViewHolder(imageView);
    }

    //通过传进来的数据源设置图片
    @Override
    public void onBindView(BannerViewHolder holder, GetChannelDataBean data, int position, int size) {
        // Binding is delegated to the public loadImage so the same loading can be reused outside
        // the banner's own callbacks.
        loadImage(holder, data, position, size);
    }

    public void loadImage(BannerViewHolder holder, GetChannelDataBean data, int position, int size) {
        try {
            // Glide.with(holder.itemView) ties the request to that view's lifecycle. The same
            // drawable serves as placeholder and error image, so a slow or failed load shows the
            // no-picture icon. Any exception, for example from a null data, is printed and the
            // view is left as it was.
            Glide.with(holder.itemView)
                    .load(CommonUtil.prependBaseUrl(data.getImgSrc()))
                    .apply(new RequestOptions().placeholder(R.drawable.icon_no_picture).error(R.drawable.icon_no_picture))
                    .into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder's itemView and imageView are the same object, set once in the constructor.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerViewHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
