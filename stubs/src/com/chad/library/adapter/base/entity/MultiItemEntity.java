/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.github.CymChad:BaseRecyclerViewAdapterHelper),
 * which is not served. Written from the app's callers: an item of a BaseMultiItemQuickAdapter.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /**
     * @return the view type of this item; BaseMultiItemQuickAdapter maps it to a layout
     */
    int getItemType();
}
