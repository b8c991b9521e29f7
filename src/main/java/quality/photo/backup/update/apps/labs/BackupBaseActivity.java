/*
 * Serves as the abstract base for activities that handle backed-up APKs: it resolves a shared
 * backup folder and lists the .apk files directly inside it. The folder and its name live in
 * static fields shared by every subclass, so one of the three setters must run before
 * listApkFiles. All three setters read the "path" preference and differ only in parameter type.
 * Subclasses supply onClick, since the class implements View.OnClickListener without defining it.
 */
package quality.photo.backup.update.apps.labs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

import quality.photo.backup.update.apps.labs.utils.SettingsHelper;

public abstract class BackupBaseActivity extends Activity implements View.OnClickListener {
    protected static String userAppsAction = "USER_APPS_ACTION";
    protected static String archiveAction = "ARCHIVE_ACTION";
    protected static String defaultFrom = "DEFAULT_FROM";
    public static String backupDirectory;
    private static SettingsHelper preferences;
    public static String folderName;


    /**
     * Uses the "path" preference as the folder under external storage, or
     * "Application_Backup_Update" when the preference is null or empty. For example, path "MyApks"
     * gives <external storage>/MyApks.
     */
    public static void setBackupDirectory(Context context) {
        preferences = SettingsHelper.getInstance(context);
        String settingsFolderName = preferences.getPreference("path");
        if (settingsFolderName != null && !settingsFolderName.equals("")) {
            folderName = settingsFolderName;
            backupDirectory = Environment.getExternalStorageDirectory().toString() + "/" + folderName;
        } else {
            folderName = "Application_Backup_Update";
            backupDirectory = Environment.getExternalStorageDirectory().toString() + "/" + folderName;
        }


    }

    /**
     * Resolves the folder the same way as setBackupDirectory, overwriting the same static fields.
     */
    public static void setBackupDirectoryFromList(AllAppListBackupActivity context) {
        preferences = SettingsHelper.getInstance(context);
        String settingsFolderName = preferences.getPreference("path");
        if (settingsFolderName != null && !settingsFolderName.equals("")) {
            folderName = settingsFolderName;
            backupDirectory = Environment.getExternalStorageDirectory().toString() + "/" + folderName;
        } else {
            folderName = "Application_Backup_Update";
            backupDirectory = Environment.getExternalStorageDirectory().toString() + "/" + folderName;
        }


    }

    /**
     * Resolves the folder the same way again; since the fields are static, the last setter called
     * wins.
     */
    public static void setBackupDirectoryFromAll(AllAppsListActivity context) {
        preferences = SettingsHelper.getInstance(context);
        String settingsFolderName = preferences.getPreference("path");
        if (settingsFolderName != null && !settingsFolderName.equals("")) {
            folderName = settingsFolderName;
            backupDirectory = Environment.getExternalStorageDirectory().toString() + "/" + folderName;
        } else {
            folderName = "Application_Backup_Update";
            backupDirectory = Environment.getExternalStorageDirectory().toString() + "/" + folderName;
        }


    }

    /**
     * Lists files with the apk extension directly in backupDirectory, without descending into
     * subfolders. Any exception is printed and an empty list is returned; that includes a null
     * backupDirectory when no setter has run.
     */
    protected Collection<File> listApkFiles() {
        String[] EXTENSIONS = new String[]{
                "apk"
        };
        Collection<File> files=new ArrayList<>();
        try {
            files = FileUtils.listFiles(
                    new File(backupDirectory),
                    EXTENSIONS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
