/*
 * Receives a list of channel items, with no status code or message alongside it.
 */
package com.yz.yzoa.listener;

import com.yz.yzoa.model.GetChannelDataBean;

import java.util.List;

/**
 * 频道数据回调
 */
public interface ApiSerivceGetChannelData2Listener {

    void onResult(List<GetChannelDataBean> list);
}
