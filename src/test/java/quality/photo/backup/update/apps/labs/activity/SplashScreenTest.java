/*
 * Robolectric tests of Splash_Screen's start-up flow: with both storage permissions granted it
 * opens FirstActivity after a delay, and when they are denied it either shows a toast or shows a
 * dialog. The main looper is paused, so idleFor advances the clock and runs the delayed task.
 * onRequestPermissionsResult is called directly, with DENIED results matched by index to STORAGE,
 * to simulate the user's answer.
 */
package quality.photo.backup.update.apps.labs.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import quality.photo.backup.update.apps.labs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The order matters: DENIED holds one result per entry in the same order, as
     * onRequestPermissionsResult pairs them by index.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    /** The start: with both permissions granted the splash opens the home screen after 10 s. */
    @Test
    public void grantedPermissionsLeadToHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(STORAGE);
        Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);

        // Idling 9 s and then 1 s more pins the delay at over 9 s and at most 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Starts FirstActivity from the very intent the splash sent, to prove it opens with that
        // intent.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, home).setup().get();
        assertEquals(first.getString(R.string.app_name),
                ((TextView) first.findViewById(R.id.toolbar_title)).getText().toString());
        System.out.println("Splash_Screen reached " + first.getClass().getSimpleName());
    }

    @Test
    public void leavingSplashEarlyOpensNoHomeScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<Splash_Screen> splash = Robolectric.buildActivity(Splash_Screen.class).setup();
        // Back, then pause, stop and destroy, followed by 15 s of idling well past the delay: no
        // started activity shows that leaving cancels the move to the home screen.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void deniedWithoutRationaleShowsSettingsToast() {
        Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);
        // Without granted permissions, create asks for them.
        assertNotNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(splash).getNextStartedActivity(); // the permission request itself

        // Both permissions are reported denied while the rationale flag is unset, which selects
        // the toast path.
        splash.onRequestPermissionsResult(100, STORAGE, DENIED);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        // Even well past the delay nothing starts and the splash stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void deniedWithRationaleAsksAgainOrCloses() {
        Splash_Screen splash = Robolectric.setupActivity(Splash_Screen.class);
        PackageManager pm = splash.getPackageManager();
        // Setting the rationale for WRITE_EXTERNAL_STORAGE alone is enough to switch the denial to
        // the dialog path.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(splash).getNextStartedActivity(); // the permission request itself

        splash.onRequestPermissionsResult(100, STORAGE, DENIED);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        // The button's action arrives through a posted message, so the looper must idle before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
