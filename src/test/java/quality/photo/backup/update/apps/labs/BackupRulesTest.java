/*
 * Robolectric tests for three app-wide rules. AppInfo's size text switches from KB to MB at 1 MiB.
 * BackupBaseActivity's backup folder follows the "path" preference under external storage, or
 * falls back to Application_Backup_Update. PrefsManager keeps the scan prompt flag and the update
 * list across instances.
 */
package quality.photo.backup.update.apps.labs;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import quality.photo.backup.update.apps.labs.utils.AppInfo;
import quality.photo.backup.update.apps.labs.utils.PrefsManager;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {
    @Test
    public void formattedSizeIsKbBelowOneMibAndMbFromIt() {
        StringBuilder s = new StringBuilder();
        // Worked: 1126/1024 is 1.0996, shown as 1.1KB. 1048575 bytes is one short of 1 MiB, so it
        // stays in KB and rounds up to 1024.0KB, while 1048576 gives 1.0MB.
        for (long size : new long[]{0, 1126, 1536, 1048575, 1048576, 1572864}) {
            AppInfo app = new AppInfo();
            app.setSize(size);
            s.append(app.getFormattedSize()).append(' ');
        }
        assertEquals("0.0KB 1.1KB 1.5KB 1024.0KB 1.0MB 1.5MB ", s.toString());
    }

    @Test
    public void backupFolderIsPathPreferenceOrDefault() {
        Application app = RuntimeEnvironment.getApplication();
        String ext = Environment.getExternalStorageDirectory() + "/";
        BackupBaseActivity.setBackupDirectory(app);
        assertEquals(ext + "Application_Backup_Update", BackupBaseActivity.backupDirectory);

        // The preference file is named by the app_name string. backupDirectory is a static field,
        // so setBackupDirectory must run again to pick up the new value.
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("path", "Mine").commit();
        BackupBaseActivity.setBackupDirectory(app);
        assertEquals(ext + "Mine", BackupBaseActivity.backupDirectory);
        BackupBaseActivity.backupDirectory = null; // both backup screens apply the rule themselves
        Robolectric.buildActivity(AllAppsListActivity.class).create();
        assertEquals(ext + "Mine", BackupBaseActivity.backupDirectory);
        // The backup list screen shows the chosen folder's full path as its title.
        AllAppListBackupActivity list = Robolectric.setupActivity(AllAppListBackupActivity.class);
        assertEquals(ext + "Mine", ((TextView) list.findViewById(R.id.appAllTitle)).getText().toString());

        // An empty path counts as unset and falls back to the default folder.
        app.getSharedPreferences(app.getString(R.string.app_name), 0).edit().putString("path", "").commit();
        BackupBaseActivity.setBackupDirectory(app);
        assertEquals(ext + "Application_Backup_Update", BackupBaseActivity.backupDirectory);
    }

    @Test
    public void prefsManagerKeepsScanPromptAndUpdateList() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager prefs = new PrefsManager(app);
        // A fresh install has the scan prompt off. Each new PrefsManager reads the stored values
        // back.
        assertFalse(prefs.getScanPrompt());
        prefs.setScanPrompt(true);
        prefs.setUpdateList(new ArrayList<>(Arrays.asList("a", "b", "c")));
        assertTrue(new PrefsManager(app).getScanPrompt());
        assertEquals(Arrays.asList("a", "b", "c"), new PrefsManager(app).getUpdateList());
        prefs.setUpdateList(new ArrayList<>(Arrays.asList("x"))); // the older b and c stay stored but hidden
        assertEquals(Arrays.asList("x"), new PrefsManager(app).getUpdateList());
    }
}
