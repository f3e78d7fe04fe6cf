/*
 * Tests the splash screen's agreement flow on a fresh Robolectric app, without the shared test
 * base. The first start shows an agreement dialog with two links to pages on the default server.
 * Agreeing stores the consent and opens login at once. Disagreeing stores the refusal and closes
 * the splash without opening anything. Once consent is stored, a later start skips the dialog and
 * opens login after a one-second delay on the main looper.
 */
package com.yz.yzoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.yz.yzoa.activity.LoginActivity;
import com.yz.yzoa.activity.SplashActivity;
import com.yz.yzoa.activity.WebViewAgreeActivity;
import com.yz.yzoa.dialog.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The app opens at its splash, shows the agreement and hands on to login. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Takes the latest dialog and fails unless it is a showing AgreementDialog whose text contains
     * both agreement strings.
     */
    private static Dialog shownAgreement(SplashActivity splash) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.dialog_content);
        assertTrue(content.getText().toString().contains(splash.getString(R.string.agreement_1)));
        assertTrue(content.getText().toString().contains(splash.getString(R.string.agreement_2)));
        return dialog;
    }

    @Test
    public void agreeStoresItAndOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = shownAgreement(splash);

        dialog.findViewById(R.id.dialog_yes).performClick();

        // The flag is read with default false, so true proves it was stored.
        assertTrue(Hawk.get("agreementAgree", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes as it opens login, so back does not return to it.
        assertTrue(splash.isFinishing());

        // a second start skips the dialog and opens login after a second
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Passes when the latest dialog is still the first one, or when a newer one is not
        // showing. Either way, no second agreement is on screen.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // Login opens only after one second of main-looper time. Without this idle, no activity
        // would have been started yet.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent login = shadowOf(again).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void linksOpenTheAgreementPagesAndDisagreeCloses() {
        // a first start: the pages are the default server's
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = shownAgreement(splash);
        TextView content = dialog.findViewById(R.id.dialog_content);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
        // Exactly two links: index 0 is the service agreement and index 1 is the privacy policy.
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewAgreeActivity.class.getName(), page.getComponent().getClassName());
        // No address has been checked yet, so the page URLs are built on the default server
        // address.
        assertEquals("http://oa.example:8888/app/OAPlus/view/agreement/servicesYozoZhxt.html", page.getStringExtra("url"));
        links[1].onClick(content);
        assertEquals("http://oa.example:8888/app/OAPlus/view/agreement/privacyYozoZhxt.html",
                shadowOf(splash).getNextStartedActivity().getStringExtra("url"));

        dialog.findViewById(R.id.dialog_no).performClick();

        // Read with default true, so false proves the refusal was stored and not just left unset.
        assertFalse(Hawk.get("agreementAgree", true));
        assertTrue(splash.isFinishing());
        // Disagreeing starts nothing: the only activities started were the two agreement pages,
        // and both were already taken above.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
