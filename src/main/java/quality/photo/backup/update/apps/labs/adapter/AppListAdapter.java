/*
 * Fills a list of installed apps, one row per AppInfo, each with a checkbox, and keeps the apps
 * the user has ticked in selectedApps. getView binds the row's fields and then wires the checkbox.
 * Ticking adds the app and unticking removes it, and the state is also stored on the AppInfo so a
 * recycled row can restore it. The first tick and the last untick switch the backup and search
 * buttons, which are static fields on AllAppsListActivity.
 */
package quality.photo.backup.update.apps.labs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quality.photo.backup.update.apps.labs.AllAppsListActivity;
import quality.photo.backup.update.apps.labs.R;
import quality.photo.backup.update.apps.labs.utils.AppInfo;

public class AppListAdapter extends ArrayAdapter<AppInfo> {
    /**
     * Holds only the checkbox of the row bound most recently; each getView call replaces it.
     */
    CheckBox checkBox;
    private String archivedLabel = null;
    /**
     * Apps ticked so far, with no duplicates; it lives as long as the adapter.
     */
    private ArrayList<AppInfo> selectedApps = new ArrayList<>();
    private String versionLabel = null;
    private LayoutInflater inflater;

    public AppListAdapter(Context context, int textViewResourceId, List<AppInfo> objects) {
        super(context, textViewResourceId, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both labels are read once here. versionLabel is used as a prefix, so version "2.1" shows
        // as the label text followed by "2.1".
        this.versionLabel = context.getString(R.string.app_version);
        this.archivedLabel = context.getString(R.string.app_archived);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final AppInfo app = getItem(position);
            if (convertView == null) {
                // A recycled row is reused as is, and every field below is set again so nothing
                // from the previous app stays.
                convertView = this.inflater.inflate(R.layout.app, parent, false);
            }
            ImageView appThumbnail = (ImageView) convertView.findViewById(R.id.appThumbnail);
            Drawable icon = app.getIcon();
            appThumbnail.setImageDrawable(icon);
            ((TextView) convertView.findViewById(R.id.appTitle)).setText(app.getLabel());
            ((TextView) convertView.findViewById(R.id.appVersion)).setText(this.versionLabel + app.getVersion());
            ((TextView) convertView.findViewById(R.id.appSize)).setText(app.getFormattedSize());
            TextView appArchived = (TextView) convertView.findViewById(R.id.appArchived);
            // The archived mark follows isSelected, which is separate from the checkbox state kept
            // by isChecked.
            if (app.isSelected()) {
                appArchived.setText(this.archivedLabel);
            } else {
                appArchived.setText(null);
            }
            this.checkBox = (CheckBox) convertView.findViewById(R.id.appChecked);
            // The new listener is attached before setChecked below. If a recycled checkbox's state
            // differs from this app's, restoring it fires the listener for this app, so an app
            // already selected is not added again.
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        if (!AppListAdapter.this.selectedApps.contains(app)) {
                            AppListAdapter.this.selectedApps.add(app);
                        }
                        // After the add above, the list holds at least this app, so the pressed
                        // backup icon is shown and search is hidden.
                        if (AppListAdapter.this.selectedApps.size() > 0) {
                            AllAppsListActivity.backupButton.setImageResource(R.drawable.ic_start_backup_press);
                            AllAppsListActivity.searchButton.setVisibility(View.GONE);
                        }
                    } else {
                        AppListAdapter.this.selectedApps.remove(app);
                        // Only removing the last ticked app returns the buttons to their idle
                        // look.
                        if (AppListAdapter.this.selectedApps.size() <= 0) {
                            AllAppsListActivity.backupButton.setImageResource(R.drawable.ic_start_backup);
                            AllAppsListActivity.searchButton.setVisibility(View.VISIBLE);
                        }
                    }
                    app.setChecked(isChecked);
                }
            });
            this.checkBox.setChecked(app.isChecked());
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            return convertView;
        }
    }
}
