/*
 * Shows an exit screen with quit, stay, rate and privacy buttons, plus a grid of other apps
 * fetched from a remote catalog. onCreate binds the buttons and, when a network is up, runs
 * ExitAppsTask. That task calls fetchApps off the UI thread to fill appList, copies it into
 * shuffledApps in random order and posts message 1 to handler. On the UI thread the handler calls
 * showApps, which attaches an AppListAdapter to the grid and offers to open the store page of a
 * tapped app. Without a network only an alert appears and the grid stays empty.
 */
package quality.photo.backup.update.apps.labs.activity;

import android.app.AlertDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

import quality.photo.backup.update.apps.labs.R;
import quality.photo.backup.update.apps.labs.utils.AppListAdapter;
import quality.photo.backup.update.apps.labs.utils.ItemAdapterView;
import quality.photo.backup.update.apps.labs.utils.TwoWayGridView;
import quality.photo.backup.update.apps.labs.utils.UpdateData;

public class Exit_Activity extends AppCompatActivity implements View.OnClickListener {

    private TextView btnYes, btnNo, btnRate, btnPrivacy;
    String currentPackage;

    /**
     * Positions of appList already copied into shuffledApps during the shuffle; a drawn position
     * found here is rejected as a repeat.
     */
    ArrayList<Integer> shuffledIndices;
    /**
     * Written by the background task and read by handler on the UI thread; it starts empty so the
     * size check in handler is valid before any fetch.
     */
    ArrayList<UpdateData.UpdateItem> shuffledApps = new ArrayList<UpdateData.UpdateItem>();
    private TwoWayGridView appGrid;
    /**
     * Collects every catalog entry except this app's own package; fetchApps only appends, so it
     * never removes earlier entries.
     */
    ArrayList<UpdateData.UpdateItem> appList = new ArrayList<UpdateData.UpdateItem>();
    /**
     * Raw body of the last catalog reply; it stays null if the request throws before a body is
     * read.
     */
    String responseText;
    /**
     * Catalog endpoint that fetchApps posts this app's package name to.
     */
    String url = "http://www.promo-server.example/catalog/exit/appback.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        bindButtons();

        // The fetch only starts when a connection exists; otherwise the alert is shown, no task
        // runs and the grid is never filled.
        if (isNetworkAvailable()) {
            new ExitAppsTask().execute();
        } else {
            showAlert("Please Connect Internet !!!!");
        }
    }

    /**
     * Created on the UI thread while the activity is built, so handleMessage runs there and may
     * touch views. This is why the background task posts here instead of calling showApps itself.
     * Only code 1 does anything; the 99 sent on failure matches no case.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty result leaves the grid untouched, for example when the only entry
                    // was this app's own package.
                    if (shuffledApps.size() > 0) {
                        showApps(shuffledApps);
                    }
                    break;
            }
        }
    };

    private class ExitAppsTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs fetchApps and the shuffle on a worker thread, then signals the UI thread through
         * handler.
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
                    // Draws random positions until every index of appList has been taken once. A
                    // position already in shuffledIndices is redrawn without advancing i. With 3
                    // apps, the draws 2, 2, 0, 1 give the order item 2, item 0, item 1. The loop
                    // ends when i reaches the list size, so shuffledApps holds each item exactly
                    // once.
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
                // Sent even when appList is empty; the handler then skips showApps.
                handler.sendMessage(handler.obtainMessage(1));


            } catch (Exception e) {
                // Any exception from fetching or shuffling lands here with code 99, which the
                // handler does not act on.
                handler.sendMessage(handler.obtainMessage(99));
            }
            return null;
        }

        protected void onPostExecute(Void args) {
            super.onPostExecute(args);
        }
    }

    /**
     * Binds apps to the grid and sets a tap listener that asks whether to open the tapped app's
     * store page. The listeners read apps again, so position indexes this same list.
     */
    private void showApps(ArrayList<UpdateData.UpdateItem> apps) {

        if (apps.size() >= 0) {
            appGrid = (TwoWayGridView) findViewById(R.id.rvAppList);
            AppListAdapter adapter = new AppListAdapter(this, apps);
            appGrid.setAdapter(adapter);
            appGrid.setOnItemClickListener(new ItemAdapterView.ItemClickListener() {
                @Override
                public void onItemClick(ItemAdapterView<?> parent, View view, final int position, long id) {

                    new AlertDialog.Builder(Exit_Activity.this, R.style.CustomDialogTheme)
                            .setTitle(apps.get(position).getName())
                            .setMessage("Do you want to open " + apps.get(position).getName() + " in Google Play Store?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    try {
                                        // Tries the store app's market scheme first; when no
                                        // activity handles it, the catch opens the same package id
                                        // as a web page.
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
     * Posts this app's package name as the form field packagename and parses the reply as a JSON
     * object. Its data array holds AppName, PkgName and AppIcon strings. One UpdateItem is
     * appended for each entry whose PkgName differs from this app's package. A JSON or IO error
     * stops parsing and keeps the entries added so far.
     */
    private void fetchApps() {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {

            List<NameValuePair> list = new ArrayList<NameValuePair>(3);
            list.add(new BasicNameValuePair("packagename", this.getApplicationContext().getPackageName()));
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
            // A reply without a data array throws JSONException here; the catch below swallows it,
            // so appList gains nothing.
            JSONArray jsonArray = jsonObj.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject appJson = jsonArray.getJSONObject(i);

                String appName = appJson.getString("AppName");
                String pkgName = appJson.getString("PkgName");
                String appIcon = appJson.getString("AppIcon");

                currentPackage = this.getApplicationContext().getPackageName().trim();
                // Keeps this app out of its own list; the comparison is exact, so case or extra
                // spacing in PkgName counts as a different package.
                if (!(pkgName.equals(currentPackage))) {
                    UpdateData.UpdateItem app = new UpdateData.UpdateItem();
                    app.setName(appName);
                    app.setPackageName(pkgName);
                    app.setIconUrl(appIcon);
                    appList.add(app);
                    // Runs after every added entry, so the last call is made with the complete
                    // list.
                    UpdateData.UpdateItem.setItems(appList);
                }
            }
        } catch (JSONException | IOException e) {

        }
    }

    /**
     * All four buttons share this activity's onClick, which tells them apart by view id.
     */
    private void bindButtons() {
        btnYes = (TextView) findViewById(R.id.btnYes);
        btnYes.setOnClickListener(this);

        btnNo = (TextView) findViewById(R.id.btnNo);
        btnNo.setOnClickListener(this);

        btnRate = (TextView) findViewById(R.id.btnRate);
        btnRate.setOnClickListener(this);

        btnPrivacy = (TextView) findViewById(R.id.btnPrivacy);
        btnPrivacy.setOnClickListener(this);
    }

    public void showAlert(String msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Alert !");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * True only when an active network exists and reports connected-or-connecting, available and
     * connected; the last two checks query getActiveNetworkInfo again.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting() && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Opens this app's own store page; with no handler for the market scheme only a toast appears
     * and no web page is tried.
     */
    public void openPlayStore() {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {

            Toast.makeText(Exit_Activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Back quits the whole app, not just this screen: after the default handling the task is moved
     * to the background, the process is killed and System.exit is called.
     */
    @Override

    public void onBackPressed() {

        super.onBackPressed();
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        finish();
    }

    /**
     * Yes quits the same way as back. No closes only this screen and returns to the previous one.
     * Rate opens the store page, and Privacy opens PolicyActivity.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnYes) {
            super.onBackPressed();
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            finish();
        } else if (view.getId() == R.id.btnNo) {
            finish();

        } else if (view.getId() == R.id.btnRate) {
            openPlayStore();
        } else if (view.getId() == R.id.btnPrivacy) {
            startActivity(new Intent(this, PolicyActivity.class));
        }
    }

}
