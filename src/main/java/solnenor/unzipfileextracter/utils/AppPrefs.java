/*
 * Holds static state shared by the screens: the links read from the promoted-apps JSON, the parsed
 * app lists and the endpoints built from serverUrl. It also wraps one private SharedPreferences
 * file with typed getters and setters.
 */
package solnenor.unzipfileextracter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import solnenor.unzipfileextracter.model.AppItem;

/**
 * Links and lists shared by the screens, the promoted-apps server's addresses, and the app's
 * preferences.
 */
public class AppPrefs {
    /** "ac_link" of the promoted-apps JSON. */
    public static String moreAppsLink = "";
    /** "privacy_link" of the promoted-apps JSON; null until one is read. */
    public static String privacyLink;
    /**
     * These static lists live as long as the process and start empty, not null.
     */
    public static ArrayList<AppItem> splashApps = new ArrayList<>();
    public static ArrayList<AppItem> exitApps = new ArrayList<>();

    /** The promoted-apps server, on this machine. */
    public static String serverUrl = "http://localhost:8000/";
    /**
     * Built once when the class loads, so changing serverUrl later leaves these three endpoints as
     * they were.
     */
    public static String splashAppsUrl = serverUrl + "splash.json";
    public static String exitAppsUrl = serverUrl + "exit.json";
    public static String tokenUrl = serverUrl + "token";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static SharedPreferences prefs(Context context) {
        // Every key shares the app_prefs file, and MODE_PRIVATE limits it to this app.
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0 here, false in getBoolean and an empty string in getString, so
        // a stored default can't be told from an absent key.
        return prefs(context).getInt(key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        // apply writes to disk in the background, but the new value is readable at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
