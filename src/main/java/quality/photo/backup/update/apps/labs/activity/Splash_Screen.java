/*
 * Shows the splash layout, makes sure both storage permissions are granted, then loads an
 * interstitial ad and moves on to FirstActivity at most once. On API 23 and up, loadAds() runs
 * only after checkPermissions() or onRequestPermissionsResult() sees both grants. Below API 23 it
 * runs at once. Three paths can navigate: the ad being closed, a 3-second delay after the ad fails
 * to load, and a 10-second fallback. Each path checks and clears shouldNavigate first, so only the
 * first one to run starts FirstActivity. The shared handler holds the delayed paths and is emptied
 * when the ad is shown or the activity is destroyed.
 */
package quality.photo.backup.update.apps.labs.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quality.photo.backup.update.apps.labs.R;

public class Splash_Screen extends Activity {
	private InterstitialAd interstitialAd;
	// Holds the delayed moves to FirstActivity, so they can be dropped once the ad or the user
	// has taken over.
	private final Handler handler = new Handler();
	
	/**
	 * Both buttons share one listener, which tells them apart by the which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	private void showDialog(String message, DialogInterface.OnClickListener listener) {
	    AlertDialog dialog = new AlertDialog.Builder(this)
	    .setMessage(message)
	    .setPositiveButton("OK", listener)
	    .setNegativeButton("Cancel", listener)
	    .create();

	    dialog.show();
	}


	 /**
	  * Acts as a one-shot latch: loadAds() sets it, and the navigation path that runs first clears
	  * it, so later paths do nothing.
	  */
	 boolean shouldNavigate = false;
	 private void loadAds()
	 {
		 interstitialAd = new InterstitialAd(this);
		 interstitialAd.setAdUnitId(getString(R.string.interstitial));
		 interstitialAd.loadAd(new AdRequest.Builder().build());
		 // Set before the listener and the fallback are registered, so whichever navigation path
		 // runs first finds it true.
		 shouldNavigate = true;
		 interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(int i)
			{
				// On failure it waits 3 more seconds before moving on. The 10-second fallback is
				// still pending and guarded by the same flag, so whichever runs first navigates.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						   if(shouldNavigate){
						   Intent intent = new Intent(Splash_Screen.this, FirstActivity.class);
						   // Cleared before startActivity so the other pending paths see false and
						   // skip.
						   shouldNavigate = false;
						   startActivity(intent);
						   finish();
						   }

					}
				}, 3000);
			}
			@Override
			public void onAdLoaded()
			{
				// Only acts while navigation has not happened yet, so nothing is triggered over
				// FirstActivity. The shown ad's close, onAdClosed(), then moves on instead of the
				// fallback.
				if(interstitialAd.isLoaded()&& shouldNavigate){
					// Drops the 10-second fallback and any failure delay, so neither can open
					// FirstActivity while the ad is on screen.
					handler.removeCallbacksAndMessages(null);
					interstitialAd.show();
				}
				
			}
			@Override
			public void onAdClosed()
			{
				// Normal exit after the user dismisses a shown ad.
				if(shouldNavigate){
				    Intent intent = new Intent(Splash_Screen.this, FirstActivity.class);
				   shouldNavigate = false;
				     startActivity(intent);
					 finish();
				}
			}
			
			
		 });
		 // fallback: move on if the ad has not taken over within 10 seconds
		 handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(shouldNavigate){
				Intent intent = new Intent(Splash_Screen.this, FirstActivity.class);
				   shouldNavigate = false;
				   startActivity(intent);
				   finish();
				}
			}
		}, 10000);
	 }
	 
	
	/**
	 * Returns true only when both storage permissions are already granted. Otherwise it requests
	 * just the missing ones with code 100 and returns false, and the answer arrives in
	 * onRequestPermissionsResult(). For example, with only READ denied, the request holds that one
	 * permission.
	 */
	public boolean checkPermissions() {
	    int extStoragePermission = ContextCompat.checkSelfPermission(this,
	            Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    int extReadStoragePermission = ContextCompat.checkSelfPermission(this,
	    		 Manifest.permission.READ_EXTERNAL_STORAGE);
	    final List<String> permissionsList = new ArrayList<String>();
	    if (extStoragePermission != PackageManager.PERMISSION_GRANTED)
	        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    if (extReadStoragePermission != PackageManager.PERMISSION_GRANTED)
	        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
	    if (!permissionsList.isEmpty()) {
	        ActivityCompat.requestPermissions(this,
	                permissionsList.toArray(new String[permissionsList.size()]),
	                100);
	        return false;
	    }
	    return true;
	}
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		    // On API 23 and up, ads load here only if everything is granted. Otherwise loading
		    // waits for the permission result.
		    if (Build.VERSION.SDK_INT >= 23) 
		    {
		    	if ( checkPermissions()){
		    		loadAds();
		    	}
		    }
		    else
		    {
		    	// permissions are granted at install time below API 23
		    	 loadAds();
		    }
	
	}
	
	@Override
	protected void onDestroy() {
		// A splash left early opens nothing later.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	        int[] grantResults) {
	    // Only request code 100, the one checkPermissions() uses, is handled.
	    switch (requestCode) {

	        case 100: {
	            Map<String, Integer> permissionResults = new HashMap<String, Integer>();

	            // Initialize the map with all wanted permission
	            // and their grant results set to 0 (GRANTED)
	            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
	            permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);

	            // Populate our map with the request's grant results
	            if (grantResults.length > 0) {
	                // An empty grantResults, as when the request is interrupted, skips all of this
	                // and leaves the splash with no ad loading and no navigation. The loop assumes
	                // permissions and grantResults have the same length.
	                for (int i = 0; i < permissions.length; i++) {
	                    permissionResults.put(permissions[i], grantResults[i]);
	                }

	                // Both storage permissions are granted
	                if (permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                                == PackageManager.PERMISSION_GRANTED
	                        && permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE)
	                                == PackageManager.PERMISSION_GRANTED) {
	                       
	                	   // Starts the same ad-then-navigate flow that onCreate() runs when
	                	   // permissions were already granted.
	                	   loadAds();
	                	Toast.makeText(getApplicationContext(), "Please wait App will be start",
	        					Toast.LENGTH_SHORT).show();
	                	}
	                else {
	                    // At least one permission is denied
	                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
	                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                                && !ActivityCompat.shouldShowRequestPermissionRationale(this,
	                                        Manifest.permission.READ_EXTERNAL_STORAGE))
	                    {
	                        // Rationale is false for both, which after a denial typically means
	                        // the user chose not to be asked again, so only the settings hint is
	                        // shown and the splash stays put.
	                        Toast.makeText(
	                                        this,
	                                        "Go to settings and enable permissions",
	                                        Toast.LENGTH_LONG)
	                                .show();
	                    }

	                    // Now ask for the permissions
	                    else {

	                        // Cancel closes the splash. OK calls checkPermissions() again, which
	                        // re-requests the denied permissions and leads back into this method.
	                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                switch (which) {
	                                    case DialogInterface.BUTTON_NEGATIVE:
	                                        System.gc();
	                                        finish();
	                                        return;

	                                    case DialogInterface.BUTTON_POSITIVE:
	                                        checkPermissions();
	                                    	break;
	                                }
	                                
	                            }
	                        };

	                        showDialog("Permission required for this app", listener);
	                    }
	                }
	            }

	            break;
	        }
	    }
	}
}
