/*
 * Robolectric tests for the main menu, the update list and the app details screen. Fake apps are
 * installed with a 1536-byte APK dated 15 March 2021, so the details screen shows fixed date and
 * size text. The details screen's store version lookups are answered by the servers that
 * StandInServers starts once for the class. Helpers poll the main looper for asynchronous results,
 * build every adapter row including unseen ones, and pop started intents.
 */
package quality.photo.backup.update.apps.labs;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import quality.photo.backup.update.apps.labs.utils.PrefsManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, the update list and app details against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @BeforeClass
    public static void servers() throws Exception {
        // Must run before any details screen is built, or the screen's version lookup gets no
        // answer.
        standin.StandInServers.start();
    }

    private static PackageManager pm() {
        return RuntimeEnvironment.getApplication().getPackageManager();
    }

    /** Installs a fake app whose APK is a 1536-byte file dated 15/03/2021. */
    private static void install(String pkg, String label, String version, int flags, String... perms) throws Exception {
        // The APK lives in the cache dir, and its size and date feed the details screen's size and
        // installation date.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[1536]);
        }
        // GregorianCalendar months count from zero, so 2 is March and the details screen later
        // shows 15/03/2021.
        apk.setLastModified(new GregorianCalendar(2021, 2, 15, 12, 0).getTimeInMillis());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = version;
        pi.requestedPermissions = perms;
        ApplicationInfo ai = pi.applicationInfo = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        shadowOf(pm()).installPackage(pi);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Bounded poll of about 15 seconds that idles the main looper between checks and fails the
        // test if the condition never holds.
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    private static Intent next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the work the button posts, such as starting an activity, before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainMenuOpensEachScreen() {
        Activity_Button menu = Robolectric.setupActivity(Activity_Button.class);
        PrefsManager prefs = new PrefsManager(menu);
        prefs.setScanPrompt(true);
        // With the scan prompt on and a network present, the tap starts the update list for result
        // 73 with the "_data" extra and turns the prompt off.
        menu.findViewById(R.id.app_update_list).performClick();
        Intent update = next(menu);
        assertEquals(UpdateForDownLoadedApp.class.getName(), update.getComponent().getClassName());
        assertEquals("Update Found", update.getStringExtra("_data"));
        assertEquals(73, shadowOf(menu).getNextStartedActivityForResult().requestCode);
        assertFalse(prefs.getScanPrompt());

        prefs.setScanPrompt(true);
        // With no active network, the tap starts nothing but still turns the prompt off.
        shadowOf((ConnectivityManager) menu.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu.findViewById(R.id.app_update_list).performClick();
        assertNull(next(menu));
        assertFalse(prefs.getScanPrompt());

        menu.findViewById(R.id.system_phone_detail).performClick();
        // The phone detail button asks first, and only the positive button opens device info
        // settings.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, next(menu).getAction());
        menu.findViewById(R.id.app_backup).performClick();
        assertEquals(AppBackupActivity.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.app_backup_list).performClick();
        assertEquals(AllAppListBackupActivity.class.getName(), next(menu).getComponent().getClassName());
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.arrow).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void updateListShowsUserAppsSearchesAndOpensDetails() throws Exception {
        install("com.t.camplus", "Camera Plus", "1.2", 0);
        install("com.t.calc", "calculator", "3.0", 0);
        install("com.t.pocket", "Pocket Cam", "0.9", 0);
        // The system-flagged camera app is left out, while the app under test is listed, which
        // gives four rows.
        install("com.t.syscam", "Camera System", "9", ApplicationInfo.FLAG_SYSTEM);
        UpdateForDownLoadedApp screen = Robolectric.buildActivity(UpdateForDownLoadedApp.class,
                new Intent().putExtra("_data", "Update Found")).setup().get();
        final ListView list = screen.findViewById(R.id.updateList);
        List<String> labels = rows(list, R.id.listViewAppDisplay);
        labels.sort(null);
        // Sorting makes the check independent of the adapter's order. Plain String order puts
        // capitals first, so calculator comes last.
        assertEquals(Arrays.asList(screen.getString(R.string.app_name), "Camera Plus", "Pocket Cam", "calculator"), labels);
        int cam = rows(list, R.id.listViewAppDisplay).indexOf("Camera Plus");
        // In each row, the field with id listViewApkSize shows the package name and the date field
        // shows the version name. The button reads Check Update, although the extra passed was
        // Update Found.
        assertEquals("com.t.camplus", rows(list, R.id.listViewApkSize).get(cam));
        assertEquals("1.2", rows(list, R.id.listViewInstallationDate).get(cam));
        assertEquals("Check Update", rows(list, R.id.listViewClickUpdate).get(cam));

        EditText search = screen.findViewById(R.id.searchApps);
        // Worked: ca keeps Camera Plus and calculator but not Pocket Cam, so the filter matches
        // the start of a label regardless of case. The result arrives asynchronously.
        search.setText("ca");
        waitFor(() -> list.getAdapter().getCount() == 2);
        labels = rows(list, R.id.listViewAppDisplay);
        labels.sort(null);
        assertEquals(Arrays.asList("Camera Plus", "calculator"), labels);
        search.setText("cax");
        // cax matches nothing and leaves the adapter empty.
        waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 4);

        // Tapping either the whole row or its button opens the details screen for result 74, with
        // the package name under PackageName.
        for (int id : new int[]{R.id.holeLayoutClick, R.id.listViewClickUpdate}) {
            int i = rows(list, R.id.listViewAppDisplay).indexOf("Pocket Cam");
            list.getAdapter().getView(i, null, list).findViewById(id).performClick();
            IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(AppDetails_Activity.class.getName(), details.intent.getComponent().getClassName());
            assertEquals("com.t.pocket", details.intent.getStringExtra("PackageName"));
            assertEquals(74, details.requestCode);
        }
    }

    private static AppDetails_Activity details(String pkg) throws Exception {
        final AppDetails_Activity d = Robolectric.buildActivity(AppDetails_Activity.class,
                new Intent().putExtra("PackageName", pkg)).setup().get();
        final TextView button = d.findViewById(R.id.updateLunchButton);
        final ListView perms = d.findViewById(R.id.listViewPerimssion);
        // The screen is ready once the permission list has an adapter and the button no longer
        // shows the loading text.
        waitFor(() -> perms.getAdapter() != null
                && !button.getText().toString().equals(d.getString(R.string.loading_text)));
        return d;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowAppAndOfferStoreUpdate() throws Exception {
        String[] groups = {"android.permission-group.CAMERA", "android.permission-group.MICROPHONE"};
        for (int i = 0; i < 3; i++) {
            PermissionInfo p = new PermissionInfo();
            p.name = "t.perm" + i;
            // i/2 puts t.perm0 and t.perm1 in CAMERA and t.perm2 in MICROPHONE.
            p.group = groups[i / 2];
            shadowOf(pm()).addPermissionInfo(p);
        }
        for (String g : groups) {
            PermissionGroupInfo gi = new PermissionGroupInfo();
            gi.name = g;
            // Dropping the 25 characters of android.permission-group. leaves the labels CAMERA and
            // MICROPHONE.
            gi.nonLocalizedLabel = g.substring(25);
            shadowOf(pm()).addPermissionGroupInfo(gi);
        }
        // t.unknown has no PermissionInfo, so it adds no group.
        install("com.example.standin.weather", "Weather", "4.9", 0, "t.perm0", "t.perm2", "t.perm1", "t.unknown");
        ComponentName main = new ComponentName("com.example.standin.weather", "com.example.standin.weather.Main");
        shadowOf(pm()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm()).addIntentFilterForActivity(main, launcher);

        AppDetails_Activity d = details("com.example.standin.weather");
        assertNotNull(((android.widget.ImageView) d.findViewById(R.id.appImageIcon1)).getDrawable());
        assertEquals("Weather", text(d, R.id.appName));
        assertEquals("4.9", text(d, R.id.appCurrentVersion));
        assertEquals("15/03/2021", text(d, R.id.installationDate));
        // 1536 bytes divided by 1024 prints as 1.5 KB.
        assertEquals("1.5 KB", text(d, R.id.apksize));
        ListView perms = d.findViewById(R.id.listViewPerimssion);
        // Worked: the requested order perm0, perm2, perm1 maps to CAMERA, MICROPHONE, CAMERA. Each
        // group appears once, in first-seen order, and rows show the full group name rather than
        // the label.
        assertEquals(Arrays.asList(groups), rows(perms, R.id.ExpandableListView));
        // The header toggles the permission list between shown and gone.
        d.findViewById(R.id.relativeLayout).performClick();
        assertEquals(View.VISIBLE, perms.getVisibility());
        d.findViewById(R.id.relativeLayout).performClick();
        assertEquals(View.GONE, perms.getVisibility());

        d.findViewById(R.id.buttonLaunch).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The launcher filter lets the launch button resolve Main and start it once confirmed.
        assertEquals(main, next(d).getComponent());

        // The store reports 5.0 against the installed 4.9, so the button offers an update. Once
        // confirmed, it opens the market details page for the package.
        assertEquals("5.0", text(d, R.id.textStatus));
        assertEquals("Check Update", text(d, R.id.updateLunchButton));
        d.findViewById(R.id.updateLunchButton).performClick();
        assertEquals("Update Application", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent store = next(d);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.standin.weather", store.getDataString());

        ActionBar bar = d.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The up arrow finishes the screen.
        shadowOf(d).clickMenuItem(android.R.id.home);
        assertTrue(d.isFinishing());
    }

    /** Matching store version, a package the store does not know, no launcher entry, back key. */
    @Test
    public void detailsStoreBranchesLaunchWithoutEntryAndBack() throws Exception {
        install("com.example.standin.notes", "Notes", "2.3.1", 0);
        AppDetails_Activity d = details("com.example.standin.notes");
        // The store version equals the installed 2.3.1, so the button shows buttonUpdatechange and
        // ignores taps.
        assertEquals(d.getString(R.string.buttonUpdatechange), text(d, R.id.updateLunchButton));
        assertFalse(d.findViewById(R.id.updateLunchButton).isClickable());
        assertEquals("2.3.1", text(d, R.id.textStatus));
        d.findViewById(R.id.buttonLaunch).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // With no launcher entry, confirming closes the dialog and starts nothing.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(next(d));
        d.onBackPressed();
        assertTrue(d.isFinishing());

        install("com.t.unlisted", "Unlisted", "1.0", 0);
        d = details("com.t.unlisted");
        // A package the store does not know gets findversion as its status, and the button stays
        // unclickable.
        assertEquals(d.getString(R.string.findversion), text(d, R.id.textStatus));
        assertFalse(d.findViewById(R.id.updateLunchButton).isClickable());
    }

    @Test
    public void formatFileSizeUnits() {
        assertEquals("0", AppDetails_Activity.formatFileSize(0));
        // Bytes below 1024 print as an integer with B. At 1024 the unit becomes KB with no
        // decimals for a whole number, and 1572864 prints as 1.5 MB. Zero prints as a bare 0.
        assertEquals("1,023 B", AppDetails_Activity.formatFileSize(1023));
        assertEquals("1 KB", AppDetails_Activity.formatFileSize(1024));
        assertEquals("1.5 MB", AppDetails_Activity.formatFileSize(1572864));
    }
}
