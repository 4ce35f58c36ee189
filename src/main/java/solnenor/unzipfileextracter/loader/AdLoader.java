package solnenor.unzipfileextracter.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solnenor.unzipfileextracter.model.AppItem;
import solnenor.unzipfileextracter.utils.AppPrefs;

/**
 * Fetches the promoted-apps JSON, stores it for offline use and parses its app list.
 */
public class AdLoader {

    public interface AppListCallback {
        void onAppListLoaded(ArrayList<AppItem> appItems, boolean isReload);
    }

    /**
     * Fetches url off the main thread and hands the parsed list to caller on the main thread, or
     * null when the fetch or the JSON fails. The text is stored as "exit_json" when isReload, else
     * as "splash_json".
     */
    public void loadAppList(final AppListCallback caller, final String url, final boolean isReload) {
        // The caller must be a Context, and the task holds it until the result is delivered.
        final Context context = (Context) caller;
        new AsyncTask<Void, Void, ArrayList<AppItem>>() {
            @Override
            protected ArrayList<AppItem> doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream()) {
                    // "\\A" as delimiter reads the whole body as one token; an empty body throws
                    // and yields null.
                    String data = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    JSONObject jsonObject = new JSONObject(data);
                    // Stored only once the text parses as an object, even if "data" is missing
                    // below.
                    AppPrefs.setString(context, isReload ? "exit_json" : "splash_json", data);
                    // optString gives "" for a missing key, so the shared links keep their earlier
                    // values.
                    if (!TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                        AppPrefs.moreAppsLink = jsonObject.optString("ac_link");
                    }
                    if (!TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                        AppPrefs.privacyLink = jsonObject.optString("privacy_link");
                    }
                    return parseAppList(jsonObject.getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<AppItem> appItems) {
                caller.onAppListLoaded(appItems, isReload);
            }
        }.execute();
    }

    public ArrayList<AppItem> parseAppList(JSONArray array) throws JSONException {
        ArrayList<AppItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A missing name or link fails the whole list, not just that app.
            JSONObject app = array.getJSONObject(i);
            list.add(new AppItem(app.getString("name"), app.getString("link")));
        }
        return list;
    }
}
