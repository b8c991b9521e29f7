/*
 * Hub screen that opens the update scanner, app backup and backup-list screens, plus the system
 * device-info settings, with ads around those moves. onCreate inflates the layout, starts every ad
 * load, sets up the toolbar and wires four click handlers. After the update, backup and
 * backup-list buttons launch their screen, a Google interstitial is shown if one is ready, and it
 * reloads itself each time it is closed. A separate Facebook interstitial is used only on leaving:
 * back shows it when loaded, and its dismissal finishes the activity.
 */
package quality.photo.backup.update.apps.labs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import quality.photo.backup.update.apps.labs.utils.PrefsManager;

public class Activity_Button extends AppCompatActivity {

    Context activity;
    /**
     * Google interstitial created in setupAds; showInterstitial and reloadInterstitial dereference
     * it, so setupAds must run before any button click.
     */
    com.google.android.gms.ads.InterstitialAd interstitialAd;
    ImageView  backArrow;
    ActionBar actionBar;
    TextView titleView;
    /**
     * Preferences wrapper built in onCreate; only the update button writes to it.
     */
    PrefsManager updateSettings;
    /**
     * Facebook interstitial reserved for the exit path; onBackPressed reads it, so setupAds must
     * have set it before the first back press.
     */
    private InterstitialAd facebookInterstitial;
    // Layout Element
    LinearLayout updateButton, phoneDetailButton, backupButton, backupListButton;

    /**
     * True only when an active network exists and reports itself connected; a null active network,
     * for example with no link at all, yields false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * A custom title TextView and back arrow take the place of the action bar's own title and up
     * button, which are both turned off once the toolbar is installed.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar_actionbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(getResources().getString(R.string.app_name));
        titleView.setTextColor(this.getResources().getColor(R.color.white));
        titleView.setTextSize(22);
        backArrow = (ImageView) findViewById(R.id.arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed rather than finish so the arrow also gets the
                // interstitial-on-exit behaviour.
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void setupAds() {
        final AdView adView = (AdView) this.findViewById(R.id.google_ad_banner);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        // Set an AdListener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // A shown interstitial can't be shown again, so a fresh request right after close
                // keeps one ready for the next button click.
                reloadInterstitial();
            }
        });
        // Create ad request
        AdRequest adRequest1 = new AdRequest.Builder().build();
        // Load Interstitial
        interstitialAd.loadAd(adRequest1);

        // Loading starts here; until it completes, isAdLoaded in onBackPressed stays false, so an
        // early back press simply finishes the screen.
        this.facebookInterstitial = new InterstitialAd(this, getResources().getString(R.string.FB_Intretial));
        facebookInterstitial.loadAd();

        this.facebookInterstitial.setAdListener(new InterstitialAdListener() {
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
                // The ad was shown on back press, so leave the screen now
                Activity_Button.this.finish();
            }
        });
    }

    protected void reloadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the Google interstitial only when interstitialAd.isLoaded() passes; otherwise the
     * click goes ahead with no ad.
     */
    protected void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    @Override
    public void onBackPressed() {
        // When this guard holds, the screen stays open and the Facebook interstitial is shown; its
        // onInterstitialDismissed callback then finishes the activity. Otherwise the screen
        // closes at once.
        if (this.facebookInterstitial.isAdLoaded()) {
            this.facebookInterstitial.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_btn_lay);

        // Ads are set up before the toolbar and the click handlers, so the interstitial fields
        // exist before any tap can reach them.
        setupAds();
        setupToolbar();
        activity = this;

        updateSettings = new PrefsManager(getApplicationContext());
        updateButton = (LinearLayout) findViewById(R.id.app_update_list);
        phoneDetailButton = (LinearLayout) findViewById(R.id.system_phone_detail);
        backupButton = (LinearLayout) findViewById(R.id.app_backup);
        backupListButton = (LinearLayout) findViewById(R.id.app_backup_list);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan prompt flag is cleared on every tap, even when there is no network and
                // nothing is launched.
                updateSettings.setScanPrompt(false);
                // With no connection the tap does nothing beyond that preference change, and no
                // message is shown.
                if (isNetworkAvailable()) {
                    final Intent appScannerIntent = new Intent(Activity_Button.this, UpdateForDownLoadedApp.class);
                    appScannerIntent.putExtra("_data", "Update Found");
                    startActivityForResult(appScannerIntent, 73);
                    // The interstitial is requested right after startActivity, so a loaded one
                    // appears as the new screen opens; an unloaded one is skipped and the launch
                    // still happens.
                    showInterstitial();
                }
            }
        });

        phoneDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Asks for confirmation before leaving for the system device-info settings; either
                // button dismisses the dialog.
                new AlertDialog.Builder(Activity_Button.this, R.style.CustomDialogTheme).setTitle("Phone Detail")
                        .setMessage("Function redirect you to System Phone Detail.\n \nDo you want to open Phone Detail Screen ?")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                startActivity(new Intent(android.provider.Settings.ACTION_DEVICE_INFO_SETTINGS));
                                arg0.dismiss();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
            }
        });

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the update button, this launch needs no network check and no result.
                startActivity(new Intent(Activity_Button.this, AppBackupActivity.class));
                showInterstitial();
            }
        });

        backupListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Button.this, AllAppListBackupActivity.class));
                showInterstitial();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
