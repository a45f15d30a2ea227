/*
 * Shows the files saved in a folder named after the app on external storage as a three-column
 * grid, and decides on ads when the screen opens and closes. Each onResume clears the static path
 * list and refills it from that folder. It then either sets a new adapter over the list or shows
 * the no-data panel, and afterwards runs the ad decision. Flags saved in FastSave choose between
 * loading a native banner plus an interstitial, hiding the ad slot, or starting the consent flow.
 * Back finishes the activity at once, or after the interstitial closes when one is loaded.
 */
package com.dm.apps.ghost.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.ghost.camera.adapter.MyWorkAdapter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyWorkActivity extends AppCompatActivity
{
    /**
     * Holds the most recent directory listing; being static, it is shared by every instance.
     */
    static File[] listFile;
    static MyWorkAdapter myWorkAdapter;
    static RecyclerView rv_mywork;
    ImageView img_back;
    static RelativeLayout rltv_nodata;
    /**
     * This same list object is handed to MyWorkAdapter, so clearing and refilling it changes what
     * the adapter shows without building a new adapter.
     */
    static ArrayList<String> array_string_mywork = new ArrayList<String>();
    /**
     * Set in onCreate; getFromSdcard builds its folder path from it, so that method must not run
     * before onCreate has stored it.
     */
    static String appName;
    Resources resources;

    public static MyWorkActivity myWorkActivity;

    // Admob Interstitial Ad
    InterstitialAd admob_interstitial;
    AdRequest interstitial_adRequest;
    // Fb Native Ad
    NativeBannerAd fb_native_banner_ad;
    LayoutInflater fb_inflater;
    /**
     * Assigned in onResume before the ad code runs, because the consent process and AdChoicesView
     * use it.
     */
    public static Activity activity;

    AdChoicesView mAdChoicesView;
    private RelativeLayout mAdChoicesContainer;
    private LinearLayout mAdView;
    private RelativeLayout fb_ad_layout;
    /**
     * Reset to false whenever a fresh banner view is inflated, so onAdLoaded attaches that view
     * only once.
     */
    private boolean isAdViewAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mywork);

            // An empty builder enables no checks, and setting it replaces any earlier VM policy,
            // so no VM-level StrictMode violation is reported afterwards.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            findID();
            myWorkActivity = MyWorkActivity.this;
            resources = getResources();
            appName = resources.getString(R.string.app_name);
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void findID()
    {
        img_back =findViewById(R.id.img_back);
        rv_mywork =findViewById(R.id.rv_mywork);
        // Three cells per row, so for example seven files fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv_mywork.setHasFixedSize(true);
        rv_mywork.setLayoutManager(gridLayoutManager);
        rltv_nodata =findViewById(R.id.rltv_nodata);

        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back arrow goes through onBackPressed so that it gets the same interstitial
                // handling as the system back key.
                onBackPressed();
            }
        });

    }

    public static void getFromSdcard()
    {
        // For example, with an app name of X this is the storage root followed by /X.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + appName);
        // A missing folder, or a plain file with that name, leaves the list untouched.
        if (file.isDirectory())
        {
            listFile = file.listFiles();
            // listFiles returns null when the folder cannot be read.
            if (listFile == null)
            {
                return;
            }
            for (int i = 0; i < listFile.length; i++)
            {
                // Subfolders are skipped; the paths keep whatever order listFiles returns.
                if (listFile[i].isFile())
                {
                    // Appends without clearing, so callers clear the list first or paths would be
                    // added twice.
                    array_string_mywork.add(listFile[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Needs myWorkAdapter to be set, which only happens in an onResume that found at least one
     * file. This method only ever shows the no-data panel; hiding it is done in onResume.
     */
    public static void resetdata()
    {
        array_string_mywork.clear();
        getFromSdcard();
        myWorkAdapter.notifyDataSetChanged();
        if (array_string_mywork.size() == 0)
        {
            rltv_nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Cleared before reloading so that repeated resumes do not duplicate entries.
        array_string_mywork.clear();
        getFromSdcard();

        if (array_string_mywork.size() > 0)
        {
            rltv_nodata.setVisibility(View.GONE);
            // A new adapter is built on each resume that finds files; when none are found, no
            // adapter is set here.
            myWorkAdapter = new MyWorkAdapter(MyWorkActivity.this, array_string_mywork);
            rv_mywork.setAdapter(myWorkAdapter);
        }
        else
        {
            rltv_nodata.setVisibility(View.VISIBLE);
        }


        activity =MyWorkActivity.this;

        // onResume already runs on the UI thread, so runOnUiThread runs this Runnable immediately.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdMobConsent();
            }
        });
    }

    /**
     * REMOVE_ADS or being offline hides the slot. An EEA user with no consent saved starts the
     * consent process and leaves the slot as it is. Otherwise GOOGLE_PLAY_STORE_USERS_ONLY
     * decides: true loads both ads, false hides the slot. For example, an EEA user with consent
     * saved and that flag false gets the slot hidden.
     */
    private void AdMobConsent()
    {
        // Every flag defaults to false, so a fresh install counts as ads allowed and as a non-EEA
        // user.
        boolean remove_ads_status = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        if (!remove_ads_status)
        {
            boolean isOnline = eu_consent_Class.isOnline(this);

            if (isOnline)
            {
                boolean isEEAuser = FastSave.getInstance().getBoolean("EEA_USER", false);

                if (isEEAuser)
                {
                    boolean consent_status = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (consent_status)
                    {
                        boolean google_users_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);

                        if (google_users_only)
                        {
                            LoadFBNativeBannerAd();
                            LoadAd();
                        }
                        else
                        {
                            Hide_Ad_Layout();
                        }
                    }
                    else
                    {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                }
                else
                {
                    boolean google_users_only = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);

                    if (google_users_only)
                    {
                        LoadFBNativeBannerAd();
                        LoadAd();
                    }
                    else
                    {
                        Hide_Ad_Layout();
                    }
                }
            }
            else
            {
                Hide_Ad_Layout();
            }
        }
        else
        {
            Hide_Ad_Layout();
        }
    }

    private void Hide_Ad_Layout()
    {
        fb_ad_layout = findViewById(R.id.ad_layout);
        // INVISIBLE keeps the slot's space in the layout, unlike GONE.
        fb_ad_layout.setVisibility(View.INVISIBLE);
    }

    private void LoadFBNativeBannerAd()
    {
        fb_ad_layout = findViewById(R.id.ad_layout);
        fb_ad_layout.setVisibility(View.VISIBLE);

        fb_inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent's layout params but not attached; onAdLoaded adds it.
        mAdView = (LinearLayout) fb_inflater.inflate(R.layout.fb_native_banner_ad_unit, fb_ad_layout, false);
        isAdViewAdded = false;
        mAdChoicesContainer = mAdView.findViewById(R.id.ad_choices_container);
        // Each resume creates a new ad object and replaces the field.
        fb_native_banner_ad = new NativeBannerAd(this, eu_consent_Helper.fb_native_banner_id);

        fb_native_banner_ad.setAdListener(new NativeAdListener()
        {
            @Override
            public void onMediaDownloaded(Ad ad) {}

            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onAdLoaded(Ad ad)
            {
                if (fb_native_banner_ad != null)
                {
                    // Ignores a callback from an older ad object that a later resume has replaced.
                    if (fb_native_banner_ad != ad)
                    {
                        return;
                    }

                    // Add each newly inflated ad view to the layout once, in place of the last one
                    if (!isAdViewAdded)
                    {
                        isAdViewAdded = true;
                        // Clears any banner view left from an earlier load before adding the new
                        // one.
                        fb_ad_layout.removeAllViews();
                        fb_ad_layout.addView(mAdView);
                    }

                    // Unregister last ad
                    fb_native_banner_ad.unregisterView();

                    // Add adChoices icon
                    if (mAdChoicesView == null)
                    {
                        // Created only while the field is null, so later loads reuse the first
                        // instance.
                        mAdChoicesView = new AdChoicesView(activity, fb_native_banner_ad, true);
                        mAdChoicesContainer.addView(mAdChoicesView, 0);
                    }

                    // Hide the AdChoices container.
                    mAdChoicesContainer.setVisibility(View.GONE);

                    NativeBannerInflateAd(fb_native_banner_ad, mAdView, activity);

                    // Wire up the View.
                    fb_native_banner_ad.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent)
                        {
                            // Returning false leaves the touch unconsumed; the ACTION_DOWN case
                            // only reads the view id.
                            switch (motionEvent.getAction())
                            {
                                case MotionEvent.ACTION_DOWN:
                                    view.getId();
                            }
                            return false;
                        }
                    });
                }
            }

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}

        });

        // Asks the SDK to cache all media for the ad; onAdLoaded fills in the view.
        fb_native_banner_ad.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }

    private void NativeBannerInflateAd(NativeBannerAd nativeBannerAd, View adView, Context context)
    {
        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // Without a call to action the button is hidden but keeps its space.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Only the CTA button is registered as clickable, and the icon view is passed as the ad's
        // icon.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /**
     * When the ad is shown, finishing waits for onAdClosed. When no ad was created, or it has not
     * loaded, the activity finishes at once.
     */
    private void ShowInterstitialAd()
    {
        if (admob_interstitial != null)
        {
            if (admob_interstitial.isLoaded())
            {
                admob_interstitial.show();
            }
            else
            {
                BackScreen();
            }
        }
        else
        {
            BackScreen();
        }
    }

    private void LoadAd()
    {
        try
        {
            Bundle extras = new Bundle();
            // The npa extra is attached only when SHOW_NON_PERSONALIZE_ADS is true.
            extras.putString("npa", "1");

            boolean show_non_personalize_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
            if (show_non_personalize_ads)
            {
                interstitial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            else
            {
                interstitial_adRequest = new AdRequest.Builder()
                        .build();
            }

            // A new interstitial is built on each resume that loads ads, replacing the previous
            // one.
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);

            admob_interstitial.setAdListener(new AdListener()
            {

                @Override
                public void onAdLoaded() {}

                @Override
                public void onAdFailedToLoad(int error) {}

                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();

                    // Closing the interstitial is what finishes the screen after
                    // ShowInterstitialAd.
                    BackScreen();
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The flag is read again here, so a change since the screen opened decides whether back
        // tries the interstitial.
        boolean remove_ads_status = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!remove_ads_status)
        {
            ShowInterstitialAd();
        }
        else
        {
            BackScreen();
        }
    }

    private void BackScreen()
    {
        finish();
        // Passing zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}
