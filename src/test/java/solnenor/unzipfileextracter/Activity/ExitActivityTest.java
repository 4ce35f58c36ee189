/*
 * Checks the exit screen and the privacy web page under Robolectric against a local StubServer.
 * Each test starts from the AppPrefs fields reset in setUp, builds its activity, then checks
 * views, stored preferences, started intents, toasts and the server's request log. Network tasks
 * run inline and the main looper is drained, so fetched data is applied before the assertions.
 */
package solnenor.unzipfileextracter.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.StubServer;
import solnenor.unzipfileextracter.utils.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    /**
     * The tests expect the activity to set AppPrefs.privacyLink to exactly this address after
     * reading the app data.
     */
    private static final String PRIVACY = "http://localhost:8000/privacy.html";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Runs each AsyncTask's background work inline on the calling thread, so a fetch from the
        // stub server has finished before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These AppPrefs fields are static and outlive a single test, so each test starts with
        // them cleared.
        AppPrefs.exitApps = new ArrayList<>();
        AppPrefs.privacyLink = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ExitActivity start() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // setup() only carries the activity to resume; results that the tasks post to the main
        // looper run here.
        shadowOf(Looper.getMainLooper()).idle();
        return exit;
    }

    @Test
    public void onlineGridShowsFetchedAppsAndTapOpensLink() throws Exception {
        ExitActivity exit = start();
        GridView grid = exit.findViewById(R.id.gvAppList);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Sky Map", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        assertEquals(StubServer.read("exit.json"), AppPrefs.getString(exit, "exit_json"));
        assertEquals(PRIVACY, AppPrefs.privacyLink);

        // Position 2 is the third app, whose link carries the #quick-scan fragment.
        grid.performItemClick(null, 2, 2);
        assertEquals("http://localhost:8000/more.html#quick-scan", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void connectivityChangeShowsStoredAppsOffline() throws Exception {
        SplashActivityTest.goOffline(RuntimeEnvironment.getApplication());
        ExitActivity exit = start();
        GridView grid = exit.findViewById(R.id.gvAppList);
        // The activity was started offline, so the grid has no adapter until a connectivity
        // change.
        assertNull(grid.getAdapter());

        AppPrefs.setString(exit, "exit_json", StubServer.read("exit.json"));
        SplashActivityTest.connectivityChange(exit);
        assertEquals(3, grid.getAdapter().getCount());
        // The grid is filled from the stored exit_json without any request to the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void privacyLinkOpensWebPageOnlyOnline() {
        ExitActivity exit = start();
        exit.findViewById(R.id.txtPrivacyPolicy).performClick();
        // getNextStartedActivity removes the intent it returns, so the later null check sees only
        // what the offline click started.
        Intent web = shadowOf(exit).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        SplashActivityTest.goOffline(exit);
        exit.findViewById(R.id.txtPrivacyPolicy).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void webPageLoadsPrivacyLinkAndHandsOnOtherSchemes() {
        AppPrefs.privacyLink = PRIVACY;
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView webView = web.findViewById(R.id.wvPrivacyPolicy);
        assertEquals(PRIVACY, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // False means the WebView loads the https page itself and no activity starts; the mailto
        // link is handed to another activity, so the call returns true.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://localhost/terms.html"));
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:privacy@localhost"));
        assertEquals("mailto:privacy@localhost", shadowOf(web).getNextStartedActivity().getDataString());

        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }
}
