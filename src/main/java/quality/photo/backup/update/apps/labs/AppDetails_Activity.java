/*
 * Shows details for one installed package, named by the "PackageName" intent extra: its icon,
 * label, version, the date and size of its APK, and the permission groups it requests. It also
 * compares the installed version with one read from the package's store page. onCreate reads the
 * static details on the UI thread through the package manager, then starts two background tasks.
 * One fills permissionGroups and permissionGroupNames and builds the list adapter in its
 * onPostExecute; the other sets the update button, status and label texts from the fetched
 * version. The launch and update buttons open confirmation dialogs that start the app's launch
 * intent or its store page. A native banner and an interstitial ad are loaded at start; leaving
 * through back or the toolbar arrow shows the interstitial when it is loaded and finishes once it
 * closes.
 */
package quality.photo.backup.update.apps.labs;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

import quality.photo.backup.update.apps.labs.adapter.StringListAdapter;
import quality.photo.backup.update.apps.labs.utils.PrefsManager;

public class AppDetails_Activity extends AppCompatActivity {
    TextView apkSizeText;
    TextView lunchStatusText;
    ExpandableListView expandableList;
    TextView statusText;
    ImageView appIcon;
    TextView installDateText;
    Button launchButton;
    TextView appNameText;
    Toolbar toolbar;
    Button updateButton;
    TextView versionText;
    /**
     * Maps a permission group name to its info and is used to keep each group only once. Only
     * refreshPermissionGroups fills it, on a background thread.
     */
    Map<String, PermissionGroupInfo> permissionGroups = new HashMap<>();
    /**
     * Holds group names in the order they first appear among the requested permissions. The
     * permission adapter is handed this same list, and each refresh clears and refills it.
     */
    List<String> permissionGroupNames = new ArrayList<>();
    /**
     * Starts false, so the first tap on toggleLayout shows the permission list.
     */
    private boolean permissionListExpanded;
    private ListView permissionListView;
    private PackageManager packageManager;
    /**
     * Stays null until the permission load's onPostExecute runs.
     */
    private StringListAdapter permissionAdapter;
    /**
     * Keeps the last successful lookup made with GET_PERMISSIONS; refreshPermissionGroups reads
     * requestedPermissions from it.
     */
    private PackageInfo packageInfo = null;
    private String packageName;
    private ScrollView scrollView;
    private RelativeLayout toggleLayout;
    private LinearLayout adContainer;
    private NativeBannerAd nativeAd;
    private LinearLayout adView;
    private PrefsManager adHelper;
    /**
     * Created in onCreate through initInterstitialAd; onBackPressed and the close callback rely on
     * it.
     */
    InterstitialAd interstitialAd;

    /**
     * Picks the unit as the floor of log base 1024 of the size and prints at most one decimal,
     * with digit grouping. For 1536 the log ratio is about 1.06, so the index is 1 and the result
     * is "1.5 KB"; for 1023 the index is 0, giving "1,023 B". A size of zero or less returns "0"
     * with no unit, which also keeps log10 away from zero and negative input.
     */
    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        int unitIndex = (int) (Math.log10(size) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0d, unitIndex)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[unitIndex];
    }

    /**
     * Looks up the ApplicationInfo and asks the package manager for its label; returns null when
     * the package is not installed.
     */
    private String getAppLabel(String packageName) {
        PackageManager pm = getApplicationContext().getPackageManager();
        String label = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            label = (String) pm.getApplicationLabel(applicationInfo);
            System.out.println("this is package name " + label);
            return label;
        } catch (NameNotFoundException e) {
            System.out.println(e);
            return label;
        }
    }

    /**
     * Called from the native ad's onAdLoaded. It unregisters the ad from earlier views, inflates
     * the banner layout into native_ad_container and puts the AdChoices view first in its holder.
     * It then fills the text fields and registers the banner so the title and call-to-action
     * button react to clicks, with nativeIconView as the icon view.
     */
    private void populateNativeAd(NativeBannerAd nativeAd) {
        nativeAd.unregisterView();
        this.adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        this.adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, this.adContainer, false);
        this.adContainer.addView(this.adView);
        ((RelativeLayout) this.adView.findViewById(R.id.ad_choices_container)).addView(new AdChoicesView(this, nativeAd, true), 0);
        TextView nativeAdTitle = (TextView) this.adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) this.adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdSponsoredLabel = (TextView) this.adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeIconView = (AdIconView) this.adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) this.adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdSponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(this.adView, nativeIconView, clickableViews);
    }

    /**
     * Does the same lookup as getAppLabel but returns the icon drawable. It returns null when the
     * package is missing, which leaves the ImageView empty in onCreate.
     */
    private Drawable getAppIcon(String packageName) {
        PackageManager pm = getApplicationContext().getPackageManager();
        Drawable drawable = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            drawable = pm.getApplicationIcon(applicationInfo);
            System.out.println("this is package name " + drawable);
            return drawable;
        } catch (NameNotFoundException e) {
            System.out.println(e);
            return drawable;
        }
    }

    /**
     * Reads versionName from package info fetched with no flags and returns null when the package
     * is missing. StoreVersionTask compares this string with the scraped one.
     */
    private String getInstalledVersion(String packageName) {
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(packageName, 0).versionName;
            System.out.println("this is package version " + version);
            return version;
        } catch (NameNotFoundException e) {
            System.out.println(e);
            return version;
        }
    }

    /**
     * Formats the last-modified time of the APK at sourceDir as day/month/year, using the default
     * locale and time zone. Returns null when the package is missing.
     */
    private String getInstallDate(String packageName) {
        String installDate = null;
        try {
            installDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(new File(getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0).sourceDir).lastModified()));
            System.out.println("this is package name " + installDate);
            return installDate;
        } catch (NameNotFoundException e) {
            System.out.println(e);
            return installDate;
        }
    }

    /**
     * Passes the byte length of the file at publicSourceDir through formatFileSize. File.length()
     * gives 0 for an absent or unreadable file, which formats as "0". Returns null when the
     * package is missing.
     */
    private String getApkSize(String packageName) {
        String apkSize = null;
        try {
            apkSize = formatFileSize(new File(getApplicationContext().getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir).length());

            System.out.println("this is package name " + apkSize);
            return apkSize;
        } catch (NameNotFoundException e) {
            System.out.println(e);
            return apkSize;
        }
    }

    private void startPermissionLoad(final String packageName) {
        try {
            getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        // doInBackground fills the two shared collections. onPostExecute runs on the UI thread
        // after it, so the adapter is built only from the finished list, and the ListView is then
        // sized to show every row.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                refreshPermissionGroups(packageName);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                AppDetails_Activity.this.permissionAdapter = new StringListAdapter(AppDetails_Activity.this, AppDetails_Activity.this.permissionGroupNames);
                AppDetails_Activity.this.permissionListView.setAdapter(AppDetails_Activity.this.permissionAdapter);
                AppDetails_Activity.this.setListViewHeight(AppDetails_Activity.this.permissionListView);
            }
        }.execute();
    }

    /**
     * Clears both collections, then walks the requested permissions in order and resolves each one
     * to its group. A permission is skipped when it or its group cannot be resolved. A group is
     * added once, on first sight, and only when its loaded label contains no dot; two permissions
     * in the same group therefore yield one entry. This runs on the background thread and uses
     * packageManager, which onCreate sets before starting the load.
     */
    private void refreshPermissionGroups(String packageName) {
        System.out.println("size of array refresh "+packageName);
        this.permissionGroups.clear();
        this.permissionGroupNames.clear();
            try {
                // GET_PERMISSIONS is needed for requestedPermissions to be filled. If the lookup
                // fails, packageInfo keeps whatever value it held before.
                this.packageInfo = this.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            // A missing package info or a null requestedPermissions array leaves both collections
            // empty.
            if (!(this.packageInfo==null) && !(this.packageInfo.requestedPermissions==null)) {
                for (String permission : this.packageInfo.requestedPermissions) {
                    PermissionInfo permissionInfo;
                    try {
                        permissionInfo = this.packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                        PermissionGroupInfo permissionGroupInfo = this.packageManager.getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);
                        if (permissionGroupInfo != null && !this.permissionGroups.containsKey(permissionInfo.group) && !permissionGroupInfo.loadLabel(this.packageManager).toString().contains(".")) {
                            this.permissionGroups.put(permissionInfo.group, permissionGroupInfo);
                            this.permissionGroupNames.add(permissionInfo.group);
                        }
                    } catch (NameNotFoundException e2) {
                        e2.printStackTrace();
                    }
                }
                System.out.println("size of arrayList refresh "+this.permissionGroupNames.size());
        }
    }

    /**
     * Starts the native banner load too, then loads an interstitial whose close callback finishes
     * the activity. If loading fails, isLoaded() stays false and back simply finishes.
     */
    private void initInterstitialAd() {
        initNativeAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(final int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Completes the back navigation that onBackPressed hands over to the ad.
                finish();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Creates and loads the native banner; the views are filled only in onAdLoaded.
     */
    private void initNativeAd() {
        nativeAd = new NativeBannerAd(this, this.getResources().getString(R.string.FB_Small_Native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(final Ad ad) {
                // Ignores callbacks for any ad other than the current nativeAd instance.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                populateNativeAd(nativeAd);
            }

            public void onAdClicked(final Ad ad) {
            }

            public void onLoggingImpression(final Ad ad) {
            }

            public void onMediaDownloaded(final Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Sets the ListView height to the sum of its rows' natural heights plus one divider between
     * each pair of rows, so the whole list shows inside the ScrollView. For example, three rows of
     * 48 px with 2 px dividers give 144 + 2*2 = 148 px. Each row is created fresh through getView
     * with no recycled view. Nothing changes when the adapter is null.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View view = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + totalHeight;
            listView.setLayoutParams(layoutParams);
        }
    }


    /**
     * The uri parameter is a package name; the result is true when the package manager can resolve
     * it.
     */
    public boolean isAppInstalled(String uri, Context context) {
        try {
            context.getPackageManager().getApplicationInfo(uri, 0);
            return true;

        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Handles only request code 75. If the package is no longer installed when the started
     * activity returns, this activity reports RESULT_OK with a boolean extra "data" set to true
     * and finishes. If the package is still installed, it stays open. Other codes are passed over
     * with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 75:
                if (isAppInstalled(packageName, this)) {
                        System.out.println("chcking inside if");
                } else {
                    System.out.println("chcking inside else");

                    Intent result = new Intent();
                    result.putExtra("data", true);
                    setResult(RESULT_OK, result);
                    finish();
                }
                return;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // interstitialAd is created in onCreate through initInterstitialAd, which must run before
        // back can be pressed. When the ad is shown, finishing is left to the listener's
        // onAdClosed() callback.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.downloadedappdetails);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        toolbar.setTitleTextColor(Color.WHITE);
        // Installs the toolbar as the action bar, which getSupportActionBar() further down depends
        // on.
        setSupportActionBar(toolbar);
        adHelper = new PrefsManager(this);
        initInterstitialAd();
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        permissionListView = (ListView) findViewById(R.id.listViewPerimssion);
        toggleLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        toggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("here is the click");
                // Each tap flips the flag, then hides or shows the permission list to match.
                AppDetails_Activity.this.permissionListExpanded = !AppDetails_Activity.this.permissionListExpanded;
                if (!permissionListExpanded) {
                    AppDetails_Activity.this.permissionListView.setVisibility(View.GONE);
                } else {
                    AppDetails_Activity.this.permissionListView.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible list is laid out. The
                    // scroll view jumps to its bottom and the list moves to its last row.
                    AppDetails_Activity.this.scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            AppDetails_Activity.this.scrollView.fullScroll(View.FOCUS_DOWN);
                            // permissionAdapter is null until the background permission load
                            // finishes, so a tap before then throws here; the catch drops that and
                            // any other failure.
                            try {
                                System.out.println("here is adapter check out " + (AppDetails_Activity.this.permissionAdapter.getCount() - 1));
                                AppDetails_Activity.this.permissionListView.smoothScrollToPosition(AppDetails_Activity.this.permissionAdapter.getCount() - 1);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        expandableList = (ExpandableListView) findViewById(R.id.ExpandableList);
        expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                for (int i = 0; i < AppDetails_Activity.this.expandableList.getChildCount(); i++) {
                    AppDetails_Activity.this.expandableList.getChildAt(i).getMeasuredHeight();
                    AppDetails_Activity.this.expandableList.getDividerHeight();
                }
                ViewGroup.LayoutParams par = AppDetails_Activity.this.expandableList.getLayoutParams();
                par.height = AppDetails_Activity.this.expandableList.getChildCount();
            }
        });
        expandableList.setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ViewGroup.LayoutParams par = AppDetails_Activity.this.expandableList.getLayoutParams();
                par.height = 61;
            }
        });

        appIcon = (ImageView) findViewById(R.id.appImageIcon1);
        appNameText = (TextView) findViewById(R.id.appName);
        versionText = (TextView) findViewById(R.id.appCurrentVersion);
        installDateText = (TextView) findViewById(R.id.installationDate);
        apkSizeText = (TextView) findViewById(R.id.apksize);

        lunchStatusText = (TextView) findViewById(R.id.checklunchingtext);
        updateButton = (Button) findViewById(R.id.updateLunchButton);
        launchButton = (Button) findViewById(R.id.buttonLaunch);
        statusText = (TextView) findViewById(R.id.textStatus);

        // Must be set before startPermissionLoad, whose background work reads this field.
        this.packageManager = getApplicationContext().getPackageManager();
        packageName = getIntent().getStringExtra("PackageName");
        System.out.println("this is package "+packageName);

        // These lookups run on the UI thread. When the package is missing, each returns null,
        // leaving no icon and empty texts.
        appIcon.setImageDrawable(getAppIcon(packageName));
        appNameText.setText(getAppLabel(packageName));
        versionText.setText(getInstalledVersion(packageName));
        installDateText.setText(getInstallDate(packageName));
        apkSizeText.setText(getApkSize(packageName));

        // Both loads run asynchronously, so the permission list and the update state fill in
        // later.
        startPermissionLoad(packageName);
        new StoreVersionTask().execute();

        launchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation before launching the package.
                new AlertDialog.Builder(AppDetails_Activity.this, R.style.CustomDialogTheme)
                        .setTitle("Open Application")
                        .setMessage("Do you want to Launch this Application ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent appIntent;
                                try {
                                    appIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                                    // A package with no launcher entry gives a null intent.
                                    // Throwing sends it down the not-found path, so nothing is
                                    // started and the dialog still closes.
                                    if (appIntent == null) {
                                        throw new NameNotFoundException();
                                    }

                                    startActivity(appIntent);
                                    System.out.println("Button ready to lunch");
                                } catch (NameNotFoundException e) {
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text "Check Update" opens the store dialog; "NoUpdate", "null" and any
                // other text do nothing.
                if (updateButton.getText().equals("NoUpdate")) {

                } else {
                    if (updateButton.getText().equals("null")) {

                    } else {
                        if(updateButton.getText().equals("Check Update")) {
                            new AlertDialog.Builder(AppDetails_Activity.this, R.style.CustomDialogTheme)
                                    .setTitle("Update Application")
                                    .setMessage("Function redirect you to Google Play Store Page for Update App.\n"
                                            + " \n"
                                            + "Do you want to open " + getAppLabel(packageName) + " in Google Play Store?")
                                    .setPositiveButton("Go to Store", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                // Tries the market: scheme first; if no activity
                                                // handles it, falls back to the store web page.
                                                AppDetails_Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                                            } catch (ActivityNotFoundException e) {
                                                AppDetails_Activity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                                            }
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar home arrow goes through onBackPressed, so it shows the interstitial the
            // same way the back key does.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    // Reads the version listed on the app's Play Store page and compares it with the installed one
    private class StoreVersionTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            try {
                System.out.println("new version Button package name " + AppDetails_Activity.this.packageName);
                // Scrapes the store page with a 30 s timeout. The result is the text of the element
                // after the div whose own text contains "Current Version", the version beside the
                // label. It is an empty string when no such div exists, and null on any exception.
                return Jsoup.connect("https://play.google.com/store/apps/details?id=" + AppDetails_Activity.this.packageName).timeout(30000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get().select("div:containsOwn(Current Version)").next().text();
            } catch (Exception e) {
                System.out.println("Button Exception " + e);
            }
            // Reached only after an exception, so null means the fetch or parse failed, while an
            // empty string means no version label was found.
            return null;
        }

        @TargetApi(16)
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            System.out.println("Button online " + onlineVersion);
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                System.out.println("Button old version " + AppDetails_Activity.this.getInstalledVersion(packageName));
                AppDetails_Activity.this.getInstalledVersion(onlineVersion);
                System.out.println("Button new Version " + onlineVersion);

                try {
                    // getInstalledVersion returns null if the package is gone by now. The
                    // resulting NullPointerException lands in the catch below, which applies the
                    // same disabled state as a match.
                    if (getInstalledVersion(packageName).equals(onlineVersion)) {
                        updateButton.setText(getApplicationContext().getResources().getString(R.string.buttonUpdatechange));
                        statusText.setText(onlineVersion);
                        updateButton.setClickable(false);
                        updateButton.setBackground(ContextCompat.getDrawable(AppDetails_Activity.this, R.drawable.round_button_change));

                        lunchStatusText.setText(getApplicationContext().getResources().getString(R.string.updateversionText));
                        lunchStatusText.setTextColor(ContextCompat.getColor(AppDetails_Activity.this, R.color.black));
                        System.out.println("Button lunch .....");
                    } else {
                        Animation animShake = AnimationUtils.loadAnimation(AppDetails_Activity.this, R.anim.button_shake);
                        updateButton.setAnimation(animShake);
                        updateButton.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.buttonUpdate));

                        statusText.setText(onlineVersion);
                        lunchStatusText.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.updateversionText));
                        lunchStatusText.setTextColor(getResources().getColor(R.color.black));
                        System.out.println("Button update  .....");
                    }
                } catch (Exception e) {
                    updateButton.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.buttonUpdatechange));
                    statusText.setText(onlineVersion);
                    updateButton.setClickable(false);
                    updateButton.setBackground(ContextCompat.getDrawable(AppDetails_Activity.this, R.drawable.round_button_change));

                    lunchStatusText.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.updateversionText));
                    lunchStatusText.setTextColor(ContextCompat.getColor(AppDetails_Activity.this, R.color.black));
                }
            } else {
                // Both a failed fetch (null) and a page without the label (empty) end here.
                updateButton.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.buttonUpdatechange));
                statusText.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.findversion));
                lunchStatusText.setText(AppDetails_Activity.this.getApplicationContext().getResources().getString(R.string.updateversionText));
                lunchStatusText.setTextColor(ContextCompat.getColor(AppDetails_Activity.this, R.color.black));

                updateButton.setBackground(ContextCompat.getDrawable(AppDetails_Activity.this, R.drawable.round_button_change));
                updateButton.setClickable(false);
            }
            Log.d("update", "Current version " + packageName + "playstore version " + onlineVersion);
        }
    }
}
