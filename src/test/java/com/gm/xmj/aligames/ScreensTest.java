/*
 * Checks two screens. GMWebviewActivity loads its url extra with JavaScript enabled.
 * SDKSplashDialog shows an orientation-specific image for about three seconds and then closes. The
 * landscape test runs with the land resource qualifier, so the same assertSplash helper sees the
 * other drawable.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.widget.ImageView;

import com.gm88.thirdskeleton.SDKSplashDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void inAppPageLoadsTheUrlExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMWebviewActivity.class)
                .putExtra("url", "https://www.studio.example/terms.html");
        GMWebviewActivity activity = Robolectric.buildActivity(GMWebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview_wv);
        assertEquals("https://www.studio.example/terms.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void splashShowsThePortraitImageForThreeSeconds() throws Exception {
        assertSplash(R.drawable.splash_portrait);
    }

    @Test
    @Config(qualifiers = "land")
    public void splashShowsTheLandscapeImageInLandscape() throws Exception {
        assertSplash(R.drawable.splash_landscape);
    }

    private void assertSplash(int image) throws Exception {
        PrivacyActivity host = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // PrivacyActivity serves here only as a host window for the dialog.
        SDKSplashDialog splash = new SDKSplashDialog(host);
        splash.start();
        assertTrue(splash.isShowing());
        ImageView view = splash.findViewById(R.id.sdk_imageView);
        // The image is identified by the resource id its drawable was created from.
        assertEquals(image, shadowOf(view.getDrawable()).getCreatedFromResId());
        // The splash runs on real time, so the test sleeps 2.5 s and checks the splash is still
        // shown. It then waits until the splash closes.
        Thread.sleep(2500);
        AppTestSupport.waitFor(() -> true);
        assertTrue("still shown before 3 s", splash.isShowing());
        AppTestSupport.waitFor(() -> !splash.isShowing());
        assertFalse(splash.isShowing());
    }
}
