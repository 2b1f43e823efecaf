/*
 * Holds one public static string that any code can reassign.
 */
package app.request;

public class RequestDefaults {
    public static String defaultValue = "";
}
