/*
 * Binds message rows with a title and a send time formatted by CommonUtil.formatSmartDateTime. The
 * unread dot is toggled from readState on every bind.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.MessageListBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

/**
 * 消息列表：标题、发送时间，未读（readState 不为1）显示红点
 */
public class MessageListAdapter extends BaseQuickAdapter<MessageListBean, BaseViewHolder> {

    public MessageListAdapter(Context context) {
        super(R.layout.item_message_list, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MessageListBean messageListBean) {
        if (messageListBean != null) {
            try {
                // A null title becomes "" so a recycled row does not keep the previous message's
                // title.
                baseViewHolder.setText(R.id.tv_title, TextUtils.isEmpty(messageListBean.getTitle()) ? "" : messageListBean.getTitle());
                baseViewHolder.setText(R.id.tv_time, CommonUtil.formatSmartDateTime(messageListBean.getSendTime()));
                baseViewHolder.getView(R.id.v_unread).setVisibility(TextUtils.equals(messageListBean.getReadState(), "1") ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
