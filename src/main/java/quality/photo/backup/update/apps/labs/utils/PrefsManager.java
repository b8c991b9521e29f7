/*
 * Wraps the app's default SharedPreferences to store a scan-prompt flag and a list of strings. The
 * list is saved as one key per element plus a count key. The single editor is created once and
 * reused, and every setter commits right away.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class PrefsManager {
    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;


    public PrefsManager(Context context) {
        super();
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = prefs.edit();

    }

    public void setScanPrompt(Boolean checkbox) {
        editor.putBoolean("scan_prompt", checkbox);
        editor.commit();
    }

    public Boolean getScanPrompt() {
        // Defaults to false when the flag has never been saved.
        return prefs.getBoolean("scan_prompt", false);
    }

    //fetch list from shared prefers
    public ArrayList<String> getUpdateList() {
        ArrayList<String> list = new ArrayList<String>();
        // A count of 0 when nothing was saved yields an empty list. An element key that is absent
        // comes back as null.
        int count = prefs.getInt("key_update_array", 0);

        for (int i = 0; i < count; i++)
            list.add(prefs.getString("val" + i, null));
        return list;

    }

    //save list into shared prefs
    public void setUpdateList(ArrayList<String> queue) {
        // each value is stored under "val" + its index; the count goes under "key_update_array"
        for (int i = 0; i < queue.size(); i++) {
            editor.putString("val" + i, queue.get(i));
        }
        // Saving a shorter list leaves old "val" keys past the new size in place, but
        // getUpdateList() never reads beyond the stored count.
        editor.putInt("key_update_array", queue.size());
        editor.commit();
    }
}
