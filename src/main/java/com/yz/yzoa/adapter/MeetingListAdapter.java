/*
 * Binds meeting rows with name, content, a send time formatted by CommonUtil.formatSmartDateTime,
 * and an unread dot. A null or empty name or content is written as "" so a recycled row never
 * keeps the previous meeting's text.
 */
package com.yz.yzoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.model.MeetingItemBean;
import com.yz.yzoa.util.CommonUtil;

import java.util.ArrayList;

/**
 * 会议列表：名称、内容、时间，未读（readState 为2）显示红点
 */
public class MeetingListAdapter extends BaseQuickAdapter<MeetingItemBean, BaseViewHolder> {

    public MeetingListAdapter(Context context) {
        super(R.layout.item_meeting_list, new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MeetingItemBean meetingItemBean) {
        if (meetingItemBean != null) {
            try {
                baseViewHolder.setText(R.id.tv_name, TextUtils.isEmpty(meetingItemBean.getName()) ? "" : meetingItemBean.getName());
                baseViewHolder.setText(R.id.tv_content, TextUtils.isEmpty(meetingItemBean.getContent()) ? "" : meetingItemBean.getContent());
                baseViewHolder.setText(R.id.tv_time, CommonUtil.formatSmartDateTime(meetingItemBean.getSendTime()));
                // The dot is hidden only when readState equals "1" exactly. Any other value, null
                // included, shows it.
                baseViewHolder.getView(R.id.v_unread).setVisibility(TextUtils.equals(meetingItemBean.getReadState(), "1") ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
