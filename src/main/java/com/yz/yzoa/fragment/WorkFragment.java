/*
 * A variant of MessageFragment2 whose view hides the toolbar's left area and the recycler view,
 * and whose loadModules does nothing.
 */
package com.yz.yzoa.fragment;

import android.view.View;

import com.yz.yzoa.R;

/**
 * 测试模式的工作页：只有门户看板（WorkLinearView），没有菜单和应用模块
 */
public class WorkFragment extends MessageFragment2 {

    @Override
    public void initView() {
        super.initView();
        // INVISIBLE keeps the view's space, unlike GONE, so the rest of the toolbar does not
        // shift.
        rootView.findViewById(R.id.rl_toolbar_left).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.recycler_view).setVisibility(View.GONE);
    }

    /**
     * Left empty so that calling loadModules loads nothing.
     */
    @Override
    protected void loadModules() {
    }
}
