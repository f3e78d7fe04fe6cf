/*
 * Loads one news item by the "newsPostId" intent extra and shows it in a collapsing-toolbar
 * layout: the title in the toolbar, a source and time line, a header image and an HTML body.
 * loadNewsDetail requests the item through ApiServiceManager. A code 200 result is posted to the
 * main thread and passed to showDetail, which fills the header at once and delays the body by 500
 * ms with an RxJava timer. The request and the timer both store their Disposable in the shared
 * disposable field, so the later subscription replaces the earlier one.
 */
package com.yz.yzoa.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.yz.yzoa.R;
import com.yz.yzoa.listener.ApiSerivceDataListener;
import com.yz.yzoa.model.NewsDetail;
import com.yz.yzoa.retrofit.ApiServiceManager;
import com.yz.yzoa.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NewsDetailActivity extends BaseActivity {

    private ImageView photoImageView;
    private View maskView;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private TextView fromTextView;
    private TextView bodyTextView;
    /**
     * Read from the intent in initData and sent unchanged as the request key.
     */
    private String newsPostId;
    private String newsTitle;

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
        return R.layout.activity_news_detail;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        photoImageView = (ImageView) findViewById(R.id.news_detail_photo_iv);
        maskView = findViewById(R.id.mask_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        fromTextView = (TextView) findViewById(R.id.news_detail_from_tv);
        bodyTextView = (TextView) findViewById(R.id.news_detail_body_tv);
    }

    @Override
    public void initListener() {
        try {
            toolbar.setNavigationOnClickListener(v -> onBackClick(v));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }


    @Override
    public void initData() {
        newsPostId = getIntent().getStringExtra("newsPostId");
        loadNewsDetail();
    }

    private void loadNewsDetail() {
        showLoadingDialog(getResources().getString(R.string.loading_get_data));
        ApiServiceManager.getNewsDetail(newsPostId, new ApiSerivceDataListener<NewsDetail>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onResult(int code, String message, NewsDetail data) {
                // The dialog is hidden before the code is checked, so it closes on failure as well
                // as on success.
                hideLoadingDialog();
                // onResult may arrive off the main thread, so all view work is posted through
                // mainHandler. Any code other than 200 shows the server message as a toast.
                mainHandler.post(() -> {
                    try {
                        if (code == 200) {
                            showDetail(data);
                        } else {
                            ToastUtil.showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

        });
    }


    public void showDetail(NewsDetail data) {
        // A null payload leaves the screen empty and shows no message.
        if (data == null) return;
        try {
            this.newsTitle = data.getTitle();
            String newsFrom = data.getSource();
            String newsTime = formatTime(data.getPtime());
            String newsBody = data.getBody();
            String headImageUrl = getHeaderImageUrl(data);

            setCollapsingTitle(newsTitle);
            // The news_from format string takes the source and the formatted time as its two
            // arguments.
            fromTextView.setText(getString(R.string.news_from, newsFrom, newsTime));

            loadHeaderImage(headImageUrl);

            delayShowBody(data, newsBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the src of the first image in the response. With a null or empty image list it falls
     * back to the "newsImgRes" extra, which may itself be null.
     */
    private String getHeaderImageUrl(NewsDetail data) {
        String headImageUrl;
        List<NewsDetail.ImgBean> images = data.getImg();
        if (images != null && images.size() > 0) {
            headImageUrl = images.get(0).getSrc();
        } else {
            headImageUrl = getIntent().getStringExtra("newsImgRes");
        }
        return headImageUrl;
    }

    private void setCollapsingTitle(String newsTitle) {
        try {
            collapsingToolbar.setTitle(newsTitle);
            collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white)); //设置还没收缩时状态下字体颜色
            collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.primary_text_white)); //设置收缩后Toolbar上字体的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHeaderImage(String headImageUrl) {
        try {

            // ARGB_8888 keeps full colour depth for the header photo, and DiskCacheStrategy.ALL
            // caches both the source image and the transformed image.
            Glide.with(this)
                    .load(headImageUrl)
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delayShowBody(NewsDetail data, String newsBody) {
        try {
            // The timer fires once after 500 ms, and observeOn moves the callback to the main
            // thread so showBody may touch bodyTextView. The title and header therefore appear
            // first and the body follows.
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Overwrites the disposable saved by the network request.
                            disposable = d;
                        }

                        @Override
                        public void onNext(Long value) {
                            onTick(value);
                        }

                        private void onTick(Long value) {
                            NewsDetailActivity.this.showBody(data, newsBody);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBody(NewsDetail data, String newsBody) {
        try {
            if (hasEnoughImages(newsBody, data.getImg() == null ? 0 : data.getImg().size())) {
                // Html.fromHtml turns the body's HTML markup into styled text for the TextView.
                bodyTextView.setText(Html.fromHtml(newsBody));
            }
            else {
                bodyTextView.setText(Html.fromHtml(newsBody));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reparses a "yyyy-MM-dd HH:mm:ss" string and reformats it as "MM-dd HH:mm", dropping the year
     * and seconds. If parsing throws ParseException, the original string is returned unchanged.
     */
    private String formatTime(String ptime) {
        String newsTime = ptime;

        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(ptime);
            newsTime = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
        } catch (ParseException ignored) {
        }

        return newsTime;
    }

    /**
     * True only with at least two images and a non-null body, so one image or a null body gives
     * false.
     */
    private boolean hasEnoughImages(String newsBody, int imageSize) {
        return imageSize >= 2 && newsBody != null;
    }

}
