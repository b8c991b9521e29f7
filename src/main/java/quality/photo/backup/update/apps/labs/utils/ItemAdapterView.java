/*
 * Base class for sideways-scrolling views fed by an adapter. Subclasses build their item views in
 * setAdapter and send taps through performItemClick. performItemClick passes the adapter position
 * and id to the one registered ItemClickListener.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A view whose items come from an adapter and sit in a row that scrolls sideways. A tap on an
 * item reaches the ItemClickListener with the item's adapter position.
 */
public abstract class ItemAdapterView<T extends Adapter> extends HorizontalScrollView {
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(ItemAdapterView<?> parent, View view, int position, long id);
    }

    public ItemAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * With no listener set, a tap is ignored. A later setOnItemClickListener call replaces the
     * previous listener rather than adding a second one.
     */
    protected void performItemClick(View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(this, view, position, id);
        }
    }
}
