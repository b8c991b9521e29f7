/*
 * Shows saved backup entries in a RecyclerView, each with a thumbnail, a title and a delete
 * control. The constructor sets BackupBaseActivity's backup directory first, because bindItem
 * builds each thumbnail path from it, and Glide then loads that file. Taps on the title or the
 * delete control go to the ItemActionListener with the row's position, and the caller does the
 * edit or delete work.
 */
package quality.photo.backup.update.apps.labs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import quality.photo.backup.update.apps.labs.BackupBaseActivity;
import quality.photo.backup.update.apps.labs.R;
import quality.photo.backup.update.apps.labs.utils.InfoItem;

public class BackupListAdapter extends RecyclerView.Adapter {
    Context context;
    ItemActionListener listener;
    ArrayList<InfoItem> items;

    public BackupListAdapter(Context context, ItemActionListener listener, ArrayList<InfoItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // This must run before any bind, since bindItem reads the static backupDirectory to build
        // image paths.
        BackupBaseActivity.setBackupDirectory(context);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast to this adapter's ViewHolder
        // holds.
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        Log.e("Tag", "po"+position);
        // The thumbnail is the file named by the item's detail inside the hidden ".images" folder.
        // A detail of "a.png" gives the backup directory plus "/.images/a.png".
        Glide.with(this.context).load(BackupBaseActivity.backupDirectory + "/.images/" + this.items.get(position).getDetail()).into(holder.thumbnail);
        Log.e("Tag", "img"+BackupBaseActivity.backupDirectory + "/images/" + this.items.get(position).getDetail());
        holder.title.setText(this.items.get(position).getExtra());
        // The position is captured at bind time, so the listener is told the index the row had
        // then.
        holder.title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BackupListAdapter.this.listener.onEditClicked(position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BackupListAdapter.this.listener.onDeleteClicked(position);
            }
        });
    }
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.allbackuplist_items, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final BackupListAdapter adapter;
        TextView title;
        LinearLayout deleteButton;
        ImageView thumbnail;

        public ViewHolder(BackupListAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            this.title = (TextView) view.findViewById(R.id.iv_creationimage);
            this.deleteButton = (LinearLayout) view.findViewById(R.id.ll_delete);
            this.thumbnail = (ImageView) view.findViewById(R.id.image1);
        }
    }

    /**
     * Callbacks that the hosting screen implements to act on a row by its index in the item list.
     */
    public interface ItemActionListener {
        void onDeleteClicked(int position);

        void onEditClicked(int position);
    }
}
