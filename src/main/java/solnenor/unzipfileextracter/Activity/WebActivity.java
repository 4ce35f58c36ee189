/*
 * Shows the page at AppPrefs.privacyLink in a WebView with JavaScript on, plus a back icon that
 * finishes the activity. Its WebViewClient keeps http and https navigation inside the view, passes
 * other schemes to the system and reports load errors as toasts.
 */
package solnenor.unzipfileextracter.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import solnenor.unzipfileextracter.R;
import solnenor.unzipfileextracter.utils.AppPrefs;

public class WebActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.wvPrivacyPolicy);
        WebSettings webSettings = webView.getSettings();
        // Pages may run scripts and may open windows from script without a user tap.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // http and https pages stay inside the WebView. Any other scheme is handed to the
                // system through a VIEW intent, and the WebView does not load it. With no app
                // for the scheme, a toast tells so.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // Otherwise allow the OS to handle
                else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(WebActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Each failed load shows the WebView's error description in a short toast, and the
                // page area is left to the WebView.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        Log.e("privacy", " " + AppPrefs.privacyLink);
        // privacyLink can be set by the cached-JSON parsers of the splash and exit screens, and
        // ExitActivity opens this screen only when it is non-null.
        webView.loadUrl(AppPrefs.privacyLink);
    }
}
