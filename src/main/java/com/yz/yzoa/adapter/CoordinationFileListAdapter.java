/*
 * Binds attachment rows for starting a coordination. An item of type 21 loads its local file into
 * the icon through Glide, centre-cropped with a placeholder, and hides the name. Every other type
 * shows a fixed audio icon and the file name. Taps on the close and content views, and long
 * presses on the content view, go out through BaseQuickAdapter's child listeners, which the
 * hosting page sets.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.UploadFileBean;

import java.util.ArrayList;

/**
 * 发起协同的附件列表：21 图片（显示缩略图），11 音频/文件（显示图标和文件名）
 * 点击 iv_close 删除，点击 ll_content 查看，长按 ll_content 弹出操作菜单
 */
public class CoordinationFileListAdapter extends BaseQuickAdapter<UploadFileBean, BaseViewHolder> {

    public CoordinationFileListAdapter(Context context) {
        super(R.layout.item_coordination_file, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, UploadFileBean uploadFileBean) {
        if (uploadFileBean == null) {
            return;
        }
        try {
            // Registering the ids here routes taps to the adapter's child click listener, which
            // tells the two views apart by id.
            baseViewHolder.addOnClickListener(R.id.iv_close, R.id.ll_content);
            baseViewHolder.addOnLongClickListener(R.id.ll_content);

            ImageView iv_icon = baseViewHolder.getView(R.id.iv_icon);
            TextView tv_name = baseViewHolder.getView(R.id.tv_name);
            // Only 21 is treated as an image. Type 11 and any unknown type take the icon-and-name
            // branch.
            if (uploadFileBean.getItemType() == 21) {
                Glide.with(mContext)
                        .load(uploadFileBean.getLocalUrl())
                        .apply(new RequestOptions().centerCrop().placeholder(R.drawable.icon_no_picture).error(R.drawable.icon_no_picture))
                        .into(iv_icon);
                // Visibility is set in both branches because holders are recycled. A row that last
                // showed a file would otherwise keep its name visible over an image.
                tv_name.setVisibility(View.GONE);
            } else {
                iv_icon.setImageResource(R.drawable.icon_audio_play);
                tv_name.setVisibility(View.VISIBLE);
                tv_name.setText(uploadFileBean.getFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
