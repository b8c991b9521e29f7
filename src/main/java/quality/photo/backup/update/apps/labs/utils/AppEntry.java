/*
 * Plain holder for one installed app's details: label, icon, version, package name, description,
 * path, timestamp and size. Fields are filled and read through setters and getters, except
 * sizeBytes, which is a public field. Every field stays null or zero until it is set.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.graphics.drawable.Drawable;

public class AppEntry {
    private long timestamp;
    /**
     * A CharSequence, so it can carry styled text, unlike the String fields.
     */
    private CharSequence label;
    private Drawable icon;
    private String description;
    private String version;
    private String path;
    private String packageName;
    /**
     * Public and without accessors, so callers read and write it directly.
     */
    public long sizeBytes;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getVersion() {
        return version;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }


    public Drawable getIcon() {
        return icon;
    }
}
