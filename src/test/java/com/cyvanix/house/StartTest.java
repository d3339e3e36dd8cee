/*
 * Checks that the launch intent resolves to SplashActivity and that the splash, once set up under
 * Robolectric, opens LoginActivity only after a delay, by advancing the main looper's clock by
 * hand in two steps.
 */
package com.cyvanix.house;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvanix.house.ui.activity.LoginActivity;
import com.cyvanix.house.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartTest extends AppTest {

    @Test
    public void launcherStartsSplashWhichLeadsToLoginWithoutStoredLogin() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyvanix.house");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // No activity has started after 3000 ms, yet LoginActivity has after 3600 ms, so the
        // splash's delay is over 3 s and at most 3.6 s.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
