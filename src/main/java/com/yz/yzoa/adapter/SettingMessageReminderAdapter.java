package com.yz.yzoa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yz.yzoa.R;
import com.yz.yzoa.listener.SettingMessageReminderListener;
import com.yz.yzoa.model.MessageReminderBean;

import java.util.ArrayList;

public class SettingMessageReminderAdapter extends BaseQuickAdapter<MessageReminderBean, BaseViewHolder> {
    private SettingMessageReminderListener listener;

    public SettingMessageReminderAdapter(Context context) {
        super(R.layout.item_setting_message_reminder,new ArrayList<>());
    }

    public void setListener(SettingMessageReminderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MessageReminderBean messageReminderBean) {
        bindBean(baseViewHolder,messageReminderBean);
    }

    protected void bindBean(BaseViewHolder baseViewHolder, MessageReminderBean messageReminderBean) {
        if (messageReminderBean != null){
            try {
                baseViewHolder.setText(R.id.tv_name,messageReminderBean.getModuName());

                baseViewHolder.setOnCheckedChangeListener(R.id.s_state,null);
                baseViewHolder.setChecked(R.id.s_state,!TextUtils.isEmpty(messageReminderBean.getState()) && TextUtils.equals("1",messageReminderBean.getState()));
                baseViewHolder.setOnCheckedChangeListener(R.id.s_state,(buttonView, isChecked) -> notifyResult(messageReminderBean,buttonView,isChecked));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void notifyResult(MessageReminderBean messageReminderBean, CompoundButton buttonView, boolean isChecked) {
        if (listener != null){
            listener.onResult(messageReminderBean,isChecked);
        }
    }
}
