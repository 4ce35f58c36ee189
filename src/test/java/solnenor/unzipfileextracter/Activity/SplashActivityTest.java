/*
 * Drives the splash screen under Robolectric. It covers the buttons, the app list and ad filled
 * from the stub server or from stored JSON, the one-time token request, and the back flow through
 * ExitActivity and the rate dialog. setUp resets the static fields of AppPrefs, SplashActivity and
 * ExitActivity, because they persist between tests. The two static helpers are also used by
 * ExitActivityTest, and the tests send the connectivity broadcast themselves whenever the activity
 * should act on network state.
 */
package solnenor.unzipfileextracter.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvivel.unrar.activity.BrowseSdcardActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.StubServer;
import solnenor.unzipfileextracter.utils.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The Play Store address that both the rate button and the dialog's rate icon are expected to
     * open.
     */
    private static final String STORE = "market://details?id=solnenor.unzipfileextracter";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppPrefs.splashApps = new ArrayList<>();
        AppPrefs.exitApps = new ArrayList<>();
        AppPrefs.moreAppsLink = "";
        AppPrefs.privacyLink = null;
        // The launch counter and the exit stage are static, so they are reset here; the
        // backOpensExitScreen test depends on exitStage starting at 0.
        SplashActivity.launchCount = 0;
        ExitActivity.exitStage = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void connectivityChange(Activity activity) {
        // Sends the broadcast and then idles the main looper, so the receiver and anything it
        // posts have run by the time this returns.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void goOffline(Context context) {
        // A null active network makes the connectivity check report offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void buttonsAskPermissionAndOpenBrowserStoreAndMoreApps() {
        SplashActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(BrowseSdcardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_rate).performClick();
        assertEquals(STORE, shadow.getNextStartedActivity().getDataString());
        AppPrefs.moreAppsLink = "http://localhost:8000/more.html";
        activity.findViewById(R.id.iv_more).performClick();
        assertEquals(AppPrefs.moreAppsLink, shadow.getNextStartedActivity().getDataString());

        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves, such as this market URI, and the activity answers with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_rate).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineShowsFetchedAppsAndAdAndSendsTokenOnce() throws Exception {
        SplashActivity activity = start();
        connectivityChange(activity);

        // Online the banner is hidden; the offline test expects it to be visible.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_banner).getVisibility());
        RecyclerView list = activity.findViewById(R.id.rvApplist);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(StubServer.read("splash.json"), AppPrefs.getString(activity, "splash_json"));
        assertEquals(StubServer.read("exit.json"), AppPrefs.getString(activity, "exit_json"));
        assertEquals("http://localhost:8000/more.html", AppPrefs.moreAppsLink);
        // A single fetch also stores exit_json and fills exitApps with its three entries.
        assertEquals(3, AppPrefs.exitApps.size());

        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        // Position 1 is the second app, "Pocket Timer"; tapping its row opens its own link.
        list.getAdapter().bindViewHolder(holder, 1);
        assertEquals("Pocket Timer", ((TextView) holder.itemView.findViewById(R.id.txtAppName)).getText().toString());
        holder.itemView.performClick();
        assertEquals("http://localhost:8000/more.html#pocket-timer", shadowOf(activity).getNextStartedActivity().getDataString());

        // The ad view is added as the first child of the container.
        View ad = ((android.view.ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildAt(0);
        assertEquals("Ad title", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());

        assertTrue(AppPrefs.getBoolean(activity, "token"));
        assertTrue(server.requests.contains("/token?token=DEMO&package=solnenor.unzipfileextracter"));
        // After the first send, "token" is true, and a second connectivity change sends no further
        // request, so exactly one /token request is counted.
        connectivityChange(activity);
        assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/token")).count());
    }

    @Test
    public void offlineShowsStoredAppsAndBanner() throws Exception {
        SplashActivity activity = start();
        AppPrefs.setString(activity, "splash_json", StubServer.read("splash.json"));
        goOffline(activity);
        connectivityChange(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_banner).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvApplist)).getAdapter().getItemCount());
        assertEquals("http://localhost:8000/privacy.html", AppPrefs.privacyLink);
        // Stored splash_json alone fills the list and sets the privacy link, and no request
        // reaches the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void backOpensExitScreenWhoseSecondYesClosesBoth() {
        SplashActivity activity = start();
        activity.onBackPressed();
        ShadowActivity.IntentForResult exitRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exitRequest.intent.getComponent().getClassName());
        // The exit screen is started for a result with request code 123.
        assertEquals(123, exitRequest.requestCode);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitRequest.intent).setup().get();
        // Because exitStage is static and starts at 0, the first Yes leaves the exit screen open
        // and only the second one finishes it with RESULT_OK.
        exit.onBackPressed();
        exit.findViewById(R.id.btnYes).performClick();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());

        // Delivering RESULT_OK back makes the splash screen finish as well.
        shadowOf(activity).receiveResult(exitRequest.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noBringsRateDialogAfterOneSecondUntilRated() {
        SplashActivity activity = start();
        activity.onBackPressed();
        Intent exitIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());

        shadowOf(activity).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        // The dialog appears one second after the cancelled result: nothing shows at 999 ms, and
        // the next millisecond shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, AppPrefs.getInt(activity, "dialog_count"));

        dialog.findViewById(R.id.ivRateIcon).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        // Once isRated is stored, a later cancelled exit brings no new dialog even after two
        // seconds, so the latest dialog is still the old one.
        assertTrue(AppPrefs.getBoolean(activity, "isRated"));
        shadowOf(activity).receiveResult(exitIntent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        activity.showRateDialog();
        // Opened directly, the dialog's "remind me later" sets isRated back to false and leaves
        // dialog_count at 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtReminmeLater).performClick();
        assertFalse(AppPrefs.getBoolean(activity, "isRated"));
        assertEquals(0, AppPrefs.getInt(activity, "dialog_count"));
    }
}
