/*
 * Plain holder for three strings, a label, a detail and an extra. Each has its own getter and
 * setter and is null until set.
 */
package quality.photo.backup.update.apps.labs.utils;

public class InfoItem {
    private String label;
    private String detail;
    private String extra;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
