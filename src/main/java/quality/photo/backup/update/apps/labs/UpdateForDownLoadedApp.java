/*
 * Builds the list of installed apps that lack the system flag, shows it through UpdateListAdapter,
 * and narrows it as the user types. onCreate collects the label, icon, package name and version
 * name of each app into AppEntry objects. It passes these objects and the intent's "_data" string
 * to the adapter, then connects the search field's text changes to the adapter's filter. The
 * adapter field is set before the watcher is added, because the watcher reads that field.
 */
package quality.photo.backup.update.apps.labs;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import quality.photo.backup.update.apps.labs.adapter.UpdateListAdapter;
import quality.photo.backup.update.apps.labs.utils.AppEntry;

/**
 * Lists every installed app that is not a system app. The "_data" extra is handed to the adapter
 * as its button label, and the search field filters the rows by label.
 */
public class UpdateForDownLoadedApp extends AppCompatActivity {
    /**
     * Kept as a field so the text watcher below can reach the same adapter the list shows.
     */
    UpdateListAdapter updateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_list);

        PackageManager pm = getPackageManager();
        List<AppEntry> entries = new ArrayList<>();
        // Flags 0 asks for no extra metadata. The running app has no system flag, so it appears in
        // its own list.
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                continue;
            }
            try {
                AppEntry entry = new AppEntry();
                entry.setLabel(app.loadLabel(pm));
                entry.setIcon(app.loadIcon(pm));
                entry.setPackageName(app.packageName);
                // If getPackageInfo cannot find the package, it throws here, and the entry is
                // dropped before it is added to the list.
                entry.setVersion(pm.getPackageInfo(app.packageName, 0).versionName);
                // The adapter hands the description on as the details screen's package name.
                entry.setDescription(app.packageName);
                entries.add(entry);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        updateAdapter = new UpdateListAdapter(this, entries, getIntent().getStringExtra("_data"));
        ((ListView) findViewById(R.id.updateList)).setAdapter(updateAdapter);

        ((EditText) findViewById(R.id.searchApps)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. Android's Filter works off the UI thread and publishes
                // its result later, so the list changes shortly after the text does.
                updateAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
