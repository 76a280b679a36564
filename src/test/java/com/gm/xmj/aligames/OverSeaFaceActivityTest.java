/*
 * Drives OverSeaFaceActivity through its permission flow under Robolectric. At startup it asks for
 * three permissions unless they are already granted, and it reacts to the request result. A tap on
 * the main image lets the user retry. Once all three are granted, it starts OverSeaGameActivity
 * one second later and finishes. The shared helper assertGameOpensAfterOneSecond advances the main
 * looper in two steps to pin that delay.
 */
package com.gm.xmj.aligames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.gm.xmj.aligames.permission.PermissionUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OverSeaFaceActivityTest {
    /**
     * Order matters, because assertArrayEquals compares these against the requested array element
     * by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private static final int G = PackageManager.PERMISSION_GRANTED;

    @Test
    public void deniedShowsToastTapAsksAgainAndGrantOpensTheGame() {
        OverSeaFaceActivity activity = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        assertEquals(PermissionUtils.ResultCode1, asked.requestCode);

        // One denial among the three is enough to show the toast and keep the game closed.
        activity.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[]{G, PackageManager.PERMISSION_DENIED, G});
        assertEquals("请给APP授权，否则功能无法正常使用！", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clearNextStartedActivities();
        // Two seconds is well past the launch delay, so any launch already scheduled would have
        // been started by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.img_main).performClick();
        // A new request object shows that the tap asked again rather than leaving the earlier
        // request in place.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // The first request code is reused here, so the activity must accept the same code on a
        // retry.
        activity.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[]{G, G, G});
        assertGameOpensAfterOneSecond(activity);
    }

    @Test
    public void grantedAlreadyOpensTheGameWithoutAsking() {
        // The permissions are granted before the activity is built, so setup must skip the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        OverSeaFaceActivity activity = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertGameOpensAfterOneSecond(activity);
    }

    @Test
    public void grantedInSettingsAfterADenialOpensTheGameOnTap() {
        OverSeaFaceActivity activity = Robolectric.buildActivity(OverSeaFaceActivity.class).setup().get();
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, PERMISSIONS, new int[]{G, PackageManager.PERMISSION_DENIED, G});
        // Simulates granting in system settings: no new result callback arrives, so the tap itself
        // must check the permissions again and open the game.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.findViewById(R.id.img_main).performClick();
        assertGameOpensAfterOneSecond(activity);
    }

    /**
     * Earlier starts are cleared first. Then 900 ms of looper time shows nothing and the next 100
     * ms shows the game, so the launch fires after more than 900 ms and at most 1000 ms.
     */
    private static void assertGameOpensAfterOneSecond(OverSeaFaceActivity activity) {
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(OverSeaGameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
