package solnenor.unzipfileextracter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import solnenor.unzipfileextracter.Activity.SplashActivity;

/**
 * The start (README), not a test: does the host's part and no more. It launches SplashActivity as
 * the launcher does, delivers the connectivity broadcast that Android sends to a receiver when it
 * registers, runs the main looper and prints the screen (a phone's size): each shown view's id
 * name and text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No executor override here, so fetches run on real threads. Each sleep gives them time,
        // and idleFor moves the clock 100 ms and runs what they posted: 30 rounds give 3 s of
        // each.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        // A view with neither id nor text prints nothing and adds no indent, so its children stay
        // at the parent's level.
        if (!line.isEmpty()) {
            // trim drops the leading space left when a TextView has no id.
            System.out.println(indent + line.trim());
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
