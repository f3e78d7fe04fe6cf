/*
 * Work page callbacks: a tapped channel item, plus a separate signal when the login has expired.
 */
package com.yz.yzoa.listener;

import com.yz.yzoa.model.GetChannelDataBean;

/**
 * 办公页点击回调
 */
public interface WorkNewTwoListener {

    void onItemClickListener(GetChannelDataBean data);

    /**
     * 登录超时
     */
    void tokenExpired();
}
