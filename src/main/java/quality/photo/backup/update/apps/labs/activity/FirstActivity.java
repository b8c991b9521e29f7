/*
 * Runs the home screen: a toolbar, a banner and an interstitial ad, a start area that opens
 * Activity_Button, and a grid of other apps from a remote catalog. onCreate sets up the toolbar
 * and ads and stores appContext. It then starts FirstAppsTask when a network is up, or hides
 * linkLayout otherwise. The task calls fetchApps on a worker thread, shuffles appList into
 * shuffledApps and posts message 0 to handler, which calls showApps on the UI thread to reveal and
 * fill the grid. Back opens Exit_Activity instead of closing this screen.
 */
package quality.photo.backup.update.apps.labs.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quality.photo.backup.update.apps.labs.Activity_Button;
import quality.photo.backup.update.apps.labs.R;
import quality.photo.backup.update.apps.labs.utils.AppListAdapter;
import quality.photo.backup.update.apps.labs.utils.ItemAdapterView;
import quality.photo.backup.update.apps.labs.utils.TwoWayGridView;
import quality.photo.backup.update.apps.labs.utils.UpdateData;

@SuppressLint("NewApi")
public class FirstActivity extends AppCompatActivity {

    /**
     * linkLayout holds the app grid; onCreate hides it when offline and showApps makes it visible.
     */
    RelativeLayout startLayout, linkLayout;
    /**
     * Reused for every tap on the start area; onAdClosed requests a fresh ad so a later tap can
     * show one.
     */
    InterstitialAd interstitialAd;
    ActionBar actionBar;
    TextView titleText;
    ImageView arrowImage;

    ArrayList<Integer> shuffledIndices;
    ArrayList<UpdateData.UpdateItem> shuffledApps = new ArrayList<UpdateData.UpdateItem>();
    String currentPackage;
    private TwoWayGridView appGrid;
    ArrayList<UpdateData.UpdateItem> appList = new ArrayList<UpdateData.UpdateItem>();
    @SuppressLint("NewApi")
    String responseText;
    String url = "http://www.promo-server.example/catalog/home/apphome.php";
    /**
     * Set to this activity in onCreate before the task starts. fetchApps reads the package name
     * from it, so starting the task before that assignment would throw and end the task with code
     * 99.
     */
    private Context appContext;

    /**
     * Created on the UI thread, so showApps runs there. Only code 0 is handled; the 99 sent on
     * failure matches no case.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (shuffledApps.size() > 0) {
                        showApps(shuffledApps);
                    }
                    break;
            }
        }
    };

    private class FirstAppsTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fills appList through fetchApps and then shuffles it into shuffledApps on a worker
         * thread; no views are touched here.
         */
        protected Void doInBackground(Void... args) {
            try {
                fetchApps();
                if (appList.size() > 0) {
                    Random random = new Random();
                    // create a list of random indices
                    shuffledApps = new ArrayList<UpdateData.UpdateItem>(appList.size());
                    shuffledIndices = new ArrayList<Integer>(appList.size());
                    int i = 0;
                    // Redraws any position already taken, counting i up only on a new one. With 2
                    // apps, the draws 1, 1, 0 give item 1 then item 0. Every item therefore
                    // appears exactly once.
                    while (i < appList.size()) {
                        int currIndex = random.nextInt(appList.size());
                        if (shuffledIndices.contains(currIndex)) {
                            // already added, look for next
                            if (shuffledIndices.contains(currIndex)) {
                                // just checking..
                            }
                            continue;
                        } else {
                            shuffledIndices.add(currIndex);
                            UpdateData.UpdateItem curItem = appList.get(currIndex);
                            shuffledApps.add(curItem);
                            i++;
                        }
                    }
                }
                // Posted even for an empty list; the handler then leaves linkLayout and the grid
                // as they are.
                handler.sendMessage(handler.obtainMessage(0));

            } catch (Exception e) {
                // Reached on any exception, including a null appContext; nothing handles code 99.
                handler.sendMessage(handler.obtainMessage(99));
            }
            return null;
        }

        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
        }
    }

    /**
     * Makes linkLayout visible, binds apps to the grid and sets a tap listener that asks whether
     * to open the tapped app's store page.
     */
    private void showApps(ArrayList<UpdateData.UpdateItem> apps) {

        if (apps.size() >= 0) {

            linkLayout.setVisibility(View.VISIBLE);
            appGrid = (TwoWayGridView) findViewById(R.id.start_app_list);
            AppListAdapter adapter = new AppListAdapter(this, apps);
            appGrid.setAdapter(adapter);
            appGrid.setOnItemClickListener(new ItemAdapterView.ItemClickListener() {
                @Override
                public void onItemClick(ItemAdapterView<?> parent, View view, final int position, long id) {

                    // Yes tries the market scheme and falls back to the web store page when no
                    // store app handles it; No only dismisses.
                    new android.support.v7.app.AlertDialog.Builder(FirstActivity.this, R.style.CustomDialogTheme)
                            .setTitle(apps.get(position).getName())
                            .setMessage("Do you want to open " + apps.get(position).getName() + " in Google Play Store?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + apps.get(position).getPackageName())));

                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + apps.get(position).getPackageName())));
                                        dialog.dismiss();
                                    }

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

        }
    }

    /**
     * Shows the app name in the custom title view and hides the arrow; the action bar's own title
     * and home-as-up are turned off so only that view shows.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar_actionbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText(getResources().getString(R.string.app_name));
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setTextSize(22.0f);

        arrowImage = (ImageView) findViewById(R.id.arrow);
        arrowImage.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Loads the banner, then builds the interstitial. Its listener requests a new ad each time one
     * is dismissed, so a loaded one is usually ready for the next tap.
     */
    private void setupAds() {
        AdView adView = (AdView) this.findViewById(R.id.google_ad_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }


            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                loadAdRequest();
            }
        });

        AdRequest adRequest_ = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest_);
    }

    private void loadAdRequest() {
        AdRequest adRequest_ = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest_);
    }

    /**
     * Shows the interstitial only once it has finished loading; otherwise the tap just opens
     * Activity_Button with no ad.
     */
    private void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Rate tries the market scheme for this package and falls back to the web store page; any
     * other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_rate:
                Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Uri marketUris = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, marketUris);
                    startActivity(goToPlayStore);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the package name read from appContext and parses the reply's data array into appList.
     * Entries for this app's own package are skipped. A JSON or IO error stops parsing and keeps
     * what was added so far.
     */
    private void fetchApps() {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>(3);
            list.add(new BasicNameValuePair("packagename", appContext.getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(list));
            try {
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                responseText = EntityUtils.toString(entity);
            } catch (Exception e) {
                String s = e.toString();
            }

            Log.i("Response : ", responseText);
            JSONObject jsonObj = new JSONObject(responseText);
            // A reply without a data array throws JSONException, which the catch below swallows,
            // so appList gains nothing.
            JSONArray jsonArray = jsonObj.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject appJson = jsonArray.getJSONObject(i);

                String appName = appJson.getString("AppName");
                String pkgName = appJson.getString("PkgName");
                String appIcon = appJson.getString("AppIcon");

                currentPackage = this.getApplicationContext().getPackageName().trim();
                // Exact match, so only an identical PkgName is treated as this app and skipped.
                if (!(pkgName.equals(currentPackage))) {

                    UpdateData.UpdateItem app = new UpdateData.UpdateItem();
                    app.setName(appName);
                    app.setPackageName(pkgName);
                    app.setIconUrl(appIcon);
                    appList.add(app);
                    UpdateData.UpdateItem.setItems(appList);
                }
            }

        } catch (JSONException | IOException e) {

        }

    }

    /**
     * True only for an active network that reports connected-or-connecting, available and
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Does not call super, so back never closes this screen directly; it opens Exit_Activity on
     * top, which decides whether to quit.
     */
    @Override
    public void onBackPressed() {

        Intent setIntent = new Intent(getApplicationContext(), Exit_Activity.class);
        startActivity(setIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_activity);
        setupToolbar();
        setupAds();

        // Looked up before the network check, because the offline branch hides linkLayout.
        linkLayout = (RelativeLayout) findViewById(R.id.link_layout);
        startLayout = (RelativeLayout) findViewById(R.id.start_lay);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the next screen first, then shows the interstitial over it when one is
                // loaded.
                startActivity(new Intent(FirstActivity.this, Activity_Button.class));
                showAd();
            }
        });
        // Must be set before the task starts, since fetchApps reads it on the worker thread.
        appContext = this;
        if (isNetworkAvailable()) {
            new FirstAppsTask().execute();

        } else {
            linkLayout.setVisibility(View.GONE);
        }

    }


}
