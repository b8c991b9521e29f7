/*
 * Holds one app's APK path, package name, version, icon, label and size, plus two independent
 * boolean flags, checked and selected. getFormattedSize() turns the raw size in bytes into a short
 * display string with one decimal place.
 */
package quality.photo.backup.update.apps.labs.utils;

import android.graphics.drawable.Drawable;

import java.math.BigDecimal;

public class AppInfo {
    private String apkPath;
    private String packageName;
    private String version;
    private Drawable icon;
    private String label;
    private boolean checked;
    private boolean selected;

    private long size;

    public void setSize(long size) {
        this.size = size;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getApkPath() {
        return apkPath;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public void setChecked(boolean checked) {
        this.checked = checked;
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

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Sizes of 1 MiB (1,048,576 bytes) and up are shown in MB, smaller ones in KB, each rounded
     * half-up to one decimal. For example, 2,621,440 bytes gives "2.5MB", 1536 gives "1.5KB", and
     * 1023 gives 0.999… rounded to "1.0KB".
     */
    public String getFormattedSize() {
        String title = "KB";
        double Kb = (double) size / (double) 1024; // Converting to KBs
        double mB = (double) size / (1024 * 1024); // Converting to MBs
        if (size >= (1024 * 1024)) {
            // Built from the double's decimal text, so rounding applies to the printed digits.
            // String.valueOf on the rounded double keeps a trailing ".0", as in "1.0MB".
            BigDecimal bd = new BigDecimal(String.valueOf(mB));
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            title = String.valueOf(bd.doubleValue()) + "MB";
        } else {
            BigDecimal bd = new BigDecimal(String.valueOf(Kb));
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            title = String.valueOf(bd.doubleValue()) + "KB";

        }
        return title;
    }
}
