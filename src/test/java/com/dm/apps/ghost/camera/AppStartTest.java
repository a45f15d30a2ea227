/*
 * Robolectric tests of start-up. launchHome builds HomeActivity from the package's launcher intent
 * and drains the main looper so posted start-up work has run. The tests check the ids
 * eu_consent_Helper receives, the installer rule behind GOOGLE_PLAY_STORE_USERS_ONLY, and the
 * visibility of the two ad areas. They also check the saved Firebase token and the two repeating
 * daily alarms. Tests that change the installer run app.onCreate() again before opening Home, so
 * the stored flag matches the new installer.
 */
package com.dm.apps.ghost.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.ghost.camera.firebase.EveningReceiver;
import com.dm.apps.ghost.camera.firebase.MorningReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The application starts, then the launcher opens Home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shared with HomeActionsTest. Using the launcher intent starts Home the way the launcher
     * would.
     */
    static HomeActivity launchHome() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = (HomeActivity) Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Drains work that Home's start-up posted to the main thread, so the assertions see its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void startsToHomeWithIdsTokenAndBothDailyAlarms() {
        // Taken before launch to bound the alarm times from below. The later check allows a
        // trigger up to one second earlier.
        long before = System.currentTimeMillis();
        HomeActivity home = launchHome();

        assertEquals("ca-app-pub-3940256099942544~3347511713", eu_consent_Helper.admob_app_id);
        assertEquals("FIREBASE_KEY_PLACEHOLDER", eu_consent_Helper.firebase_key);
        assertNotNull(eu_consent_Helper.fb_native_id);
        // The default true here means a missing key would fail the test; only a saved false
        // passes.
        assertFalse(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true));
        // An install with no installer may not show ads.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.rel_staticad).getVisibility());
        // Reads the preferences file named FastSave directly to check that a token was stored.
        assertNotNull(app.getSharedPreferences("FastSave", 0).getString("fire_base_token", null));

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Set<String> receivers = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Unpacks each alarm's PendingIntent to find the receiver class it targets.
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            receivers.add(receiver);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // MorningReceiver must fire at 10:00 and any other receiver at 18:00, in both cases on
            // the hour.
            assertEquals(receiver.equals(MorningReceiver.class.getName()) ? 10 : 18, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
            // The next occurrence lies within a day of launch. For example, launching at 11:30
            // puts the morning alarm at 10:00 the following day.
            assertTrue("next occurrence", alarm.triggerAtTime >= before - 1000
                    && alarm.triggerAtTime <= before + AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
        // Set equality proves exactly these two receivers were scheduled.
        assertEquals(new HashSet<>(Arrays.asList(MorningReceiver.class.getName(), EveningReceiver.class.getName())), receivers);
    }

    @Test
    public void playStoreInstallRunsTheNativeAdPathThroughTheStandIn() {
        // The installer is set before the application start-up runs again, so the flag saved next
        // reflects it.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        assertTrue(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false));

        HomeActivity home = launchHome();

        ViewGroup adLayout = home.findViewById(R.id.ad_layout);
        // One child shows the native ad view was added to the layout even though it stays hidden.
        assertEquals(1, adLayout.getChildCount());
        // The stand-in serves no ad, so the area waits hidden; the static ad area stays.
        assertEquals(View.INVISIBLE, adLayout.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rel_staticad).getVisibility());
    }

    @Test
    public void installerRuleAcceptsOnlyThePlayStoreInstallers() {
        // With no installer recorded, the rule rejects the install. The next two installers show
        // one accepted case and one rejected case.
        assertFalse(FireBaseInitializeApp.verifyInstallerId(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.google.android.feedback");
        assertTrue(FireBaseInitializeApp.verifyInstallerId(app));
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.otherstore");
        assertFalse(FireBaseInitializeApp.verifyInstallerId(app));
    }

    @Test
    public void removedAdsNeitherFetchATokenNorShowTheAdArea() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        // Saved after start-up and before Home opens, so Home's own reading of REMOVE_ADS is what
        // is tested.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

        HomeActivity home = launchHome();

        assertEquals(View.INVISIBLE, home.findViewById(R.id.ad_layout).getVisibility());
        // With ads removed, no token is saved and the next assertion finds no alarms scheduled.
        assertNull(app.getSharedPreferences("FastSave", 0).getString("fire_base_token", null));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }
}
