/*
 * Sets up the application process when it is created, and splits two strings from the native
 * library into ad and billing identifiers. The process starts with attachBaseContext, which
 * installs MultiDex. onCreate then starts the Audience Network and FastSave and stores whether the
 * install came from the Play Store. Finally it fills eu_consent_Helper's static ids from both
 * native strings and initialises MobileAds. getInstance returns the object that onCreate stored.
 */
package com.dm.apps.ghost.camera;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication {

    /**
     * Set in onCreate; null until the framework has created the application.
     */
    private static FireBaseInitializeApp fire_base_app;

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app=this;

        // The two Audience Network calls come before the ad-id split and MobileAds setup below.
        AudienceNetworkAds.initialize(getApplicationContext());
        AudienceNetworkAds.isInAdsProcess(getApplicationContext());

        // FastSave is initialised here, ahead of every getInstance call in this method.
        FastSave.init(getApplicationContext());

        // Later screens read this flag under the key GOOGLE_PLAY_STORE_USERS_ONLY to decide
        // whether to load ads.
        boolean ok=verifyInstallerId(getApplicationContext());
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",ok);

        // The native string is split on "::", and parts 0 to 7 go to fixed fields. If there are
        // fewer than eight parts, an ArrayIndexOutOfBoundsException is thrown here.
        String[] strSplitIds = StringAdmobCode().split("::");
        eu_consent_Helper.admob_pub_id=strSplitIds[0];
        eu_consent_Helper.admob_app_id=strSplitIds[1];
        eu_consent_Helper.admob_banner_ad_unit=strSplitIds[2];
        eu_consent_Helper.admob_interstial_ad_id=strSplitIds[3];
        eu_consent_Helper.ad_mob_native_ad_id=strSplitIds[4];
        eu_consent_Helper.MERCHANT_ID=strSplitIds[5];
        eu_consent_Helper.Inapp_PublicKey=strSplitIds[6];
        eu_consent_Helper.firebase_key=strSplitIds[7];
        // This must follow the split, because it reads admob_app_id, which was assigned just
        // above.
        MobileAds.initialize(getApplicationContext(), eu_consent_Helper.admob_app_id);

        // Parts 0 and 1 of the second native string become the two Facebook placement ids.
        String[] strSplitIdsFB = StringFBCode().split("::");
        eu_consent_Helper.fb_native_banner_id=strSplitIdsFB[0];
        eu_consent_Helper.fb_native_id=strSplitIdsFB[1];
    }

    /**
     * Returns false when the package manager reports no installer. It returns true only for the
     * two listed installer package names.
     */
    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Returns the instance stored by onCreate, or null if onCreate has not run yet.
     */
    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    public native String StringAdmobCode();
    public native String StringFBCode();

    static {
        // Runs when the class is initialised, so that the two native methods can be bound before
        // onCreate calls them.
        System.loadLibrary("native-lib");
    }
}
