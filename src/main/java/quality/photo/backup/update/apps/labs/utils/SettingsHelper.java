/*
 * Lazily created singleton that reads string settings from a private preferences file named after
 * the app's name resource. getInstance() must run first, since it sets the shared context and file
 * name that getPreference() uses.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import quality.photo.backup.update.apps.labs.R;

public class SettingsHelper {
    private static SettingsHelper s;
    private static Context context;
    public static String appName;

    public static SettingsHelper getInstance(Context c) {
        // Each call replaces the static context and appName even when the instance is reused, so
        // the most recent caller's context is the one used.
        context = c;
        appName = context.getString(R.string.app_name);
        if (s == null)
            s = new SettingsHelper();
        return s;
    }

    public String getPreference(String prefValue) {
        String value = "";
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences(appName,
                    Context.MODE_PRIVATE); // 0 - for private mode
            // Returns "" when the key is missing.
            value = settings.getString(prefValue, "");
        }
        return value;
    }
}
