/*
 * Runs the app's first launch under Robolectric from a plain main method, by handing the nested
 * Boot test to JUnitCore. Boot starts the OA server replacement and points the http proxy at it.
 * It then builds the splash activity, accepts the agreement dialog if one shows, lets the main
 * looper run for a second, and builds whatever activity the splash started. Each screen is printed
 * as a title followed by the texts of its visible, non-empty TextViews, and the server is stopped
 * in a finally block.
 */
package com.yz.yzoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yz.oaserver.OaServer;
import com.yz.yzoa.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: boots the app under Robolectric as a user would on a fresh install, against the OA
 * server replacement on 127.0.0.1 (the http proxy of the default server's fixed address), and prints each screen
 * that shows (its activity and visible texts).
 */
public class AppRun {

    public static void main(String[] args) {
        // Boot carries its own RobolectricTestRunner, so the Android environment exists only while
        // start runs, not in main.
        Result result = JUnitCore.runClasses(Boot.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit status is 0 only when every test passed, so a script can check the run without
        // reading the printed traces.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Boot {

        @Test
        public void start() throws Exception {
            // The port comes from the oa.server.port system property, or DEFAULT_PORT when it is
            // unset; the port start returns is the one handed to the proxy below.
            int port = OaServer.start(Integer.getInteger("oa.server.port", OaServer.DEFAULT_PORT));
            try {
                // a fresh install: the default server's fixed address reaches the server replacement as its proxy
                System.setProperty("http.proxyHost", "127.0.0.1");
                // Both proxy properties are set before the splash is built, so the app's first
                // http request already goes to the server replacement.
                System.setProperty("http.proxyPort", String.valueOf(port));
                Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
                print(splash);
                // getLatestDialog is null when the splash showed no dialog, so the agreement step
                // is skipped on a screen without one.
                Dialog agreement = ShadowDialog.getLatestDialog();
                if (agreement != null && agreement.isShowing()) {
                    print("dialog", agreement.getWindow().getDecorView());
                    agreement.findViewById(R.id.dialog_yes).performClick();
                }
                // One second of main-looper time lets the splash's posted and delayed steps run,
                // so the start checked below is seen only if it happens within that second.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                // getNextStartedActivity hands out the intent and removes it; it is null when the
                // splash started nothing, and then only the splash is printed.
                Intent next = shadowOf(splash).getNextStartedActivity();
                if (next != null) {
                    print(Robolectric.buildActivity(activityClass(next), next).setup().get());
                }
            } finally {
                // Stopped even when a step throws, so a failed run does not leave the server
                // holding its port.
                OaServer.stop();
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                // The intent's component carries the target class name; the cast to an Activity
                // class is unchecked, hence the suppression above.
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(Activity activity) {
            print(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        }

        /**
         * The output has one title line and then one indented line per text, for example "==
         * SplashActivity" followed by each label on its own line.
         */
        private static void print(String title, View root) {
            StringBuilder texts = new StringBuilder();
            collect(root, texts);
            System.out.println("== " + title + texts);
        }

        private static void collect(View view, StringBuilder texts) {
            // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with all
            // of its children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // EditText is a TextView too, so typed text is printed along with labels; empty texts
            // add nothing.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.append("\n   ").append(((TextView) view).getText());
            }
            // Children are visited in index order, depth first, so texts come out in layout order
            // within each group.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
