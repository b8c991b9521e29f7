/*
 * Lays out one view per adapter item in a single horizontal LinearLayout inside the scroll view.
 * Taps go to ItemAdapterView's listener with the item's position and its adapter id, which is read
 * at click time.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Shows one view per adapter item, side by side in one row.
 */
public class TwoWayGridView extends ItemAdapterView<ListAdapter> {

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown items with a view for each item of the adapter.
     */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        LinearLayout row = new LinearLayout(getContext());
        // A HorizontalScrollView may host only one direct child, so the old row must be removed
        // before the new one is added.
        removeAllViews();
        addView(row);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing null as the convert view makes the adapter inflate a fresh view for each
            // item. The row is built once, so later adapter changes appear only after another
            // setAdapter call.
            View item = adapter.getView(position, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performItemClick(view, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }
}
