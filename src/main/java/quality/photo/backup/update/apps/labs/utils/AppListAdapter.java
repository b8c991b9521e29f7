/*
 * Feeds a list of UpdateData.UpdateItem into list rows, each row a card showing the item's name
 * and its icon, which Glide loads from the icon URL with a placeholder until it arrives. Row views
 * are reused through a ViewHolder stored in the view's tag. Card backgrounds cycle through six
 * colors using a counter that advances on every getView() call, not per position.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import quality.photo.backup.update.apps.labs.R;

public class AppListAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Kept by reference, so changes to the caller's list show up here once the adapter is told to
     * refresh.
     */
    ArrayList<UpdateData.UpdateItem> items = new ArrayList<UpdateData.UpdateItem>();
    private static LayoutInflater inflater = null;

    public AppListAdapter(Activity activity, ArrayList<UpdateData.UpdateItem> items) {
        this.items = items;
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        // Opaque ARGB colors (alpha 0xFF), indexed by colorIndex.
        colors = new int[]{0xFFE74C3C, 0xFF2980B9, 0xFF27AE60, 0xFFE67E22, 0xFF8E44AD, 0xFFD2527F};
       
    }
    int[] colors;
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the UpdateItem. Callers needing the item must
        // look it up in items themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	static class ViewHolder {
        ImageView imageView;
        TextView nameView;
        CardView cardView;
    }
	/**
	 * Incremented before use, so the first bound row gets colors[1]. Because it counts calls, a
	 * row rebound while scrolling can get a different color.
	 */
	int colorIndex=0;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        final ViewHolder viewHolder;
        if (vi == null) {
            vi = LayoutInflater.from(activity) .inflate(R.layout.exit_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) vi.findViewById(R.id.ivApp);
            viewHolder.nameView = (TextView) vi.findViewById(R.id.txtName);
           
            viewHolder.cardView = (CardView) vi.findViewById(R.id.card_view);
            vi.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) vi.getTag();

        // cycle through the card colors
        colorIndex++;
        // Wraps at the array length, keeping the index within 0–5.
        if(colorIndex==colors.length)
        	colorIndex = 0;
        viewHolder.cardView.setBackgroundColor(colors[colorIndex]);
        UpdateData.UpdateItem card = items.get(position);
        viewHolder.nameView.setText(card.getName());
        // Being selected lets a marquee ellipsize, if the layout sets one, scroll without focus.
        viewHolder.nameView.setSelected(true);
        Glide.with(activity).load(card.getIconUrl()).fitCenter().placeholder(R.drawable.icon128).centerCrop().into(viewHolder.imageView);
        // Clips the icon to its outline; this call exists only from API 21.
        viewHolder.imageView.setClipToOutline(true);
        return vi;
    }
}
