/*
 * Shows a news screen with a fixed toolbar title and a back button that finishes the activity. The
 * right toolbar slot is hidden, and initData loads nothing.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yz.yzoa.R;

public class NewsListActivity extends BaseActivity {

    @Override
    protected void onPrepare() {

    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        TextView title = (TextView) findViewById(R.id.toolbar_title_tv);
        title.setText(getString(R.string.news));

        View rightFilter = findViewById(R.id.toolbar_right_layout);
        // INVISIBLE hides the slot but keeps its space in the toolbar layout, unlike GONE.
        rightFilter.setVisibility(View.INVISIBLE);
    }

    @Override
    public void initListener() {
        try {
            // A missing back view throws, and the exception is caught here instead of crashing the
            // screen.
            findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> onBackClick(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void initData() {

    }
}
