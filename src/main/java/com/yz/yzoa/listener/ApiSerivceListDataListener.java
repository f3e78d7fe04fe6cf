/*
 * Generic callback that hands back a code, a message and a typed list.
 */
package com.yz.yzoa.listener;

import java.util.List;

/**
 * 接口请求结果回调（列表数据）
 */
public interface ApiSerivceListDataListener<T> {

    void onResult(int code, String msg, List<T> list);
}
