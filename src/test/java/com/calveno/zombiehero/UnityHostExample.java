/*
 * Runs as a JUnit test that asserts nothing. It boots the manifest's launcher activity under
 * Robolectric, then makes the two calls Unity's scripts would make, with product ids read from
 * system properties, so the messages meant for Unity appear on the console.
 */
package com.calveno.zombiehero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the launcher activity as Android does and plays Unity's part, printing the log.
 * mvn -B test -Dtest=UnityHostExample -Dproducts=a,b -Dsubscriptions=c
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // This must be set before the activity starts, or the log lines would not be printed.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();

        // The cast fails with ClassCastException if the launcher activity is not
        // SplashPermissionActivity.
        SplashPermissionActivity activity = (SplashPermissionActivity) UnityPlayer.currentActivity;
        // Without these properties, "".split(",") gives one empty id, not an empty array.
        activity.getIAPProducts(System.getProperty("products", "").split(","), System.getProperty("subscriptions", "").split(","));
        activity.getSubState();
    }
}
