/*
 * Shows a swipeable, zoomable gallery of image URLs and saves the current image on request.
 * initData reads the URL list and start position from the intent, clamps the position, and builds
 * a pager adapter that loads each page into a PhotoView with Glide. Saving asks for write-storage
 * permission. On the application's thread pool it then checks the URL, target folder, existing
 * file, free space and connectivity before handing the download to a service. The position field
 * is shared: the pager writes it on each page change and the save task reads it to pick the
 * visible image.
 */
package com.yz.yzoa.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.service.DownloadFileJobIntentService;
import com.yz.yzoa.service.DownloadFileService;
import com.yz.yzoa.ui.ViewPagerFixed;
import com.yz.yzoa.util.CommonUtil;
import com.yz.yzoa.util.NetworkUtils;
import com.yz.yzoa.util.StorageUtils;
import com.yz.yzoa.util.ToastUtil;

import java.io.File;
import java.util.List;

public class ImagePreviewActivity extends BaseActivity {
    /**
     * ViewPager控件
     */
    private ViewPagerFixed viewPager;

    /**
     * 标题控件
     */
    private TextView titleView;

    /**
     * 传进来的位置
     */
    private int position;

    /**
     * 传过来的图片地址
     */
    private List<String> imageUrls = null;

    /**
     * 重写父类方法，配置窗口为全屏
     */
    @Override
    protected void configWindow() {

        // FLAG_FULLSCREEN hides the status bar; this screen also turns off the base toolbar and
        // uses the title bar from its own layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * 重写父类方法，获取菜单布局ID
     */
    @Override
    protected int getMenuLayoutId() {
        return 0;
    }

    /**
     * 重写父类方法，是否全屏显示
     *
     * @return 是否全屏显示
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * 重写父类方法，是否启用父类的Toolbar
     *
     * @return 是否启用Toolbar
     */
    @Override
    public boolean isToolbarEnabled() {
        return false;
    }

    /**
     * 重写父类方法，获取资源文件布局ID
     *
     * @return 返回布局资源文件ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_image_preview;
    }

    /**
     * 重写方法，用于初始化视图
     *
     * @param savedInstanceState 保存的状态
     */
    @Override
    public void initView(Bundle savedInstanceState) {

        titleView = findViewById(R.id.toolbar_title_tv);

        titleView.setText(R.string.perview);

        TextView rightText = findViewById(R.id.toolbar_right_tv);

        rightText.setText(R.string.save);

        viewPager = findViewById(R.id.vp);

    }

    /**
     * 重写方法，用于初始化监听事件
     */
    @Override
    public void initListener() {

        findViewById(R.id.toolbar_left_layout).setOnClickListener(v -> ImagePreviewActivity.this.onBackClick(v));

        findViewById(R.id.toolbar_right_layout).setOnClickListener(v -> ImagePreviewActivity.this.onSaveClick(v));

    }

    private void onBackClick(View v) {

        finish();

    }

    private void onSaveClick(View v) {

        requestSavePermission();

    }

    /**
     * 重写方法，用于初始化数据内容
     */
    @Override
    public void initData() {

        Intent intent = getIntent();

        if (intent != null) {

            imageUrls = intent.getStringArrayListExtra("imagePrewviewList");

            position = intent.getIntExtra("position", 0);

        }

        // A missing or empty list closes the screen before the pager is set up, so later code can
        // assume at least one URL.
        if (imageUrls == null || imageUrls.isEmpty()) {

            finish();

            return;
        }

        // Clamps into range: with three URLs, a position of -1 becomes 0 and 5 becomes 2.
        if (position < 0) {

            position = 0;

        }

        if (position >= imageUrls.size()) {

            position = imageUrls.size() - 1;

        }

        updateTitle(position, imageUrls.size());

        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(imageUrls, this);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                ImagePreviewActivity.this.position = position;

                updateTitle(position, imageUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // setCurrentItem comes after the adapter is attached, since the pager can only move to a
        // page its adapter provides.
        viewPager.setCurrentItem(position);

    }

    private void updateTitle(int position, int total) {

        // Shows a one-based index over the list size: position 0 of three images reads 预览（1/3）.
        titleView.setText("预览（" + (position + 1) + "/" + imageUrls.size() + "）");

    }

    private void requestSavePermission() {

        RxPermissions rxPermissions = new RxPermissions(ImagePreviewActivity.this);

        // RxPermissions emits one Boolean for the request; granted leads to the background save,
        // denied to the base class's denial dialog.
        rxPermissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(aBoolean -> ImagePreviewActivity.this.onPermissionResult(aBoolean));

    }

    private void onPermissionResult(Boolean result) throws Exception {

        if (result) {

            MyApplicationLike.instance.getThreadPool().execute(() -> ImagePreviewActivity.this.saveCurrentImage());

        } else {

            showPermissionDeniedDialog(false, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        }

    }

    private void saveCurrentImage() {

        try {

            if (imageUrls == null || imageUrls.isEmpty()) {

                ToastUtil.showToast("图片地址为空");

                return;
            }

            // Checked again here because this runs later on another thread; an index outside the
            // list gets the same empty-address toast as a missing URL.
            if (position < 0 || position > (imageUrls.size() - 1)) {

                ToastUtil.showToast("图片地址为空");

                return;

            }

            String url = imageUrls.get(position);

            if (TextUtils.isEmpty(url)) {

                ToastUtil.showToast("图片地址为空");

                return;
            }

            String saveDir = MyApplicationLike.instance.getWebViewManager().getImageSaveDir();

            if (TextUtils.isEmpty(saveDir)) {

                ToastUtil.showToast("保存路径为空");

                return;
            }

            File saveDirFile = new File(saveDir);

            if (!saveDirFile.exists()) {

                saveDirFile.mkdirs();

            }

            String targFileName = CommonUtil.getFileNameParam(url);
            // Plain concatenation, so saveDir must end with a separator, e.g. "/sdcard/img/" plus
            // "a.jpg"; the name comes from CommonUtil.getFileNameParam on the URL.
            String targFile = saveDir + targFileName;

            File saveFile = new File(targFile);

            // An existing file with the target name ends the save with an already-saved toast, so
            // repeated taps do not download twice.
            if (saveFile.exists()) {

                ToastUtil.showToast("图片已保存");

                return;

            }

            boolean isLowSize = StorageUtils.isStorageFull();

            if (isLowSize) {

                ToastUtil.showToast("存储空间已满,请及时清除");

                return;

            }

            // Without a connection the method returns with no toast and no download.
            if (NetworkUtils.isConnected(this)) {

                ToastUtil.showToast("下载中...");

                downloadImage(url, saveDir, targFile);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    private void downloadImage(String url, String targFileDir, String targFile) {

        try {

            Intent intent = new Intent();

            intent.putExtra("url", url);

            intent.putExtra("targFileDir", targFileDir);

            intent.putExtra("targFile", targFile);

            // From Android 8.0 (API 26) the download is queued through JobIntentService with a
            // fixed job ID, which that class expects per service. Older versions start
            // DownloadFileService directly. Both receive the same three extras and use the
            // application context, so the work is not tied to this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // 8.0以上

                DownloadFileJobIntentService.enqueueWork(MyApplicationLike.instance.getApplication(), DownloadFileJobIntentService.class, 100003, intent);

            } else {

                intent.setClass(MyApplicationLike.instance.getApplication(), DownloadFileService.class);

                MyApplicationLike.instance.getApplication().startService(intent);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * 图片适配器
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private List<String> urls;

        private Context context;

        PhotoPagerAdapter(List<String> paths, Context context) {
            this.urls = paths;
            this.context = context;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        /**
         * Each page gets a new PhotoView that Glide fills using this activity's lifecycle. The
         * view is added to the container and returned as the page key, which isViewFromObject
         * compares by identity and destroyItem removes.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            PhotoView imageView = new PhotoView(context);

            // 设置缩放类型
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // 用Glide载入图像
            Glide.with(ImagePreviewActivity.this).load(urls.get(position)).into(imageView);

            // 添加到容器中
            container.addView(imageView);

            return imageView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
