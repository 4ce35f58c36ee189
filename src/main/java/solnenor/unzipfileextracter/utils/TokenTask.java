package solnenor.unzipfileextracter.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the token with the package name to the server; once the server has taken it, the
 * "token" preference is set so that it is not sent again.
 */
public class TokenTask extends AsyncTask<String, Void, Boolean> {
    private final Context context;

    public TokenTask(Context context) {
        // The application context, so the task keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... tokens) {
        try {
            // appendQueryParameter encodes the token and the package name.
            String url = Uri.parse(AppPrefs.tokenUrl).buildUpon()
                    .appendQueryParameter("token", tokens[0])
                    .appendQueryParameter("package", context.getPackageName()).build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Only the status is read; any other code or a failure returns false and leaves
                // the preference unset.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean accepted) {
        if (accepted) {
            AppPrefs.setBoolean(context, "token", true);
        }
    }
}
