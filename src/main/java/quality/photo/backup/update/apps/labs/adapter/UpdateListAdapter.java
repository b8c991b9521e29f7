/*
 * Lists apps as AppEntry rows with a live name filter and opens a details screen for the app
 * tapped. It keeps two lists. allItems is fixed at construction, and displayedItems is what the
 * list shows and what filter results replace. Filtering runs on the filter's worker thread and
 * reads only allItems, and publishResults then swaps displayedItems and notifies the view. A row's
 * button and its whole layout both start AppDetails_Activity for a result, so the context passed
 * in must be an Activity.
 */
package quality.photo.backup.update.apps.labs.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quality.photo.backup.update.apps.labs.AppDetails_Activity;
import quality.photo.backup.update.apps.labs.R;
import quality.photo.backup.update.apps.labs.utils.AppEntry;

public class UpdateListAdapter extends BaseAdapter implements Filterable {
    private List<AppEntry> displayedItems;
    private List<AppEntry> allItems;
    private Context context;
    ViewHolder holder;
    private LayoutInflater inflater;
    private String buttonLabel;

    public UpdateListAdapter(Context context, List<AppEntry> entries, String buttonLabel) {
        this.context = context;
        // The two lists are separate copies, so replacing or clearing the shown list leaves
        // allItems and the caller's list unchanged.
        this.displayedItems = new ArrayList<>(entries);
        this.allItems = new ArrayList<>(entries);
        this.buttonLabel = buttonLabel;
    }

    /**
     * The given list is copied before it is shown, so displayedItems never shares a list object
     * with allItems or with the filter results.
     */
    public void replaceItems(List<AppEntry> items) {
        this.displayedItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.displayedItems.size();
    }

    public Filter getFilter() {
        return new Filter() {
            protected FilterResults performFiltering(CharSequence constraint) {
                System.out.println("here is the final 0432 " + constraint);
                FilterResults results = new FilterResults();
                // Each pass has its own list: every getFilter() call makes a new Filter with a
                // worker thread of its own.
                ArrayList<AppEntry> filteredResults = new ArrayList<>();
                // With no text, the results carry allItems itself and its size, so every app shows
                // again.
                if (constraint == null || constraint.length() == 0) {
                    System.out.println("here is the final 0432  if " );
                    results.count = UpdateListAdapter.this.allItems.size();
                    results.values = UpdateListAdapter.this.allItems;
                } else {
                    System.out.println("here is the final 0432  else " + constraint+"  "+displayedItems.size());
                    String prefix = constraint.toString().toLowerCase();
                    // Matching is a case-insensitive prefix test on the label. "ca" matches
                    // "Camera" and "calendar" but not "Pocket Cast".
                    for (int i = 0; i < UpdateListAdapter.this.allItems.size(); i++) {
                        System.out.println("here is the final dummy"+UpdateListAdapter.this.allItems.size());
                        if (String.valueOf(UpdateListAdapter.this.allItems.get(i).getLabel()).toLowerCase().startsWith(prefix)) {
                            // Each match becomes a new AppEntry that holds the label, package
                            // name, timestamp, version, description and icon of the entry in
                            // allItems.
                            AppEntry appEntry  = new AppEntry();
                            appEntry.setLabel(UpdateListAdapter.this.allItems.get(i).getLabel());
                            appEntry.setPackageName(UpdateListAdapter.this.allItems.get(i).getPackageName());
                            appEntry.setTimestamp(UpdateListAdapter.this.allItems.get(i).getTimestamp());
                            appEntry.setVersion(UpdateListAdapter.this.allItems.get(i).getVersion());
                            appEntry.setDescription(UpdateListAdapter.this.allItems.get(i).getDescription());
                            appEntry.setIcon(UpdateListAdapter.this.allItems.get(i).getIcon());
                            filteredResults.add(appEntry);
                            System.out.println("here is the final data "+filteredResults.size());
                            // count and values are set only when something matches. With no match
                            // both keep their defaults, and publishResults treats that as empty.
                            results.count = filteredResults.size();
                            results.values = filteredResults;
                        }
                    }
                }
                return results;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                System.out.println("constraint " + constraint);
                System.out.println("here if the final result value " + results.values);
                System.out.println("here is final  result count " + results.count);
                    System.out.println("here is the final count " + results.count);
                    // No match leaves values null and count zero, so the shown list is emptied.
                    if (results.values == null && results.count <= 0) {

                        displayedItems.clear();
                        UpdateListAdapter.this.notifyDataSetChanged();
                    System.out.println("here is the final count array "+displayedItems.size());

                    } else {
                        // Otherwise the shown list becomes the results. replaceItems wraps them in
                        // a new list and notifies the view.
                        UpdateListAdapter.this.displayedItems = (ArrayList) results.values;
                        replaceItems(UpdateListAdapter.this.displayedItems);

                    }
            }
        };
    }

    public Object getItem(int position) {
        return this.displayedItems.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public int getItemViewType(int position) {
        // Most positions get type 1; type 0 goes to position 5 and to each multiple of 10 above
        // 10. For example, 0 and 10 give 1, while 5, 20 and 30 give 0.
        if (position == 0 || (position != 5 && (position % 10 != 0 || position <= 10))) {
            return 1;
        }
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("checking viewType List");
        // A fresh holder and a fresh row are made on every call. convertView is not reused, and
        // the holder field is overwritten each time.
        this.holder = new ViewHolder();
        this.inflater = LayoutInflater.from(this.context);
        View v = this.inflater.inflate(R.layout.updatedownloadedapplistview, parent, false);
        this.holder.iconView = (ImageView) v.findViewById(R.id.iconList);
        this.holder.nameText = (TextView) v.findViewById(R.id.listViewAppDisplay);
        // updateText and updateButton are found by the same id, so both refer to the one button
        // view.
        this.holder.updateText = (TextView) v.findViewById(R.id.listViewClickUpdate);
        this.holder.sizeText = (TextView) v.findViewById(R.id.listViewApkSize);
        this.holder.dateText = (TextView) v.findViewById(R.id.listViewInstallationDate);
        this.holder.updateButton = (Button) v.findViewById(R.id.listViewClickUpdate);
        this.holder.clickLayout = (LinearLayout) v.findViewById(R.id.holeLayoutClick);
        v.setTag(this.holder);
        this.holder.iconView.setImageDrawable(this.displayedItems.get(position).getIcon());
        this.holder.nameText.setText(this.displayedItems.get(position).getLabel());
        // The size field shows the package name and the date field shows the version, as AppEntry
        // gives them.
        this.holder.sizeText.setText(String.valueOf(this.displayedItems.get(position).getPackageName()));
        this.holder.dateText.setText(this.displayedItems.get(position).getVersion());

        // The comparison ignores case, so "update found" also switches the button text to "Check
        // Update".
        if (buttonLabel.equalsIgnoreCase("Update Found")) {
            System.out.println("here is button text change " + buttonLabel);
            holder.updateButton.setText("Check Update");
        }
        this.holder.updateButton.setOnClickListener(new View.OnClickListener() {
            // The entry is looked up at click time by the captured position, so it reads whatever
            // displayedItems holds at that index then. The extra named PackageName carries the
            // entry's description, and request code 74 is what the activity's onActivityResult
            // receives.
            public void onClick(View v) {
                Intent intent = new Intent(UpdateListAdapter.this.context, AppDetails_Activity.class);
                intent.putExtra("PackageName", UpdateListAdapter.this.displayedItems.get(position).getDescription());
                System.out.println("package name is here "+UpdateListAdapter.this.displayedItems.get(position).getDescription());
                ((Activity) UpdateListAdapter.this.context).startActivityForResult(intent, 74);
            }

        });

        // Tapping anywhere on the row does the same as the button.
        this.holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UpdateListAdapter.this.context, AppDetails_Activity.class);
                intent.putExtra("PackageName", UpdateListAdapter.this.displayedItems.get(position).getDescription());
                System.out.println("package name is here "+UpdateListAdapter.this.displayedItems.get(position).getDescription());
                ((Activity) UpdateListAdapter.this.context).startActivityForResult(intent, 74);
            }
        });
        return v;
    }

    /**
     * This matches the two values getItemViewType returns, 0 and 1.
     */
    public int getViewTypeCount() {
        return 2;
    }

    private class ViewHolder {
        private TextView dateText;
        private ImageView iconView;
        private LinearLayout clickLayout;
        private TextView nameText;
        private TextView sizeText;
        private Button updateButton;
        private TextView updateText;
    }
}
