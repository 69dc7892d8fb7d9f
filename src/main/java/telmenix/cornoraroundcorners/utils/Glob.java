/*
 * Holds one globally readable and writable static string for the tap publisher id.
 */
package telmenix.cornoraroundcorners.utils;

public class Glob {
    static public String tap_id = "YOUR_TAP_PUBLISHER_ID";
}
