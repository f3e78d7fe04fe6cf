/*
 * Covers three entry paths: the news detail screen, the meeting list leading to a downloaded
 * document, and the scheme link screen. Host is a bare BaseActivity that gives MeetingFragment a
 * place to be added. The news test edits OaServer.state() between two screens to change what the
 * second detail request returns. The scheme test first runs with no tasks, then with a main-screen
 * task placed in the ActivityManager shadow, and expects a different outcome each time.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.smtt.sdk.TbsReaderView;
import com.yz.oaserver.OaServer;
import com.yz.yzoa.activity.BaseActivity;
import com.yz.yzoa.activity.JumpFromSchemeActivity;
import com.yz.yzoa.activity.MainActivity;
import com.yz.yzoa.activity.MeetingActivity;
import com.yz.yzoa.activity.NewsDetailActivity;
import com.yz.yzoa.activity.SplashActivity;
import com.yz.yzoa.fragment.MeetingFragment;
import com.yz.yzoa.model.MeetingItemBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Collections;

/** News, meetings and the scheme entry. */
public class NewsMeetingSchemeTest extends AppTestBase {

    /** A screen to hold MeetingFragment, which no tab of the app places. */
    public static class Host extends BaseActivity {
        @Override
        public int getLayoutId() {
            // The splash layout serves only as content. The fragment is added to
            // android.R.id.content, not to a view inside this layout.
            return R.layout.activity_splash;
        }
    }

    @Test
    public void newsItemOpensById() {
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("newsPostId", "N0001")).setup().get();
        CollapsingToolbarLayout toolbar = news.findViewById(R.id.toolbar_layout);
        // String.valueOf turns the title CharSequence into a string, and turns a null title into
        // "null", so the check never throws while waiting.
        waitFor("the news title", () -> "公司召开年中工作会议".equals(String.valueOf(toolbar.getTitle())));
        TextView from = news.findViewById(R.id.news_detail_from_tv);
        assertTrue(from.getText().toString().contains("综合办公室"));
        assertTrue(from.getText().toString().contains("06-10 09:30"));
        TextView body = news.findViewById(R.id.news_detail_body_tv);
        waitFor("the news body", () -> body.getText().toString().contains("公司召开年中工作会议"));

        // an article whose detail comes without a picture list shows its body too
        OaServer.state().getAsJsonObject("news").getAsJsonArray("T1348647909107").get(1).getAsJsonObject().remove("img");
        NewsDetailActivity plain = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("newsPostId", "N0002")).setup().get();
        TextView plainBody = plain.findViewById(R.id.news_detail_body_tv);
        waitFor("the body of the article without pictures", () -> plainBody.getText().toString().contains("机房扩容"));
    }

    @Test
    public void meetingItemOpensItsDocument() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeetingFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.mRecyclerView);
        // Waits until the adapter holds all ten meetings.
        waitFor("the meeting list", () -> list.getAdapter().getItemCount() == 10);
        list.measure(0, 0);
        // Robolectric does not lay out views on its own. Measuring and laying out at 1080 by 1920
        // binds the rows, so findViewHolderForAdapterPosition(0) returns a holder instead of null.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), open.getComponent().getClassName());
        // The item passed on already has its read state set to 1.
        MeetingItemBean bean = (MeetingItemBean) open.getSerializableExtra("meetingItemBean");
        assertEquals("1", bean.getReadState());
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, open).setup().get();
        // The document is expected under the meeting folder of the app's external files directory.
        File saved = new File(meeting.getExternalFilesDir(null), "meeting/示例政务办公平台-用户手册-督办任务v1.0.docx");
        waitFor("the document downloaded", () -> saved.length() > 0);
        // The reader is taken as the first child of rl_content, and its text view as the reader's
        // first child. The casts fail if that structure differs.
        TextView reader = (TextView) ((TbsReaderView) ((ViewGroup) meeting.findViewById(R.id.rl_content)).getChildAt(0)).getChildAt(0);
        waitFor("the document opened in the reader", () -> reader.getText().toString().startsWith(saved.getName()));
    }

    @Test
    public void schemeLinkStartsTheSplashOrBringsTheRunningAppToFront() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yzoa://open"));
        JumpFromSchemeActivity notRunning = Robolectric.buildActivity(JumpFromSchemeActivity.class, link).setup().get();
        // With no running tasks in the ActivityManager shadow, the link starts the splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(notRunning).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notRunning.isFinishing());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(notRunning, MainActivity.class);
        task.topActivity = task.baseActivity;
        ActivityManager am = (ActivityManager) notRunning.getSystemService(Context.ACTIVITY_SERVICE);
        // setTasks makes the ActivityManager report one task whose base and top are both
        // MainActivity.
        shadowOf(am).setTasks(Collections.singletonList(task));
        JumpFromSchemeActivity running = Robolectric.buildActivity(JumpFromSchemeActivity.class, link).setup().get();
        // With that task present, no screen is started and the link screen only finishes.
        assertNull(shadowOf(running).getNextStartedActivity());
        assertTrue(running.isFinishing());
    }
}
