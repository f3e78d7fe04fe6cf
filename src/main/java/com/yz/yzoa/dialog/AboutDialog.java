/*
 * Shows a cancelable dialog whose body text is built from the web version that the application's
 * web view manager reports. The wording depends on AppConfig.appType: one template takes only the
 * version, and the other also takes the app name.
 */
package com.yz.yzoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yz.yzoa.AppConfig;
import com.yz.yzoa.R;
import com.yz.yzoa.application.MyApplicationLike;
import com.yz.yzoa.util.AppUtil;

public class AboutDialog extends Dialog {
    public AboutDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about);
        // The content is filled before the window is sized, once setContentView has inflated the
        // views that findViewById looks up.
        initContent();
        initWindow();
    }

    private void initContent() {
        try {
            TextView title = findViewById(R.id.dialog_title);
            TextView content = findViewById(R.id.dialog_content);

            content.setText(getAboutText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 1 and 3 use the version-only template. Any other type puts the app name first and the
     * version second. Any exception leaves the result as an empty string, so the dialog shows a
     * blank body instead of failing.
     */
    private String getAboutText() {
        String aboutText = "";
        try {
            String version = MyApplicationLike.instance.getWebViewManager().getWebVersion();
            if (AppConfig.appType.intValue() == 1 || AppConfig.appType.intValue() == 3) {
                aboutText = String.format(getContext().getString(R.string.about_content), version);
            } else {
                String appName = AppUtil.getAppName(MyApplicationLike.instance.getApplication());
                aboutText = String.format(getContext().getString(R.string.about_content_app_name), appName, version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aboutText;
    }

    /**
     * The width comes from the dialog_width dimension and the height wraps the content. Both a
     * touch outside and the back key close the dialog.
     */
    private void initWindow() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = (int) getContext().getResources().getDimension(R.dimen.dialog_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

}
