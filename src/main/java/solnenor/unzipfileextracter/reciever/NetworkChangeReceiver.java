/*
 * Forwards each received broadcast to the activity passed at construction, calling loadContent
 * only on a SplashActivity or ExitActivity host.
 */
package solnenor.unzipfileextracter.reciever;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import solnenor.unzipfileextracter.Activity.ExitActivity;
import solnenor.unzipfileextracter.Activity.SplashActivity;

public class NetworkChangeReceiver extends WakefulBroadcastReceiver {
    /**
     * Stays null after the no-argument constructor, so onReceive then does nothing.
     */
    Context host;

    public NetworkChangeReceiver(Context host) {
        this.host = host;
    }

    public NetworkChangeReceiver() {

    }

    // Lets the hosting activity react to a connectivity change.
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never inspected, so any broadcast delivered here triggers the call.
        if (host instanceof SplashActivity) {
            ((SplashActivity) host).loadContent();
        } else if (host instanceof ExitActivity) {
            ((ExitActivity) host).loadContent();
        }
    }
}
