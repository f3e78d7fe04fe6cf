/*
 * Placeholder fragment that inflates fragment_empty and does nothing in any setup hook.
 */
package com.yz.yzoa.fragment;

import com.yz.yzoa.R;

public class EmptyFragment extends BaseFragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_empty;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
    }
}
