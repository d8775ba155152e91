/*
 * Finds the app's launcher activity through the package manager, brings it up and alternates
 * simulated main-looper time with short real sleeps so that replies from the stub server on
 * background threads are posted and handled. It then lists the visible texts of the activity
 * window and of any dialog shown by a DialogFragment. Both windows are drawn onto one bitmap, with
 * the dialog centred over the screen. The stub server is stopped in a finally block, so it stops
 * even when a step throws.
 */
package ru.bridenia.apps.store.flowersshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stub.StubServer;

/**
 * The app's host: starts the stub server, the application and the launcher activity of the manifest
 * under Robolectric, runs the main looper for a while, then prints the screen's texts and saves it as
 * target/screen.png. Run by the README's start command; not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        ShopTestBase.fillNativeCache(); // before the app's threads: see ShopTestBase.nativeCacheOnMainThread
        StubServer server = StubServer.start();
        try {
            // Limiting the intent to the app's own package makes resolveActivity return this app's
            // launcher entry, not another installed app's.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
            // setup() takes the activity through create, start, resume and visible; asSubclass
            // throws ClassCastException if the resolved class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
            // 200 rounds advance the main looper's clock by 200 × 50 ms = 10 s of simulated time.
            // The 20 ms sleeps give real threads about 4 s of wall-clock time to post their
            // results.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            View screen = activity.getWindow().getDecorView();
            Dialog dialog = openDialog(activity);
            System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
            printTexts(screen);
            // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws
            // IllegalArgumentException if either size is zero.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            if (dialog != null) {
                System.out.println("Dialog:");
                View dialogView = dialog.getWindow().getDecorView();
                printTexts(dialogView);
                // Centres the dialog over the screen. For example, a 320-wide screen and a
                // 280-wide dialog give an offset of (320 - 280) / 2 = 20.
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
            }
            // The relative path resolves against the working directory; if target does not exist,
            // FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the dialog of the first DialogFragment, in fragment-manager order, whose dialog
     * exists. Returns null when the activity is not a FragmentActivity or when no such fragment is
     * found.
     */
    private static Dialog openDialog(Activity activity) {
        if (!(activity instanceof FragmentActivity)) return null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    /**
     * Walks the view tree depth-first in pre-order. A view that is not VISIBLE is skipped with its
     * whole subtree. Buttons and edit fields are TextViews too, so their non-empty texts are
     * printed as well.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
