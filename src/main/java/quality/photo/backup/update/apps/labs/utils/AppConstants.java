/*
 * Holds the app-wide title as a mutable static string.
 */
package quality.photo.backup.update.apps.labs.utils;

public class AppConstants {
    public static String appTitle = "Application Update Checker";
}
