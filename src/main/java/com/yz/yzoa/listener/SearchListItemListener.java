/*
 * Reports a tap on a search result by its position in the list.
 */
package com.yz.yzoa.listener;

/**
 * 搜索列表点击回调
 */
public interface SearchListItemListener {

    void onItemClickListener(int position);
}
