/*
 * Row callbacks for the server address list, for delete and for select, each given as a position.
 */
package com.yz.yzoa.listener;

/**
 * 服务器地址列表回调
 */
public interface ServerSettingListItemListener {

    void onItemDeleteListener(int position);

    void onItemClickListener(int position);
}
