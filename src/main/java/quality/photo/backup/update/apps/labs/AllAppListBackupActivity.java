/*
 * Lists backed-up apps found in the backup directory, lets the user install or delete each one,
 * and shows banner, native and interstitial ads. onCreate resolves the directory and clears three
 * static lists. It then fills them in order: image names from the ".images" subfolder, archive
 * names from the directory itself, and matched entries that pair each archive with an image of the
 * same base name. The matched list backs a BackupListAdapter, whose item taps come back as
 * onEditClicked and onDeleteClicked with a list position. Back shows the interstitial when loaded
 * and finishes on its dismissal.
 */
package quality.photo.backup.update.apps.labs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quality.photo.backup.update.apps.labs.adapter.BackupListAdapter;
import quality.photo.backup.update.apps.labs.utils.AppInfo;
import quality.photo.backup.update.apps.labs.utils.InfoItem;

/**
 * Acts as the adapter's action listener, so install and delete taps are handled here against
 * positions in archivedApps.
 */
public class AllAppListBackupActivity extends AppCompatActivity implements BackupListAdapter.ItemActionListener {
    TextView titleView;
    ImageView backArrow;
    ActionBar actionBar;
    /**
     * versionCode, apkName, baseName and fileStem are scratch values overwritten on each pass of
     * matchArchives.
     */
    private String versionCode,apkName;
    String baseName,fileStem;
    private List<AppInfo> appList = null; private LinearLayout adContainer,nativeAdView;
    private InterstitialAd interstitialAd;
    private NativeBannerAd nativeAd;
    /**
     * These lists are static, so they outlive the activity instance; onCreate clears all three
     * before refilling, otherwise a second visit would repeat entries.
     */
    public static ArrayList<String> imageFileNames = new ArrayList<String>();
    public static ArrayList<String> archiveFileNames = new ArrayList<String>();
    /**
     * Each entry holds the archive file name as label (used to build the path for install and
     * delete), the matching image name as detail, and "<version>.apk" as extra.
     */
    public static ArrayList<InfoItem> archivedApps = new ArrayList<InfoItem>();
    RecyclerView creationList;
    BackupListAdapter archiveAdapter;

    /**
     * Each call inflates a new banner layout and appends it to the container; unregisterView first
     * drops any earlier view binding the ad holds.
     */
    private void showNativeAd(NativeBannerAd nativeAd) {

        nativeAd.unregisterView();

        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_banner_ad_layout, adContainer, false);
        adContainer.addView(nativeAdView);

        RelativeLayout adChoicesContainer = (RelativeLayout) nativeAdView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        // Index 0 places the AdChoices icon first in its container.
        adChoicesContainer.addView(adChoicesView, 0);


        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when
        // hasCallToAction() fails.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button respond to clicks; the icon view is passed
        // separately as the ad's icon.
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdIcon, clickableViews);
    }

    private void setupAds() {
        final AdView adView = (AdView) findViewById(R.id.google_ad_banner);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        // The native ad loads on its own, and its listener inflates it into the container when
        // ready.
        loadNativeAd();

        // Loading starts here; until it completes, isAdLoaded is false and back finishes the
        // screen at once.
        interstitialAd= new InterstitialAd(this,getResources().getString(R.string.FB_Intretial));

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
                // Closing the interstitial is what ends the screen on the back path.
                finish();
            }
        });
    }

    private void loadNativeAd() {
        nativeAd = new NativeBannerAd(this,getResources().getString(R.string.FB_Small_Native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

                // Ignores callbacks for any ad other than the one currently held in nativeAd.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                // Inflate Native Ad into Container
                showNativeAd(nativeAd);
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
            public void onMediaDownloaded(Ad ad) {

            }
        });

        nativeAd.loadAd();
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar_actionbar);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("Archived App");
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        titleView.setTextSize(22);
        backArrow = (ImageView) findViewById(R.id.arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Adds every name in "<backupDirectory>/.images" to imageFileNames, kept in alphabetical
     * order. If the folder can't be listed, listFiles returns null and the loop throws, which
     * onCreate catches and reports with a toast.
     */
    private File[] listImageFiles() {
        File backupDirectory = new File(BackupBaseActivity.backupDirectory+"/.images");
        File[] files = backupDirectory.listFiles();

        for(File file : files){
            imageFileNames.add(file.getName()+"");
            Collections.sort(imageFileNames);
        }

        return files;
    }

    /**
     * Lists the backup directory itself; subfolders such as ".images" are listed too, and that
     * entry gives matchArchives an empty stem.
     */
    private File[] listArchiveFiles() {
        File backupDirectory = new File(BackupBaseActivity.backupDirectory);
        File[] files = backupDirectory.listFiles();

        for(File file : files){
            archiveFileNames.add(file.getName()+"");
            Collections.sort(archiveFileNames);
        }

        return files;
    }

    // Pairs each archive with the image named "<archive name>(<version>)"; the bracketed part gives the apk name
    private void matchArchives(){
        // Archives are scanned in sorted order. For each one, images are scanned in sorted order
        // up to the first whose base name equals the archive stem, and the break keeps at most one
        // entry per archive.
        for (int a=0;a<archiveFileNames.size();a++){
            String FileName = archiveFileNames.get(a);
            if (FileName!=null && FileName.length()>0){
                // Names with no dot are skipped; the stem is everything before the last dot, so
                // "a.b.zip" gives "a.b".
                int last = FileName.lastIndexOf(".");
                if (last!=-1){
                    fileStem = FileName.substring(0, last);
                    for (int b=0;b<imageFileNames.size();b++){
                        String FileName4 = imageFileNames.get(b);
                        Log.e("Files", "FileName4:"+FileName4);
                        if (FileName4!=null && FileName4.length()>0){
                            // With no "(" in the name, indexOf gives -1, the +1 makes the
                            // substring start at 0, and the whole name is searched for ")".
                            String filename1 = FileName4.substring(FileName4.indexOf("(") + 1) ;
                            filename1.trim();
                            int last1 = filename1.lastIndexOf(")");
                            if (last1!=-1){
                                versionCode = filename1.substring(0,last1);
                                Log.e("Files", "FileName5:"+versionCode);
                            }
                        }
                        if (FileName4!=null && FileName4.length()>0){
                            // The base name is everything before the last "(", so an image with no
                            // "(" never matches.
                            int last2 = FileName4.lastIndexOf("(");
                            if (last2!=-1){
                                baseName= FileName4.substring(0,last2);
                                Log.e("Files", "FileName6:"+baseName);
                                // For archive "Notes.zip" and image "Notes(42).png": the stem is
                                // "Notes", the text after "(" is "42).png", cutting at ")" gives
                                // versionCode "42", and the base "Notes" equals the stem, so the
                                // entry gets extra "42.apk", detail "Notes(42).png" and label
                                // "Notes.zip".
                                if (fileStem.equals(baseName)){
                                    InfoItem infoItem=new InfoItem();
                                    apkName=versionCode+".apk";
                                    infoItem.setExtra(apkName);
                                    infoItem.setDetail(imageFileNames.get(b));
                                    infoItem.setLabel(archiveFileNames.get(a));
                                    archivedApps.add(infoItem);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

    }


    @Override
    public void onEditClicked(final int position){

        File file=new File(BackupBaseActivity.backupDirectory+"/"+archivedApps.get(position).getLabel());
        Log.e("Tag", "install" +file);
        Intent install = null;
        if(Build.VERSION.SDK_INT >= 24){
            // File URIs can no longer be shared, so go through the FileProvider
            install = new Intent(Intent.ACTION_VIEW);
            Uri contentUri =FileProvider.getUriForFile(AllAppListBackupActivity.this, "quality.photo.backup.update.apps.labs.fileprovider", file);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving installer open the content URI, which it couldn't
            // read otherwise.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }else{
            // Below API 24 the plain file URI is passed without any permission grant.
            install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(new File(file+"")), "application/vnd.android.package-archive");
        }
        startActivity(install);

    }

    @Override
    public void onDeleteClicked(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AllAppListBackupActivity.this);
        alertDialogBuilder.setTitle("Confirm Delete...");
        alertDialogBuilder.setMessage("Are you sure you want delete this?");
        alertDialogBuilder.setIcon(R.drawable.ic_deleted);
        alertDialogBuilder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                try {
                    // Only the archive file is removed from disk. Its image name and its entry are
                    // then dropped from the lists, and the adapter is notified.
                    File file=new File(BackupBaseActivity.backupDirectory+"/"+archivedApps.get(position).getLabel());
                    Log.e("Tag", "fd" +file);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Removed by value rather than index, because imageFileNames is sorted on its
                    // own and its order doesn't follow archivedApps.
                    imageFileNames.remove(archivedApps.get(position).getDetail());
                    // This must come after getDetail is read above, since removal shifts later
                    // entries and position would then point at the next one.
                    archivedApps.remove(position);
                    archiveAdapter.notifyDataSetChanged();
                    if (archivedApps.size()==0){
                        Toast.makeText(AllAppListBackupActivity.this,"No Image Found..",Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialogBuilder.show();

    }

    @Override
    public void onBackPressed() {
        // When this guard holds, the interstitial is shown and its onInterstitialDismissed
        // callback finishes the activity; otherwise the screen closes at once.
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allapplist_backup);
        setupAds();
        setupToolbar();
        // Called before backupDirectory is read for the title and both listings.
        BackupBaseActivity.setBackupDirectoryFromList(this);

        TextView backupDir = (TextView) findViewById(R.id.appAllTitle);
        backupDir.setText(BackupBaseActivity.backupDirectory);

        creationList = (RecyclerView) findViewById(R.id.rv_mycreation);
        creationList.setHasFixedSize(true);
        creationList.setLayoutManager(new GridLayoutManager(this, 1));
        // Cleared before listing so a reopened screen starts from empty static lists.
        imageFileNames.clear();
        archiveFileNames.clear();
        archivedApps.clear();
        try {
            listImageFiles();
            listArchiveFiles();
            matchArchives();
            // The adapter is attached only if listing and matching all succeed; on any exception
            // the list gets no adapter and a toast is shown instead.
            archiveAdapter = new BackupListAdapter(this,AllAppListBackupActivity.this,archivedApps);
            Log.e("Tag", "myList" + archivedApps);
            creationList.setAdapter(archiveAdapter);

        } catch (Exception e) {
            Toast.makeText(this, "No Archive File Found.", Toast.LENGTH_LONG).show();
        }

    }
}
