package quality.photo.backup.update.apps.labs.utils;

import java.util.ArrayList;

public class UpdateData {


    /**
     * String fields start as "" rather than null.
     */
    public static class UpdateItem {
        String name = "";
        String path = "";
        String size = "";
        /**
         * items and pending are static and shared by every UpdateItem. setItems swaps the
         * reference, so anyone holding the old list keeps the old one.
         */
        public static ArrayList<UpdateItem> items = new ArrayList<UpdateItem>();
        public static ArrayList<UpdateItem> pending = new ArrayList<UpdateItem>();

        public static void setItems(ArrayList<UpdateItem> newitems) {
            items = newitems;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
