/*
 * Shows an exit confirmation screen with a grid of promoted apps, a privacy-policy link and an
 * AdMob interstitial. onCreate starts loading the interstitial, builds the views and calls
 * loadContent. When online, loadContent shows the app list cached in AppPrefs.exitApps and then
 * refreshes it through AdLoader; when offline, it parses the JSON saved under "exit_json".
 * AdLoader answers through onAppListLoaded, which stores the list in AppPrefs and hands it to
 * showAppList. The Yes button takes two taps, tracked by the static exitStage, and a confirmed
 * exit returns RESULT_OK to the caller, while No finishes without setting a result.
 */
package solnenor.unzipfileextracter.Activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.adapter.AppGridAdapter;
import solnenor.unzipfileextracter.utils.AppPrefs;
import solnenor.unzipfileextracter.model.AppItem;
import solnenor.unzipfileextracter.loader.AdLoader;
import solnenor.unzipfileextracter.reciever.NetworkChangeReceiver;

public class ExitActivity extends AppCompatActivity implements AdLoader.AppListCallback {

    private TextView noButton;
    private TextView yesButton;

    private InterstitialAd adInterstitial;

    private TextView privacyPolicyView;

    AdLoader adLoader;
    ArrayList<AppItem> appList;
    GridView appGrid;

    BroadcastReceiver networkReceiver;

    /**
     * Tap stage of the Yes button: 0 means the next tap shows the interstitial, and 1 means it
     * exits. Because it is static it outlives this activity, so leaving through No with the stage
     * at 1 makes the first Yes tap of the next ExitActivity exit at once.
     */
    public static int exitStage = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        // The interstitial is created and a load is requested here so it has time to load before
        // the first Yes tap. If it is not loaded by then, showInterstitial skips it.
        initInterstitial(this);
        reloadInterstitial();
        adLoader = new AdLoader();
        initViews();
        loadContent();
    }

    private void initViews() {
        // appList is the single list behind both the grid adapter and the item-click lookup, so it
        // must exist before any list is shown.
        appList = new ArrayList<>();
        appGrid = (GridView) findViewById(R.id.gvAppList);
        noButton = (TextView) findViewById(R.id.btnNo);

        yesButton = (TextView) findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap shows the interstitial, the next one confirms the exit.
                if (exitStage == 0) {
                    showInterstitial();
                    // The stage advances even when no ad was loaded and nothing was shown, so the
                    // second tap always exits.
                    exitStage = 1;
                } else {
                    exitStage = 0;
                    // RESULT_OK tells the launching activity that exit was confirmed. Finishing
                    // through No leaves the default canceled result.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        privacyPolicyView = (TextView) findViewById(R.id.txtPrivacyPolicy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebActivity loads AppPrefs.privacyLink, so it is opened only when a link is
                // known and a network is reported. If either check fails, the same no-connection
                // toast appears.
                if (AppPrefs.isNetworkAvailable(ExitActivity.this) && AppPrefs.privacyLink != null) {
                    Intent webIntent = new Intent(ExitActivity.this, WebActivity.class);
                    startActivity(webIntent);
                } else {
                    Toast.makeText(ExitActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position i indexes appList, the list the adapter shows, so the link opened
                    // belongs to the tapped item. A link that no installed app handles raises
                    // ActivityNotFoundException, which ends in the toast below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(i).getLink())));
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Back is consumed with no action, so the screen can be left only through the Yes and No
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is registered on each resume and unregistered in onPause, so each
        // registration is paired with one visible period.
        networkReceiver = new NetworkChangeReceiver(ExitActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /**
     * When online, any cached list is shown first so the grid is not empty while AdLoader fetches
     * a fresh one with the reload flag set. When offline, the last saved JSON response is the only
     * source.
     */
    public void loadContent() {
        if (AppPrefs.isNetworkAvailable(this)) {
            if (AppPrefs.exitApps.size() > 0) {
                showAppList(AppPrefs.exitApps);
            }
            requestAds();
        } else {
            loadJsonData();
        }
    }

    private void requestAds() {
        adLoader.loadAppList(ExitActivity.this, AppPrefs.exitAppsUrl, true);
    }

    private void loadJsonData() {
        // Expected shape: a boolean "status", optional "ac_link" and "privacy_link" strings, and a
        // "data" array of apps. A missing status or data key throws JSONException, which is caught
        // and logged and leaves the grid unchanged. An empty link leaves the AppPrefs value as it
        // was.
        String data = AppPrefs.getString(this, "exit_json");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getBoolean("status")) {
                    if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                        AppPrefs.moreAppsLink = jsonObject.optString("ac_link");
                    }
                    if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                        AppPrefs.privacyLink = jsonObject.optString("privacy_link");
                    }
                    JSONArray appListArray = jsonObject.getJSONArray("data");
                    if (appListArray.length() != 0) {
                        ArrayList<AppItem> list = adLoader.parseAppList(appListArray);
                        showAppList(list);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showAppList(final ArrayList<AppItem> list) {
        // The adapter wraps the appList field, not the incoming list, so it shows the copy filled
        // in below.
        final AppGridAdapter adapter = new AppGridAdapter(ExitActivity.this, appList);
        // The list, the adapter and the grid are set through runOnUiThread, so this is also used
        // from a callback that is not on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes each call replace the shown items instead of appending to
                // them. An empty list still makes the grid visible, just with no items.
                appList.clear();
                for (int i = 0; i < list.size(); i++) {
                    appList.add(list.get(i));
                    Log.d("size", "setRecyclerView: " + appList.size());
                }
                appGrid.setAdapter(adapter);
                appGrid.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> appItems, boolean isReload) {
        if (appItems != null && appItems.size() > 0) {
            AppPrefs.exitApps = appItems;
            showAppList(AppPrefs.exitApps);
        } else {
            AppPrefs.exitApps = new ArrayList<>();
            showAppList(AppPrefs.exitApps);
        }
    }

    private void initInterstitial(final Context context) {
        adInterstitial = new InterstitialAd(context);
        adInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        adInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A new ad is requested after each close, so a later first-stage tap can show
                // another.
                reloadInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    private void reloadInterstitial() {
        if (adInterstitial != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adInterstitial.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }
}
