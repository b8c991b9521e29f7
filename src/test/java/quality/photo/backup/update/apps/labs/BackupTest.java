/*
 * Robolectric tests for the backup flow. The user-app tab lists, searches, checks and archives
 * installed apps into Application_Backup_Update on external storage. The archive screen lists,
 * installs and deletes those archives. Helpers install fake packages backed by real APKs built
 * with aapt. They also poll the main looper until an asynchronous result appears, and lay views
 * out at fixed sizes so that list rows exist to be read.
 */
package quality.photo.backup.update.apps.labs;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /** A real APK, made by aapt from a bare manifest. */
    static File apk(String pkg, String ver) throws Exception {
        // The manifest sits alone in a new temp directory and the APK is written beside it, so
        // each call returns a distinct file.
        File m = new File(Files.createTempDirectory("apk").toFile(), "AndroidManifest.xml"), out = new File(m.getParent(), "a.apk");
        Files.writeString(m.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\" android:versionName=\"" + ver + "\"/>");
        // aapt compiles the manifest against the framework resources at that path. waitFor blocks
        // until aapt exits, and any nonzero exit fails the test.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", m.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start().waitFor());
        return out;
    }

    static void install(String pkg, String ver, String label, int flags) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = ver;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = flags;
        // Both source paths point at the built APK, so a backup copies real bytes that can later
        // be compared byte for byte.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk(pkg, ver).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    static File backupDir() {
        return new File(Environment.getExternalStorageDirectory(), "Application_Backup_Update");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, for about 15 seconds in all. Each pass drains queued
        // main-thread work so posted results land. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void layout(View v) {
        // 4000 px of height leaves room for every row, so the list creates a child view for each
        // item.
        v.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    /** The height of a view once the window is laid out at a phone's 720x1280 px. */
    public static int heightInWindow(android.app.Activity a, int id) {
        View decor = a.getWindow().getDecorView();
        decor.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(1280, EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return a.findViewById(id).getHeight();
    }

    /** "title version size archived[x if checked];" for each laid-out row. */
    static String rows(ListView list) {
        // Only child views created by layout are read, so the list must be laid out first.
        layout(list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            for (int id : new int[]{R.id.appTitle, R.id.appVersion, R.id.appSize, R.id.appArchived})
                s.append(((TextView) r.findViewById(id)).getText()).append(id == R.id.appArchived ? "" : " ");
            s.append(((CheckBox) r.findViewById(R.id.appChecked)).isChecked() ? "[x];" : ";");
        }
        return s.toString();
    }

    @Test
    public void backupTabListsChecksSearchesAndBacksUpApps() throws Exception {
        // Sys carries FLAG_SYSTEM and must not appear. Beta is installed before Alpha, yet the
        // expected rows below are in label order.
        install("com.a", "1.0", "Beta", 0);
        install("com.b", "2.0", "Alpha", 0);
        install("com.s", "1", "Sys", ApplicationInfo.FLAG_SYSTEM);
        File dir = backupDir();
        dir.mkdirs();
        Files.copy(apk("com.a", "0.9").toPath(), new File(dir, "com.a.0.9.apk").toPath()); // older version: not archived
        Files.copy(apk("com.b", "2.0").toPath(), new File(dir, "com.b.2.0.apk").toPath()); // current version: archived
        Files.write(new File(dir, "com.c.1.apk").toPath(), new byte[]{1}); // a truncated copy: skipped

        // Robolectric's TabHost shadow keeps the tab spec instead of starting the tab's activity
        TabHost host = Robolectric.setupActivity(AppBackupActivity.class).getTabHost();
        assertEquals("User Apps", ((TextView) host.getChildAt(0)).getText().toString());
        Intent tab = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
        AllAppsListActivity a = Robolectric.buildActivity(AllAppsListActivity.class, tab).setup().get();
        ListView list = a.findViewById(R.id.appList);
        // The list's adapter is set only once loading ends, so the test polls for it.
        await(() -> list.getAdapter() != null);
        assertTrue(heightInWindow(a, R.id.appList) > 0);
        String v = a.getString(R.string.app_version); // the third row is the app under test itself
        // Alpha 2.0 shows Archived because com.b.2.0.apk matches its version. Beta 1.0 does not,
        // because only its 0.9 copy exists. Sizes print as KB with one decimal.
        assertTrue(rows(list), rows(list).matches("Alpha " + v + "2.0 \\d+\\.\\dKB Archived;App Backup & Update .*;Beta " + v + "1.0 \\d+\\.\\dKB ;"));

        ImageView backup = a.findViewById(R.id.backup_btn), search = a.findViewById(R.id.searchView);
        search.performClick();
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.editsearch);
        // The search matches package names as well as labels and ignores case: COM.A keeps only
        // Beta, whose package is com.a.
        edit.setText("COM.A");
        assertTrue(rows(list), rows(list).matches("Beta[^;]*;"));
        edit.setText("alp");
        assertTrue(rows(list), rows(list).matches("Alpha[^;]*;"));
        edit.setText("");
        // Clearing the text brings back all three rows.
        assertEquals(3, rows(list).split(";").length);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogBack).performClick();

        int shown = ShadowDialog.getShownDialogs().size();
        backup.performClick(); // nothing checked: nothing happens
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // No .images folder means no backup started.
        assertFalse(new File(dir, ".images").exists());
        CheckBox all = a.findViewById(R.id.appAllChecked);
        all.performClick();
        // Splitting on [x] gives four pieces, so all three rows are checked.
        assertEquals(4, rows(list).split("\\[x]").length);
        all.performClick();
        assertFalse(rows(list).contains("[x]"));

        // Alpha, checked, bound again onto a recycled row whose box is unchecked, is still selected once
        ((CheckBox) list.getChildAt(0).findViewById(R.id.appChecked)).performClick();
        list.getAdapter().getView(0, View.inflate(a, R.layout.app, null), list);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.appChecked)).performClick();
        // The plain icon shows the selection is empty again. A duplicate entry for Alpha would
        // have kept the pressed icon after a single uncheck.
        assertEquals(R.drawable.ic_start_backup, shadowOf(backup.getDrawable()).getCreatedFromResId());

        StringBuilder s = new StringBuilder();
        // Rows 0 and 2 are Alpha and Beta. While at least one app is checked, the icon stays
        // pressed (P) and the search icon is gone (g). Only the fourth click leaves nothing
        // checked, which gives the plain icon with search visible.
        for (int row : new int[]{0, 2, 0, 2, 0, 2}) { // check Alpha, Beta; uncheck both; check both
            ((CheckBox) list.getChildAt(row).findViewById(R.id.appChecked)).performClick();
            int img = shadowOf(backup.getDrawable()).getCreatedFromResId();
            s.append(img == R.drawable.ic_start_backup_press ? "P" : img == R.drawable.ic_start_backup ? "-" : "?")
                    .append(search.getVisibility() == View.GONE ? "g " : "v ");
        }
        assertEquals("Pg Pg Pg -v Pg Pg ", s.toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        backup.performClick();
        assertEquals(a.getString(R.string.not_available_storage), ShadowToast.getTextOfLatestToast());
        // With storage unmounted, the backup only shows the toast. The folder still holds just the
        // three files placed above.
        assertEquals(3, dir.list().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shown = ShadowDialog.getShownDialogs().size();
        backup.performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the reload's loading dialog
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size()); // progress, then one reload
        // After the reload, both apps show as Archived.
        assertTrue(rows(list), rows(list).matches("Alpha[^;]*Archived;App[^;]*;Beta[^;]*Archived;"));
        // Icons are saved as PNGs named package.version(label).png under .images.
        for (String f : new String[]{".images/com.a.1.0(Beta).png", ".images/com.b.2.0(Alpha).png"})
            assertNotNull(f, ImageIO.read(new File(dir, f)));
        // The archive is named package.version.apk and matches the installed APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(a.getPackageManager().getApplicationInfo("com.a", 0).sourceDir).toPath()),
                Files.readAllBytes(new File(dir, "com.a.1.0.apk").toPath()));
        // Alpha's archive, already present before the backup, is still a non-empty file.
        assertTrue(new File(dir, "com.b.2.0.apk").length() > 0);

        RecyclerView rv = Robolectric.setupActivity(AllAppListBackupActivity.class).findViewById(R.id.rv_mycreation);
        // The archive screen titles each row with the label plus .apk, and lists only archives
        // that have a saved icon. The 0.9 copy and com.c.1.apk have no icon and are left out.
        assertEquals("Beta.apk Alpha.apk", title(rv, 0) + " " + title(rv, 1));
    }

    static View row(RecyclerView rv, int i) {
        // Laying out first makes the RecyclerView bind its rows before a child is read.
        layout(rv);
        return rv.getChildAt(i);
    }

    static String title(RecyclerView rv, int i) {
        return ((TextView) row(rv, i).findViewById(R.id.iv_creationimage)).getText().toString();
    }

    static String icon(RecyclerView rv, int i) {
        Drawable d = ((ImageView) row(rv, i).findViewById(R.id.image1)).getDrawable();
        // Returns null until the icon has loaded, which lets await poll for it.
        return d == null ? null : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
    }

    @Test
    public void backupListInstallsAndDeletesArchives() throws Exception {
        Robolectric.setupActivity(AllAppListBackupActivity.class);
        // With no backup folder yet, the screen reports that there are no archives.
        assertEquals("No Archive File Found.", ShadowToast.getTextOfLatestToast());
        File dir = backupDir();
        new File(dir, ".images").mkdirs();
        ImageIO.write(new BufferedImage(10, 20, 1), "png", new File(dir, ".images/com.x.1(Xed).png")); // tall
        ImageIO.write(new BufferedImage(20, 10, 1), "png", new File(dir, ".images/com.y.2(Why).png")); // wide
        for (String f : new String[]{"com.x.1.apk", "com.y.2.apk", "com.z.3.apk"}) // com.z has no icon
            Files.write(new File(dir, f).toPath(), new byte[]{1});

        AllAppListBackupActivity b = Robolectric.setupActivity(AllAppListBackupActivity.class);
        assertEquals(dir.getPath(), ((TextView) b.findViewById(R.id.appAllTitle)).getText().toString());
        RecyclerView rv = b.findViewById(R.id.rv_mycreation);
        assertTrue(heightInWindow(b, R.id.rv_mycreation) > 0);
        // Three APKs exist, but com.z has no icon, so there are two rows.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Xed.apk Why.apk", title(rv, 0) + " " + title(rv, 1));
        // Icons load asynchronously. Worked: the 10x20 image, fitted into 48x48 with its shape
        // kept, grows by a factor of 2.4 to 24x48.
        await(() -> icon(rv, 0) != null && icon(rv, 1) != null);
        assertEquals("24x48 48x24", icon(rv, 0) + " " + icon(rv, 1)); // each fitted into 48x48

        row(rv, 0).findViewById(R.id.iv_creationimage).performClick();
        Intent install = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent exposes the archive through the app's FileProvider under the backup
        // path and grants the installer read access.
        assertEquals("content://quality.photo.backup.update.apps.labs.fileprovider/backup/Application_Backup_Update/com.x.1.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Cancel comes first, so the file and row stay. Then confirm: the file is deleted and Why
        // moves up to row 0, leaving one row.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            row(rv, 0).findViewById(R.id.ll_delete).performClick();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Confirm Delete...", shadowOf(d).getTitle().toString());
            d.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            boolean no = button == AlertDialog.BUTTON_NEGATIVE;
            assertEquals(no, new File(dir, "com.x.1.apk").exists());
            assertEquals(no ? "Xed.apk" : "Why.apk", title(rv, 0));
            assertEquals(no ? 2 : 1, rv.getChildCount());
        }
        // Deleting one archive leaves the others on disk.
        assertTrue(new File(dir, "com.y.2.apk").exists());
    }
}
