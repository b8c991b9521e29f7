/*
 * Shows the privacy policy page in a WebView and an interstitial ad when the user leaves. With a
 * network, onCreate loads both the ad and the page; offline only a toast appears, leaving webView
 * and interstitialAd null. Back shows the ad if it has loaded, and closing the ad finishes the
 * activity; otherwise back finishes at once.
 */
package quality.photo.backup.update.apps.labs.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import quality.photo.backup.update.apps.labs.R;

public class PolicyActivity extends Activity {

    protected WebView webView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy);

        if (isNetworkAvailable()) {
            setupAds();

            webView = (WebView) findViewById(R.id.webView);
            webView.setWebViewClient(new WebViewClient());
            // Wide viewport with overview mode fits the page to the screen width; zoom is enabled
            // with built-in controls.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            refreshWebView(webView);
        } else {
            Toast.makeText(getApplicationContext(),
                    "Please Check Your Internet Connection...", Toast.LENGTH_LONG).show();
        }
    }

    private void setupAds() {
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
                // Dismissing the ad is what closes this screen, so back reaches finish through the
                // ad.
                finish();
            }


        });
        AdRequest adRequest_ = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest_);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Ignores v and always loads the fixed policy page into the webView field.
     */
    public void refreshWebView(View v) {
        webView.loadUrl("http://www.promo-server.example/catalog/policy/privacy_policy.html");
    }

    public void onBackPressed() {
        // the ad is only set up when a connection was available
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

}
