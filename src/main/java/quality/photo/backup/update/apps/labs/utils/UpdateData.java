/*
 * Groups update entries, each with a name, package name and icon URL, all defaulting to "" rather
 * than null. Two static lists, items and pending, are shared by every user of the class for the
 * life of the process.
 */
package quality.photo.backup.update.apps.labs.utils;

import java.util.ArrayList;

public class UpdateData {


    public static class UpdateItem {
        String name = "";
        String packageName = "";
        String iconUrl = "";
        /**
         * setItems() replaces this reference, so anyone holding the old list keeps seeing the old
         * one.
         */
        public static ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
        public static ArrayList<UpdateItem> pending = new ArrayList<UpdateItem>();

        public static void setItems(ArrayList<UpdateItem> newitems) {
            items = newitems;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
