/*
 * Serves as the app's start screen: three buttons open the file browser, the store rating page and
 * a more-apps link, and a three-column grid lists promoted apps. A Facebook interstitial and an
 * AdMob interstitial begin loading at creation. The AdMob one is shown after two seconds, and the
 * Facebook one when the browser is opened. loadContent chooses between fetching app lists through
 * AdLoader and reading the JSON cached under "splash_json". AdLoader answers through
 * onAppListLoaded, whose isReload flag separates the splash list from the exit list kept in
 * AppPrefs for ExitActivity. Back opens ExitActivity for a result, and its answer either finishes
 * this screen or schedules the rate dialog.
 */
package solnenor.unzipfileextracter.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.zalvivel.unrar.activity.BrowseSdcardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.adapter.AppListAdapter;
import solnenor.unzipfileextracter.utils.AppPrefs;
import solnenor.unzipfileextracter.utils.TokenTask;
import solnenor.unzipfileextracter.model.AppItem;
import solnenor.unzipfileextracter.loader.AdLoader;
import solnenor.unzipfileextracter.reciever.NetworkChangeReceiver;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AdLoader.AppListCallback {

    /**
     * Process-wide counter that scheduleRateDialog writes to the "dialog_count" preference. It
     * starts again at 0 in each new process, while the stored count persists.
     */
    public static int launchCount = 0;

    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;
    private NativeAd nativeAd;

    private RecyclerView appRecycler;
    private NetworkChangeReceiver networkReceiver;
    private LinearLayout bannerContainer;
    private AdLoader adLoader;

    private ImageView startButton, rateButton, moreButton;

    private AppListAdapter appAdapter;

    private InterstitialAd fbInterstitial;
    /**
     * Fully qualified because the Facebook InterstitialAd holds the short imported name.
     */
    private com.google.android.gms.ads.InterstitialAd adInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mains);

        initFbInterstitial(this);
        initAdmobInterstitial(this);
        loadFbInterstitial();
        loadAdmobInterstitial();
        adLoader = new AdLoader();
        initViews();
        setupRecycler();
        requestStoragePermission();
        // After 2000 ms the AdMob interstitial is shown, but only if it has loaded by then and the
        // activity is not finishing; otherwise nothing is shown from here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showAdmobInterstitial();
                }
            }
        }, 2000);
    }

    private void requestStoragePermission() {
        // Runtime permission requests exist only from API 23 (M), so older versions skip this.
        // Request code 1 tags the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    private void initViews() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        appRecycler = (RecyclerView) findViewById(R.id.rvApplist);
        bannerContainer = (LinearLayout) findViewById(R.id.ll_banner);

        startButton = (ImageView) findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);
        rateButton = (ImageView) findViewById(R.id.iv_rate);
        rateButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_start:
                // The browser is started first, and the Facebook interstitial is then shown over
                // it if one is loaded. After it is dismissed, its listener loads the next one.
                Intent browseIntent = new Intent(this, BrowseSdcardActivity.class);
                startActivity(browseIntent);
                showFbInterstitial();
                break;
            case R.id.iv_more:
                try {
                    // AppPrefs.moreAppsLink is read at tap time, so a value set later from cached
                    // JSON is the one used.
                    Uri playStoreUri = Uri.parse(AppPrefs.moreAppsLink);
                    Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                    startActivity(playStoreIntent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_rate:
                openUrl("market://details?id=" + getPackageName());
                break;
        }
    }

    private void setupRecycler() {
        appRecycler.setHasFixedSize(true);
        // Three columns, scrolling vertically, in normal order.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        appRecycler.setLayoutManager(layoutManager);
    }

    /**
     * When online, the bottom banner is hidden and the native ad loads. The token task runs unless
     * the "token" preference is already true. Any cached splash list is shown, then fresh lists
     * are requested, with the exit list fetched only when none is cached yet. When offline, the
     * banner is shown and the saved JSON fills the grid.
     */
    public void loadContent() {
        if (AppPrefs.isNetworkAvailable(this)) {
            bannerContainer.setVisibility(View.GONE);
            loadNativeAd();
            fetchToken();
            if (AppPrefs.splashApps.size() > 0) {
                showAppList(AppPrefs.splashApps);
            }
            loadAppAds();
            if (AppPrefs.exitApps.size() <= 0) {
                loadSecondaryAds();
            }
        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            loadJsonData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 123) {
                finish();
            }
        } else if (requestCode == 123) {
            scheduleRateDialog();
        }
    }

    /**
     * Trace with launchCount starting at 0: successive calls store 0, 1, 2, 3, 4, because the
     * post-increment writes the old value. On the sixth call the stored 4 resets the count,
     * launchCount and "isRated" (to false), and then 0 is stored again. So a rating suppresses the
     * dialog only until that reset comes round. When not rated, the dialog appears 1000 ms later
     * unless the activity is finishing.
     */
    private void scheduleRateDialog() {
        final Handler handler = new Handler();
        int dialogCount = AppPrefs.getInt(this, "dialog_count");
        if (dialogCount == 4) {
            AppPrefs.setInt(this, "dialog_count", 0);
            launchCount = 0;
            AppPrefs.setBoolean(this, "isRated", false);
        }
        AppPrefs.setInt(this, "dialog_count", launchCount++);
        if (!AppPrefs.getBoolean(this, "isRated")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        showRateDialog();
                    }
                }
            }, 1000);
        }
    }

    public void showRateDialog() {
        // Theme_Translucent, a transparent background and a window sized to the display's pixel
        // metrics together make the dialog cover the whole screen with the layout's own backdrop.
        final Dialog dialog = new Dialog(SplashActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // full screen height and width
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // Not cancelable: back and outside taps do nothing, so only the rate icon or the reminder
        // text can close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.setContentView(R.layout.rateus1);

        LinearLayout rateIcon = (LinearLayout) dialog.findViewById(R.id.ivRateIcon);
        TextView reminderLater = (TextView) dialog.findViewById(R.id.txtReminmeLater);
        Animation btnAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.blink);
        rateIcon.setAnimation(btnAnimation);

        // Rating opens the store page, resets both counters and marks the app as rated. That stops
        // scheduleRateDialog from showing the dialog until its stored count reaches 4 again.
        rateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
                launchCount = 0;
                AppPrefs.setInt(SplashActivity.this, "dialog_count", 0);
                AppPrefs.setBoolean(SplashActivity.this, "isRated", true);
                dialog.dismiss();
            }
        });

        // Remind-later clears the rated flag and both counters, so the dialog comes back on the
        // next non-OK exit result.
        reminderLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCount = 0;
                AppPrefs.setBoolean(SplashActivity.this, "isRated", false);
                AppPrefs.setInt(SplashActivity.this, "dialog_count", 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds the store link from this app's own package name. If no app handles the market scheme,
     * a toast is shown instead of the activity starting.
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each call builds a new adapter that replaces the previous one. The list is passed straight
     * to the adapter.
     */
    private void showAppList(ArrayList<AppItem> list) {
        appRecycler.setVisibility(View.VISIBLE);
        appAdapter = new AppListAdapter(this, list);
        appRecycler.setAdapter(appAdapter);
    }

    /**
     * isReload false marks this as the splash list in onAppListLoaded.
     */
    private void loadAppAds() {
        adLoader.loadAppList(this, AppPrefs.splashAppsUrl, false);
    }

    /**
     * TokenTask runs only while the "token" preference is false, and it is given the argument
     * "DEMO".
     */
    private void fetchToken() {
        if (!AppPrefs.getBoolean(this, "token")) {
            new TokenTask(this).execute("DEMO");
        }
    }

    /**
     * Fetches the exit screen's list ahead of time with isReload true, so onAppListLoaded stores
     * it in AppPrefs.exitApps without showing it here.
     */
    private void loadSecondaryAds() {
        adLoader.loadAppList(this, AppPrefs.exitAppsUrl, true);
    }

    private void loadJsonData() {
        // Same JSON shape as the exit screen reads: a boolean "status", optional "ac_link" and
        // "privacy_link", and a "data" array. A missing status or data key is caught and logged,
        // and the grid stays as it was.
        String data = AppPrefs.getString(this, "splash_json");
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

    /**
     * Works like openPlayStore but takes any URL. The toast text assumes a store link, as it is
     * for the rate button.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(SplashActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> appItems, boolean isReload) {
        if (!isReload) {
            if (appItems != null && appItems.size() > 0) {
                AppPrefs.splashApps = appItems;
                showAppList(AppPrefs.splashApps);
            } else {
                AppPrefs.splashApps = new ArrayList<>();
                showAppList(AppPrefs.splashApps);
            }
        } else {
            if (appItems != null && appItems.size() > 0) {
                AppPrefs.exitApps = appItems;
            } else {
                AppPrefs.exitApps = new ArrayList<>();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver for this activity is registered on each resume and unregistered in
        // onPause, so a registration exists only while the activity is resumed.
        networkReceiver = new NetworkChangeReceiver(SplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back does not close this screen directly: it launches ExitActivity with request code
        // 123, and onActivityResult acts on the answer.
        Intent exitIntent = new Intent(SplashActivity.this, ExitActivity.class);
        startActivityForResult(exitIntent, 123);
    }

    public void loadNativeAd() {
        // Facebook native ad using the placement ID in R.string.fb_native. Its views are built
        // only after it loads.
        nativeAd = new NativeAd(SplashActivity.this, getString(R.string.fb_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.i("jj", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                LayoutInflater inflater = LayoutInflater.from(SplashActivity.this);

                // Inflated against the container to get layout params but not attached yet, so it
                // can be added after the old views are removed.
                nativeAdView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);

                // Clearing first keeps a single ad view in the container when an ad loads again on
                // a later loadContent call.
                if (nativeAdContainer != null) {
                    nativeAdContainer.removeAllViews();
                }

                // Add the ad view to the native container.
                nativeAdContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);


                // Setting the Text
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                nativeAdMedia.setNativeAd(nativeAd);

                // The AdChoices control is placed inside the ad layout's own container.
                AdChoicesView adChoicesView = new AdChoicesView(SplashActivity.this, nativeAd, true);
                LinearLayout adChoicesContainer = (LinearLayout) nativeAdView.findViewById(R.id.ad_choices_container);
                adChoicesContainer.addView(adChoicesView);

                // Only the title and the call-to-action button are clickable.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        nativeAd.loadAd();
    }

    private void initFbInterstitial(Context context) {
        // Facebook interstitial using the placement ID in R.string.fb_inter. Errors are only
        // logged, and each dismissal triggers loading the next ad.
        fbInterstitial = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("ads error", " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                loadFbInterstitial();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Called once at creation and again after each dismissal. The null check covers a call before
     * initFbInterstitial.
     */
    private void loadFbInterstitial() {
        if (fbInterstitial != null) {
            fbInterstitial.loadAd();
        }
    }

    public void showFbInterstitial() {
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        }
    }

    /**
     * AdMob interstitial for the timed show in onCreate. After it closes, a new request is made so
     * a loaded ad is ready again.
     */
    private void initAdmobInterstitial(final Context context) {
        adInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        adInterstitial.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        adInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadAdmobInterstitial();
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

    private void loadAdmobInterstitial() {
        if (adInterstitial != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adInterstitial.loadAd(adRequest);
        }
    }

    /**
     * Skips silently when the ad has not finished loading, such as at the 2000 ms mark on a slow
     * network.
     */
    private void showAdmobInterstitial() {
        if (adInterstitial != null && adInterstitial.isLoaded()) {
            adInterstitial.show();
        }
    }
}
