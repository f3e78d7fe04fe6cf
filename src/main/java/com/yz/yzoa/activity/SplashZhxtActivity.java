/*
 * Splash variant that, outside normal mode, asks the server whether to show a test image or the
 * normal layout. Each outcome posts the view change to the main handler and then runs the base
 * splash flow, so agreement and login handling follow either way. The server's answer is stored
 * under the Hawk key testModel, and that key is deleted when the app is in normal mode.
 */
package com.yz.yzoa.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.model.TestModelUIBean;
import com.yz.yzoa.retrofit.ApiServiceManager;

import io.reactivex.disposables.Disposable;

public class SplashZhxtActivity extends SplashBaseActivity {

    private ImageView imageTest;
    private RelativeLayout normalLayout;

    @Override
    public void loadData() {
        try {
            imageTest = findViewById(R.id.iv_test);
            normalLayout = findViewById(R.id.rl_normal);
            if (MyApplicationLike.instance.showZhxtNormalMode()) {
                Hawk.delete("testModel");
                // applyNormalLayout continues with the base splash flow
                showNormalLayout();
            } else {
                requestTestModel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTestLayout() {
        mainHandler.post(this::applyTestImageView);
    }

    /**
     * super.loadData sits in finally so the base flow still runs if setting the views throws.
     */
    private void applyTestImageView() {
        try {
            imageTest.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.loadData();
        }
    }

    private void showNormalLayout() {
        mainHandler.post(this::applyNormalLayout);
    }

    private void applyNormalLayout() {
        try {
            imageTest.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.loadData();
        }
    }

    // Asks the server whether the test UI should be shown
    private void requestTestModel() {
        // onSubscribe does nothing, so this request is not kept for disposal.
        ApiServiceManager.getTestModel("https://mock.example/yz8/api/zhxt/getTestModelUI", new ApiSerivceDataListener() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onResult(int code, String msg, Object data) {
                handleResult(code, msg, (TestModelUIBean) data);
            }

            // The result code is not checked, and whatever data arrives is stored, null included.
            // Only a showModel of 1 picks the test image; anything else, including null data,
            // gives the normal layout.
            public void handleResult(int code, String msg, TestModelUIBean data) {
                Hawk.put("testModel", data);
                if (data != null && data.getShowModel() == 1) {
                    showTestLayout();
                } else {
                    showNormalLayout();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }
}
