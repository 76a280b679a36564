/*
 * Checks PrivacyActivity, the consent screen. Its text carries two clickable titles that open
 * GMWebviewActivity pages. Agreeing stores a flag in shared preferences and opens the game once.
 * Back does nothing, and refusing ends the process. Each test starts from
 * AppTestSupport.newProcess before building the activity.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private PrivacyActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    @Test
    public void linksCoverTheTwoTitlesAndOpenTheirPages() {
        TextView content = activity.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The spans are taken in text order: the first link is expected at offset 51 and the
        // second at 58.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] urls = {"https://www.studio.example/terms.html", "https://www.studio.example/privacy.html"};
        for (int i = 0; i < 2; i++) {
            int start = text.getSpanStart(links[i]);
            assertEquals(i == 0 ? 51 : 58, start);
            // Each span covers exactly the bracketed title, with the brackets included.
            assertEquals(i == 0 ? "《用户协议》" : "《隐私政策》", text.subSequence(start, text.getSpanEnd(links[i])).toString());
            // The click is made on the same TextView that holds the spans, and the page it opens
            // is read from the shadow.
            links[i].onClick(content);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(GMWebviewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(urls[i], opened.getStringExtra("url"));
        }
    }

    @Test
    public void agreeStoresConsentAndOpensTheGameOnce() {
        activity.findViewById(R.id.yyb_privacy_agree).performClick();
        // The flag is read back under the preferences file name and key that the activity writes.
        assertTrue(activity.getSharedPreferences("guaimao_sharepreference", Context.MODE_PRIVATE)
                .getBoolean("aligames_qmxb_agreed_privacy", false));
        assertEquals(OverSeaGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        activity.findViewById(R.id.yyb_privacy_agree).performClick();
        // A second press right away must not start another game activity.
        assertNull("a second tap within 2 s is ignored", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backStaysAndRefuseEndsTheProcess() {
        // Back is swallowed, so the screen stays until the user agrees or refuses.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // ExitTrap turns the process exit into an Exit exception, so the test survives and can
        // inspect the activity. The finally removes it for the tests that follow.
        System.setSecurityManager(new AppTestSupport.ExitTrap());
        try {
            activity.findViewById(R.id.yyb_privacy_refuse).performClick();
            fail("refuse must end the process");
        } catch (AppTestSupport.ExitTrap.Exit expected) {
            assertTrue(activity.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
