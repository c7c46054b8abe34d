/*
 * Runs the app under Robolectric and prints what its first screen shows. It starts StoreServer on
 * a temporary folder and points AppConfig.storeUrl at it. It then looks up the manifest's launch
 * intent, builds that activity and prints its window's view tree, followed by any dialog still
 * showing over it.
 */
package com.tordetix.dialer.icaller.pstr;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StoreServer;

/**
 * The app's start, with Robolectric as its host: starts the store stand-in, points the app at it,
 * launches the manifest's launcher activity and prints the controls that its screen shows.
 * Run with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StoreServer store = new StoreServer(0, Files.createTempDirectory("store").toFile());
        // Set before the activity is built, so anything the launch requests from the store goes to
        // this server.
        AppConfig.storeUrl = store.url();
        Context context = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so whichever activity the manifest marks as launcher is
        // the one started.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Idling runs posted work so the printed tree reflects the settled screen.
        shadowOf(getMainLooper()).idle();
        System.out.println("Screen: " + activity.getTitle() + " (" + activity.getLocalClassName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog over it:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        // Gives requests on worker threads time to reach the store before it stops.
        Thread.sleep(500);
        store.stop();
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Prints only views with an ID or text; other groups are not printed, but their children
        // still are, at the same indent.
        if (view.getId() != View.NO_ID || view instanceof TextView) {
            // The resource entry name, such as caller_name, is printed instead of the numeric ID;
            // a view without an ID prints an empty one.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
