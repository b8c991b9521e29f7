/*
 * Lists the device's non-system apps with their icons, lets the user check some or all of them,
 * and copies the checked APKs into backupDirectory on a background task. Each load runs
 * LoadAppsTask with package+version keys read from APKs already in the backup folder, so apps with
 * a matching backup come back marked selected. After a backup, BackupTask broadcasts
 * userAppsAction with from="copy", which this activity's own receiver catches to reload the list.
 * allApps is the shared list read by filtering, select-all and backup, while the search dialog
 * swaps in an adapter over filteredApps. Banner and interstitial ads load on create, and
 * dismissing the interstitial shown on back finishes the activity.
 */
package quality.photo.backup.update.apps.labs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

import quality.photo.backup.update.apps.labs.adapter.AppListAdapter;
import quality.photo.backup.update.apps.labs.utils.AppInfo;

public class AllAppsListActivity extends BackupBaseActivity {

    /**
     * Replaced with an empty list whenever a LoadAppsTask is constructed and refilled in
     * showAppList, so it is empty while a load is running.
     */
    private List<AppInfo> allApps = null;
    /**
     * Subset of allApps shown while searching, rebuilt from scratch on every filterApps call.
     */
    private List<AppInfo> filteredApps = null;
    private AppListAdapter appAdapter = null;
    private CheckBox selectAllCheckBox = null;
    private InterstitialAd interstitialAd;
    /**
     * Select-all toggle state: "0" means the next click hides search and shows the pressed backup
     * icon, "1" means it restores them; it flips only when allApps has entries.
     */
    String checkState = "0";
    private boolean restoreDeleted = false;
    public static ImageView backupButton;
    public static ImageView searchButton;
    Boolean allChecked;
    ImageView backButton;
    EditText searchEdit;
    ImageView dialogBackButton;
    /**
     * Absolute path of the last icon PNG handled by saveBitmap; it is set before the write, so it
     * holds the path even when writing fails.
     */
    public static String savedImageUri;
    /**
     * Rendered icon of the checked app being saved, overwritten for each checked app in the backup
     * loop.
     */
    Bitmap selectedBitmap;

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // defaultFrom is the extra key; "copy" comes from onBackupFinished, so a finished
            // backup rescans the backup folder and reloads the list with fresh selection marks. A
            // missing extra is null and matches neither literal, so nothing happens.
            String from = intent.getStringExtra(defaultFrom);
            if ("copy".equals(from)) {
                List<String> backedUpPackages = getBackedUpPackages();
                LoadAppsTask task = new LoadAppsTask(AllAppsListActivity.this);
                task.execute(backedUpPackages);
            } else if ("restore_delete".equals(from)) {
                restoreDeleted = true;
            }
        }

    };


    /**
     * Writes bitmap as a PNG into a hidden .images folder under backupDirectory, named imageName
     * plus ".png", and asks the media scanner to index it both through MediaScannerConnection and
     * the scan-file broadcast. Write errors are printed and swallowed, so the backup loop carries
     * on.
     */
    private void saveBitmap(Bitmap bitmap, String imageName){
        File sdcard= new File(backupDirectory + "/.images");
        // mkdirs returns false when the folder already exists; the result is not checked, and a
        // folder that cannot be made only shows up as the write below failing.
        sdcard.mkdirs();
        imageName = imageName +".png";
        File file = new File(sdcard,imageName);
        File newFile = new File(sdcard, imageName);
        file.renameTo(newFile);
        MediaScannerConnection.scanFile(AllAppsListActivity.this,
                new String[] { newFile.getPath() },
                new String[] { imageName }, null);
        savedImageUri =  newFile.getAbsolutePath();
        Log.e("uri",""+savedImageUri);
        try {
            OutputStream out = new FileOutputStream(newFile);
            // Quality 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSelectedBitmap(String name){
        saveBitmap(selectedBitmap, name);
    }

    /**
     * The banner loads at once; the interstitial is only shown from onBackPressed, and its dismiss
     * callback finishes the activity in place of the back press.
     */
    private void loadAds(){
        AdView mAdView = (AdView) findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.FB_Intretial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                finish();
            }
        });
    }

    /**
     * Builds one key per parseable APK from listApkFiles: package name and version name joined
     * with no separator, e.g. "a.b" and "2.0" give "a.b2.0". LoadAppsTask compares installed apps
     * against these keys. Archives PackageManager cannot parse return null and are skipped.
     */
    public List<String> getBackedUpPackages() {
        List<String> backedUpPackages = new ArrayList<String>();
        Collection<File> files = listApkFiles();
        PackageManager pm = getPackageManager();
        for (File file : files) {
            String apkPath = file.getPath();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                continue;
            }
            backedUpPackages.add(packageInfo.packageName + packageInfo.versionName);
        }

        return backedUpPackages;
    }

    /**
     * Copies the chosen APKs off the UI thread while a horizontal progress dialog counts finished
     * files; params[0] is the list built in onClick.
     */
    private class BackupTask extends AsyncTask<List<AppInfo>, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AllAppsListActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.backuping_text));
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        /**
         * The AsyncTask callbacks only delegate through one or two helpers each; the work happens
         * in copyApks and onBackupFinished.
         */
        @Override
        protected String doInBackground(List<AppInfo>... params) {
            return doBackup(params);
        }

        protected String doBackup(List<AppInfo>... params) {
            return copyApks(params);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            publishCopyProgress(progress);
        }

        @Override
        protected void onPostExecute(String path) {
            onBackupDone(path);
        }

        protected void onBackupDone(String path) {
            onBackupFinished(path);
        }

        protected String copyApks(List<AppInfo>... params) {
            List<AppInfo> selectedApps = params[0];
            // Max equals the app count, so reporting i + 1 after each copy ends at the full bar:
            // with 3 apps it shows 1/3, 2/3, then 3/3.
            progressDialog.setMax(selectedApps.size());
            for (int i = 0; i < selectedApps.size(); i++) {
                AppInfo app = selectedApps.get(i);
                File srcFile = new File(app.getApkPath());
                // Destination is package.version.apk, e.g. "a.b" at version "2.0" becomes
                // a.b.2.0.apk; FileUtils.copyFile overwrites an existing file of that name.
                File destFile = new File(backupDirectory + "/"
                        + app.getPackageName() + "." + app.getVersion() + ".apk");
                // A failed copy is logged and skipped, and progress still advances, so the bar
                // always reaches the maximum.
                try {
                    FileUtils.copyFile(srcFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // the dialog is updated straight from the worker thread
                advanceProgress(i + 1);
            }

            // The result is not used; onPostExecute receives null.
            return null;
        }

        protected void publishCopyProgress(Integer... progress) {
            advanceProgress(progress);
        }

        /**
         * The first broadcast reaches this activity's receiver and triggers a reload so new
         * backups appear selected; the second, on archiveAction, carries no extras.
         */
        protected void onBackupFinished(String path) {
            progressDialog.dismiss();
            Intent updateIntent = new Intent();
            updateIntent.setAction(userAppsAction);
            updateIntent.putExtra(defaultFrom, "copy");
            sendBroadcast(updateIntent);
            Intent u = new Intent();
            u.setAction(archiveAction);
            sendBroadcast(u);
        }

        protected void advanceProgress(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Reads installed apps on a worker thread into loadedApps, then on the UI thread shows them
     * behind a spinner dialog; params[0] is the key list from getBackedUpPackages.
     */
    private class LoadAppsTask extends AsyncTask<List<String>, Integer, String> {
        private ProgressDialog loadingDialog = null;
        // Filled on the worker thread and handed to allApps only on the UI thread.
        private List<AppInfo> loadedApps = new ArrayList<AppInfo>();

        public LoadAppsTask(AllAppsListActivity activity) {
            // Clears the activity's list before the task starts, so select-all and backup see no
            // apps until showAppList publishes the new list.
            activity.allApps = new ArrayList<AppInfo>();
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProgressDialog(AllAppsListActivity.this);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getString(R.string.loading_text));
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(List<String>... params) {
            return runLoad(params);
        }

        @Override
        protected void onPostExecute(String response) {
            onLoadDone(response);
        }

        protected String runLoad(List<String>... params) {
            return loadInstalledApps(params);
        }

        protected void onLoadDone(String response) {
            showAppList(response);
        }

        /**
         * Walks the installed apps sorted by display label and builds one AppInfo per app.
         */
        protected String loadInstalledApps(List<String>... params) {
            PackageManager pm = getPackageManager();

            List<String> backedUpPackages = params[0];
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // Sorting first keeps the list in label order, since entries are appended in iteration
            // order.
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
            for (ApplicationInfo app : packages) {
                //we dont backup system apps
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    continue;
                }
                // Apps with no source path or one under app-private are skipped as well;
                // FLAG_SYSTEM has the value 1, so the masked test above matches exactly that flag.
                if (app.sourceDir != null && app.sourceDir.indexOf("app-private") == -1) {
                    Drawable icon = app.loadIcon(pm);
                    CharSequence label = app.loadLabel(pm);
                    try {
                        // NameNotFoundException, e.g. when the package is removed between the two
                        // PackageManager calls, drops that app silently.
                        PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_META_DATA);
                        AppInfo newInfo = new AppInfo();
                        newInfo.setIcon(icon);
                        newInfo.setLabel(label.toString());
                        newInfo.setPackageName(app.packageName);
                        newInfo.setVersion(info.versionName);
                        newInfo.setApkPath(app.sourceDir);
                        // Size is the APK file's length in bytes; File.length gives 0 if the file
                        // cannot be read.
                        newInfo.setSize((new File(app.sourceDir)).length());
                        // Marks an existing backup only when package name plus version name match
                        // exactly, so a backup of an older version leaves the app unmarked; this
                        // flag is separate from the checked flag that onClick reads.
                        if (backedUpPackages.size() > 0) {
                            for (int i = 0; i < backedUpPackages.size(); i++) {
                                if (backedUpPackages.get(i).equals(app.packageName + info.versionName)) {
                                    newInfo.setSelected(true);
                                    break;
                                }

                            }
                        }
                        loadedApps.add(newInfo);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, after loadedApps has been fully built.
         */
        protected void showAppList(String response) {
            // A new adapter is built because the previous one holds the list from the last load.
            allApps = loadedApps;
            appAdapter = new AppListAdapter(AllAppsListActivity.this, 0, allApps);
            final ListView list = (ListView) findViewById(R.id.appList);
            list.setAdapter(appAdapter);
            loadingDialog.dismiss();
        }

    }

    /**
     * Matches the label or the package name, ignoring case. An empty string matches
     * every app. The adapter is replaced with one backed by filteredApps. Its items are the same
     * objects as in allApps, so later check changes still appear in the list.
     */
    public void filterApps(String searchString) {
        // Backup in onClick still walks allApps, so apps hidden by the filter but checked earlier
        // are backed up too.
        filteredApps = new ArrayList<>();
        for (int i = 0; i < allApps.size(); i++) {
            if (((allApps.get(i).getLabel()
                    .toLowerCase())
                    .contains(searchString.toLowerCase()))
                    || ((allApps.get(i).getPackageName()
                    .toLowerCase())
                    .contains(searchString.toLowerCase()))) {
                filteredApps.add(allApps.get(i));
            }
        }
        appAdapter = new AppListAdapter(AllAppsListActivity.this, 0, filteredApps);
        final ListView list = (ListView) findViewById(R.id.appList);
        list.setAdapter(appAdapter);
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, finishing is left to its dismiss listener; otherwise back finishes
        // at once.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backup_btn) {
            // Backup needs mounted external storage; without it only a toast is shown.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                List<AppInfo> selectedApps = new ArrayList<AppInfo>();
                for (int i = 0; i < allApps.size(); i++) {
                    AppInfo app = allApps.get(i);
                    if (app.isChecked()) {

                        selectedApps.add(app);
                        String label = app.getLabel();
                        Drawable icon = app.getIcon();
                        // Drawables with no intrinsic size report -1, so Math.max keeps the bitmap
                        // at least 1x1 and createBitmap gets valid dimensions.
                        selectedBitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                        icon.setBounds(0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight());
                        icon.draw(new Canvas(selectedBitmap));
                        // The icon file is named package.version(label), e.g. "a.b", "2.0" and
                        // "Notes" give a.b.2.0(Notes).png; it is written on the UI thread before
                        // the copy task starts.
                        saveSelectedBitmap(app.getPackageName() + "." + app.getVersion() + "(" + label + ")");
                    }
                }
                // With nothing checked no task starts and no message is shown.
                if (selectedApps.size() > 0) {
                    BackupTask task = new BackupTask();
                    task.execute(selectedApps);
                }
            } else {
                Toast.makeText(this, getString(R.string.not_available_storage), Toast.LENGTH_LONG).show();
            }

        } else if (view.getId() == R.id.appAllChecked) {
            // Both branches apply the checkbox's current state to every app; they differ only in
            // the search button and backup icon they set, and each flips checkState only when
            // allApps has entries.
            if (checkState.equals("0")) {

                allChecked = ((CheckBox) view).isChecked();
                searchButton.setVisibility(View.GONE);
                backupButton.setImageResource(R.drawable.ic_start_backup_press);
                if (allApps != null && allApps.size() > 0) {
                    for (int i = 0; i < allApps.size(); i++) {
                        allApps.get(i).setChecked(allChecked);
                    }
                    appAdapter.notifyDataSetChanged();

                    checkState = "1";
                }

            } else if (checkState.equals("1")) {

                allChecked = ((CheckBox) view).isChecked();
                searchButton.setVisibility(View.VISIBLE);
                backupButton.setImageResource(R.drawable.ic_start_backup);
                if (allApps != null && allApps.size() > 0) {
                    for (int i = 0; i < allApps.size(); i++) {
                        allApps.get(i).setChecked(allChecked);
                    }
                    appAdapter.notifyDataSetChanged();

                    checkState = "0";
                }

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_apps_layout);
        loadAds();
        setBackupDirectoryFromAll(this);
        backButton = (ImageView) findViewById(R.id.imgback);
        searchButton = (ImageView) findViewById(R.id.searchView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backupButton = (ImageView) findViewById(R.id.backup_btn);
        backupButton.setOnClickListener(this);
        // The backup button and the select-all checkbox both route to this activity's onClick and
        // are told apart by view id.
        selectAllCheckBox = (CheckBox) findViewById(R.id.appAllChecked);
        selectAllCheckBox.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(userAppsAction);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);
        // Opens a top-anchored, untitled search dialog in which every text change re-filters the
        // list through filterApps, and forces the soft keyboard open after showing it.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                final Dialog dialog = new Dialog(AllAppsListActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                dialog.setContentView(R.layout.search_dialog);
                searchEdit = (EditText) dialog.findViewById(R.id.editsearch);
                dialogBackButton = (ImageView) dialog.findViewById(R.id.dialogBack);
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.TOP);

                searchEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        filterApps(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });


                dialogBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard was forced open, so it is toggled back before closing; the
                        // dialog is made non-cancelable, so this button is the way to close it.
                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialog.setCancelable(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen: the backup directory is set again, the backup folder
        // rescanned and the list reloaded, so marks follow backups made or removed meanwhile.
        setBackupDirectoryFromAll(this);
        List<String> backedUpPackages = getBackedUpPackages();

        LoadAppsTask task = new LoadAppsTask(this);
        task.execute(backedUpPackages);
        selectAllCheckBox.setChecked(false);

    }

    @Override
    protected void onStart() {
        super.onStart(); // always call super method

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
