/*
 * Shows a list of strings, one per row, each in a TextView from the expandablelistview layout;
 * item ids are the positions.
 */
package quality.photo.backup.update.apps.labs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import quality.photo.backup.update.apps.labs.R;

public class StringListAdapter extends BaseAdapter {

    private List<String> items;

    private LayoutInflater inflater;

    public StringListAdapter(Context context, List<String> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, with no parent and no reuse of convertView, and its
        // text is the string at that position.
        View v = inflater.inflate(R.layout.expandablelistview, null);
        ((TextView) v.findViewById(R.id.ExpandableListView)).setText(items.get(position));

        return v;
    }
}
