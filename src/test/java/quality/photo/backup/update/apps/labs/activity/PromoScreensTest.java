package quality.photo.backup.update.apps.labs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;

import quality.photo.backup.update.apps.labs.Activity_Button;
import quality.photo.backup.update.apps.labs.BackupTest;
import quality.photo.backup.update.apps.labs.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {
    /**
     * MARKET and WEB are prefixes that take a package id: WEB + NOTES gives the http store page of
     * the catalogue's Notes Keeper, and MARKET + PKG gives the market uri of this app.
     */
    static final String PKG = "quality.photo.backup.update.apps.labs", NOTES = "com.example.standin.notes",
            MARKET = "market://details?id=", WEB = "http://play.google.com/store/apps/details?id=";

    @Before
    public void setUp() throws Exception {
        standin.StandInServers.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the catalogue request finishes inside create
        // Every test therefore registers, through resolves, each VIEW uri it expects a screen to
        // open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // unresolved intents throw
    }

    /** The grid's items by app name; an item's tap reaches the screen's ItemClickListener. */
    static Map<String, View> grid(Activity a, int id) {
        // Idling first lets posted adapter and layout work run, so that the grid has its children
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, View> items = new HashMap<>();
        ViewGroup g = a.findViewById(id);
        // An empty grid is used as the row itself and yields an empty map, which
        // serverDownOrBadAnswerLeavesNoGrid relies on; otherwise the items are the children of the
        // grid's first child.
        ViewGroup row = g.getChildCount() == 0 ? g : (ViewGroup) g.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++)
            items.put(((TextView) row.getChildAt(i).findViewById(R.id.txtName)).getText().toString(), row.getChildAt(i));
        return items;
    }

    /**
     * Registers one activity, with package and class "store", for ACTION_VIEW on exactly this uri,
     * so starting that intent no longer throws and the package manager reports a handler.
     */
    static void resolves(String uri) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), ri);
    }

    static String next(Activity a) {
        shadowOf(Looper.getMainLooper()).idle(); // dialog buttons act through a posted message
        Intent i = shadowOf(a).getNextStartedActivity();
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getData().toString();
    }

    /**
     * A null active network is what the screens' connectivity checks read as no connection.
     */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void homeShowsOtherAppsAndLeadsOn() {
        // Only the http page resolves, so the dialog's positive button is expected to open WEB +
        // NOTES rather than the market uri.
        resolves(WEB + NOTES); // a browser, but no store app
        FirstActivity a = Robolectric.setupActivity(FirstActivity.class);
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.toolbar_title)).getText());
        Map<String, View> items = grid(a, R.id.start_app_list);
        // A TreeSet sorts the names, which keeps the assertion independent of the grid's order.
        assertEquals("[Flashlight Lite, Notes Keeper, Weather Glance]", new java.util.TreeSet<>(items.keySet()).toString());

        items.get("Notes Keeper").performClick();
        // The home screen shows a support-library AlertDialog, which only ShadowDialog can return;
        // the exit screen uses the framework dialog, read through ShadowAlertDialog.
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to open Notes Keeper in Google Play Store?",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(WEB + NOTES, next(a));

        // Checks that start_lay was laid out with a real height before it is clicked.
        assertTrue(BackupTest.heightInWindow(a, R.id.start_lay) > 0);
        a.findViewById(R.id.start_lay).performClick();
        assertEquals(Activity_Button.class.getName(), next(a));
        resolves(MARKET + PKG);
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_rate)));
        assertEquals(MARKET + PKG, next(a));
        // Back on the home screen opens Exit_Activity instead of just closing.
        a.onBackPressed();
        assertEquals(Exit_Activity.class.getName(), next(a));
    }

    @Test
    public void exitScreenButtonsAndGrid() {
        // Here only the market uri resolves, so the same dialog opens MARKET + NOTES, unlike on
        // the home screen.
        resolves(MARKET + NOTES);
        Exit_Activity e = Robolectric.setupActivity(Exit_Activity.class);
        Map<String, View> items = grid(e, R.id.rvAppList);
        assertEquals(3, items.size());
        items.get("Notes Keeper").performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to open Notes Keeper in Google Play Store?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MARKET + NOTES, next(e));

        // No handler is registered yet for this app's own market uri, so Rate shows a toast; once
        // resolves registers one, the same button opens that uri.
        e.findViewById(R.id.btnRate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        resolves(MARKET + PKG);
        e.findViewById(R.id.btnRate).performClick();
        assertEquals(MARKET + PKG, next(e));
        e.findViewById(R.id.btnPrivacy).performClick();
        assertEquals(PolicyActivity.class.getName(), next(e));
        e.findViewById(R.id.btnNo).performClick();
        assertTrue(e.isFinishing());

        // btnYes calls System.exit(0); this manager turns the exit permission check into an
        // exception, so the test JVM survives, and the finally block restores the previous
        // manager.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
                if (p.getName().startsWith("exitVM")) throw new SecurityException(p.getName());
            }
        });
        try {
            e.findViewById(R.id.btnYes).performClick();
            fail("no System.exit");
        } catch (SecurityException x) {
            // Exit status 0 appears in the permission name as "exitVM.0".
            assertEquals("exitVM.0", x.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
    }

    @Test
    public void policyPageOnlineOrToastOffline() {
        PolicyActivity p = Robolectric.setupActivity(PolicyActivity.class);
        assertEquals("http://www.promo-server.example/catalog/policy/privacy_policy.html",
                shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadedUrl());
        offline();
        Robolectric.setupActivity(PolicyActivity.class);
        assertEquals("Please Check Your Internet Connection...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineHomeHidesGridAndExitAlerts() {
        offline();
        // Replaces setUp's inline executor with one that fails the test, which proves that no
        // request runs while offline.
        ShadowPausedAsyncTask.overrideExecutor(r -> fail("request made offline"));
        FirstActivity a = Robolectric.setupActivity(FirstActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.link_layout).getVisibility());
        Robolectric.setupActivity(Exit_Activity.class);
        assertEquals("Please Connect Internet !!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void serverDownOrBadAnswerLeavesNoGrid() {
        for (String url : new String[]{"http://127.0.0.1:9/", "http://www.promo-server.example/catalog/policy/privacy_policy.html"}) {
            for (Class<? extends Activity> c : new Class[]{FirstActivity.class, Exit_Activity.class}) {
                ActivityController<? extends Activity> ac = Robolectric.buildActivity(c);
                // The private url field is set before setup, so the request that runs during
                // create goes to the failing address.
                ReflectionHelpers.setField(ac.get(), "url", url);
                Activity a = ac.setup().get();
                // The url is the assertion message, which names the failing case; each screen
                // keeps its grid under a different id.
                assertTrue(url, grid(a, c == FirstActivity.class ? R.id.start_app_list : R.id.rvAppList).isEmpty());
            }
        }
    }
}
